/*
 * Holds a URL and loads it into the TrackingWebView only when the runnable is run.
 */
package com.rentatix.aurasmasdk.view;

final class UrlLoadRunnable implements Runnable {
  final TrackingWebView webView;
  final String url;

  UrlLoadRunnable(TrackingWebView wv, String u) {
    webView = wv;
    url = u;
  }

  @Override
  public final void run() {
    webView.loadUrl(url);
  }
}
