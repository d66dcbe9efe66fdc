/*
 * WebView client for the first-time guide page. Every navigation marks the guide as shown and
 * dismisses it, and any URL other than rentatix:launch is also opened in RentatixWebActivity. A
 * page load error likewise marks the guide as shown and dismisses it, so it is recorded as shown
 * even when it cannot load.
 */
package com.rentatix.aurasmaplugin;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentatix.aurasmaplugin.web.RentatixWebActivity;

final class FirstTimeGuideWebViewClient extends WebViewClient {

  final FirstTimeGuide guide;

  FirstTimeGuideWebViewClient(FirstTimeGuide guide) {
    this.guide = guide;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    // Any link other than "rentatix:launch" opens in RentatixWebActivity; "rentatix:launch" only
    // closes the guide.
    if (!url.equals("rentatix:launch")) {
      final Intent intent = new Intent(guide.getContext(), RentatixWebActivity.class);
      intent.putExtra("webUrl", url);
      intent.putExtra("webLoadSource",
          RentatixWebActivity.WebLoadSource.Other);
      ((Activity) guide.getContext()).runOnUiThread(new StartActivityTask(this, intent));
    }
    FirstTimeGuide.setShownGuide(guide.getContext());
    guide.dismiss();
    // Returning true stops the guide's WebView from loading the URL itself.
    return true;
  }

  @Override
  public final void onReceivedError(final WebView view, final int errorCode, final String description,
      final String failingUrl) {
    FirstTimeGuide.LOG.warn("Cannot show guide, possible due to assets not found, errorCode: " + errorCode + " " + description);
    FirstTimeGuide.setShownGuide(guide.getContext());
    guide.dismiss();
  }
}
