/*
 * Creates a TrackingWebView from the parent view's context, adds it to the parent and opens a
 * one-shot latch. get waits on that latch and returns the view. The task cannot be cancelled.
 */
package com.rentatix.aurasmasdk.view;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class WebViewCreationFuture implements RunnableFuture<TrackingWebView> {
  final CountDownLatch doneLatch;
  final RentatixView parentView;
  TrackingWebView webView;

  WebViewCreationFuture(RentatixView owner) {
    parentView = owner;
    doneLatch = new CountDownLatch(1);
  }

  @Override
  public final void run() {
    webView = new TrackingWebView(parentView.getContext());
    parentView.addView(webView);
    // The count drops only after addView, so get returns a view that is already in the parent. The
    // latch also makes the webView field write visible to the waiting thread.
    doneLatch.countDown();
  }

  @Override
  public final boolean cancel(boolean b) {
    // This always returns false, and isCancelled never reports true.
    return false;
  }

  @Override
  public final boolean isCancelled() {
    return false;
  }

  @Override
  public final boolean isDone() {
    return doneLatch.getCount() == 0;
  }

  @Override
  public final TrackingWebView get() throws InterruptedException, ExecutionException {
    doneLatch.await();
    // If run is never called, this untimed get blocks forever.
    return webView;
  }

  @Override
  public final TrackingWebView get(long l, TimeUnit timeUnit)
      throws InterruptedException, ExecutionException, TimeoutException {
    // A timed get that runs out throws TimeoutException and does not return a partly built view.
    if (!doneLatch.await(l, timeUnit)) {
      throw new TimeoutException("The web view was not created in time");
    }
    return webView;
  }
}
