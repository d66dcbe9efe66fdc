/*
 * WebViewClient for a TrackingWebView; returning false lets the WebView load every navigated URL
 * itself.
 */
package com.rentatix.aurasmasdk.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TrackingWebViewClient extends WebViewClient {
  final TrackingWebView webView;

  TrackingWebViewClient(TrackingWebView wv) {
    webView = wv;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    return false;
  }
}
