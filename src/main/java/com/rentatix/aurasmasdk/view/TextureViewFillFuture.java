/*
 * Adds texture containers to a RentatixView until its glContainers list reaches targetCount, then
 * opens a one-shot latch that get waits on. Each container is made with the stored orientation,
 * added to the list and added to the view full-size. The task cannot be cancelled, and it has no
 * result value.
 */
package com.rentatix.aurasmasdk.view;

import android.widget.FrameLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class TextureViewFillFuture implements RunnableFuture {
  final RentatixView parentView;
  final CountDownLatch doneLatch;
  final int targetCount;
  final RentatixViewOrientation orientation;

  TextureViewFillFuture(RentatixView owner, int tCount, RentatixViewOrientation o) {
    parentView = owner;
    doneLatch = new CountDownLatch(1);
    targetCount = tCount;
    orientation = o;
  }

  @Override
  public final void run() {
    while (true) {
      // The size is read again on each pass; if it already meets the target, nothing is added but
      // the latch is still released.
      int current = parentView.glContainers.size();
      if (current < targetCount) {
        // Locks on the RentatixView class, so fills for all view instances run one at a time.
        synchronized (RentatixView.class) {
          TouchTextureView textureView = parentView.createGLContainer(orientation);
          parentView.glContainers.add(textureView);
          FrameLayout.LayoutParams backgroundLayout = new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
          // MATCH_PARENT in both directions makes each container fill the parent view.
          parentView.addView(textureView, backgroundLayout);
        }
      } else {
        break;
      }
    }
    // The latch is released only after the loop ends, so isDone turns true and get returns null
    // only then.
    doneLatch.countDown();
  }

  @Override
  public final boolean cancel(boolean b) {
    // Cancellation is not supported: this always returns false and isCancelled never reports true.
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
  public final Void get() throws InterruptedException, ExecutionException {
    doneLatch.await();
    return null;
  }

  @Override
  public final Void get(long l, TimeUnit timeUnit)
      throws InterruptedException, ExecutionException, TimeoutException {
    // A timed get that runs out throws TimeoutException; an untimed get before run waits forever.
    if (!doneLatch.await(l, timeUnit)) {
      throw new TimeoutException("The containers were not added in time");
    }
    return null;
  }
}
