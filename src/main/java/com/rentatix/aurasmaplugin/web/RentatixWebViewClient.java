package com.rentatix.aurasmaplugin.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads links in the web view, except the Twitter login's callback URL, which ends the login.
 */
final class RentatixWebViewClient extends WebViewClient {
    final RentatixWebActivity activity;
    final String callbackUrl;

    RentatixWebViewClient(RentatixWebActivity activity, String callbackUrl) {
        this.activity = activity;
        this.callbackUrl = callbackUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (callbackUrl != null && url.startsWith(callbackUrl)) {
            activity.finishTwitterLogin(url);
            return true;
        }
        return false;
    }
}
