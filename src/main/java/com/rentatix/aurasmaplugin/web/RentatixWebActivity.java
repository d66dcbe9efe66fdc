package com.rentatix.aurasmaplugin.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.rentatix.skinned.templateapp4.R;

/**
 * In-app web view for "webUrl"; for the Twitter login it answers the callback URI.
 */
public class RentatixWebActivity extends Activity {

    /** Where the page to show came from. */
    public static enum WebLoadSource { Tracker, Other }

    FullscreenChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentatix_web_activity);
        WebView webView = (WebView) findViewById(R.id.rentatix_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        chromeClient = new FullscreenChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        // Without "twitterCallbackUrl" (no Twitter login) every link loads in the web view.
        webView.setWebViewClient(
                new RentatixWebViewClient(this, getIntent().getStringExtra("twitterCallbackUrl")));
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }

    /**
     * Ends the Twitter login with the callback URI (carrying oauth_verifier) and the login extras.
     */
    final void finishTwitterLogin(String callbackUri) {
        Intent result = new Intent();
        result.setData(Uri.parse(callbackUri));
        result.putExtra("twitterCallbackUrl", getIntent().getStringExtra("twitterCallbackUrl"));
        result.putExtra("twitterResponseToken", getIntent().getSerializableExtra("twitterResponseToken"));
        result.putExtra("twitterMessage", getIntent().getStringExtra("twitterMessage"));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Turns an "sms:" or "smsto:" link, with an optional "?body=" text, into a send-to intent.
     */
    public static Intent createSmsIntent(String url) {
        String address = url.substring(url.indexOf(':') + 1);
        int query = address.indexOf('?');
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + (query < 0 ? address : address.substring(0, query))));
        if (query >= 0) {
            intent.putExtra("sms_body", Uri.parse(address.substring(query)).getQueryParameter("body"));
        }
        return intent;
    }
}
