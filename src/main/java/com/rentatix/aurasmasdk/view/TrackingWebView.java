/*
 * Wraps a JavaScript-enabled WebView inside a LinearLayout for web augmentations. Each frame it is
 * drawn through transformMatrix, which native tracking code updates from any thread by storing
 * values and posting a reused runnable to the UI thread. loadUrl likewise posts itself to the UI
 * thread when called from elsewhere. getFloatFromJavascript answers a fixed set of window property
 * names from the WebView's own geometry.
 */
package com.rentatix.aurasmasdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rentatix.aurasmasdk.annotations.JniObject;

/**
 * Hosts a WebView for web augmentations and draws it with a transform supplied by native tracking code.
 */

@JniObject
public class TrackingWebView extends LinearLayout {

    private WebView webViewImpl;

    /**
     * Built with this view so page events can reach it.
     */
    private final WebViewClient webViewClient;

    float originX, originY, anchorWidth, anchorHeight;

    /**
     * Concatenated onto the canvas in draw.
     */
    Matrix transformMatrix;

    /**
     * Latest matrix values handed in by setTransformMatrixAndAlpha, held until the posted runnable
     * runs.
     */
    float[] nextTransformVals;

    /**
     * One runnable is reused for every post, so several updates posted before it runs all apply
     * the newest values.
     */
    private final Runnable valueSetRunnable;

    public TrackingWebView(Context context) {
        super(context);
        transformMatrix = new Matrix();
        webViewClient = new TrackingWebViewClient(this);
        valueSetRunnable = new TransformUpdateRunnable(this);

        webViewImpl = new WebView(context);
        webViewImpl.getSettings().setLoadWithOverviewMode(true);
        webViewImpl.getSettings().setJavaScriptEnabled(true);
        webViewImpl.getSettings().setSupportZoom(false);
        webViewImpl.getSettings().setUseWideViewPort(true);
        webViewImpl.getSettings().setPluginState(WebSettings.PluginState.OFF);
        webViewImpl.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        setScrollContainer(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setBackgroundColor(Color.TRANSPARENT);


        webViewImpl.setWebViewClient(webViewClient);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        addView(webViewImpl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not handled.
        return false;
    }

    public void loadUrl(final String url) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            webViewImpl.loadUrl(url);
        } else {
            // Calling off the UI thread defers the load until the posted UrlLoadRunnable runs.
            post(new UrlLoadRunnable(this, url));
        }
    }

    public void setTransformMatrixAndAlpha(float[] matrix, double alpha) {
        Log.w("bugbashing", "WEBVIEW !!! setTransformMatrixAndAlpha...");

        // Stores the caller's array reference; changes the caller makes before the runnable runs
        // affect what is applied.
        nextTransformVals = matrix;
        post(valueSetRunnable);
    }

    public void setAnchorValues(float originX, float originY, float anchorWidth, float anchorHeight) {
        Log.w("bugbashing", "WEBVIEW !!! setting anchor values...");

        this.originX = originX;
        this.originY = originY;
        this.anchorWidth = anchorWidth;
        this.anchorHeight = anchorHeight;
    }

    public boolean isReady() {
        return true;
    }

    public boolean isLoaded() {
        return true;
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        // Concatenating before super.draw transforms the whole layout, WebView included.
        // save/restore keeps the transform off the rest of the canvas.
        canvas.concat(transformMatrix);
        super.draw(canvas);

        canvas.restore();

        // Invalidating after each draw schedules another, so the view redraws continuously and
        // picks up new transforms.
        invalidate();
    }

    public void stopShowing() {
        // If we're stopping the webview, there's no reason to leave it on screen.
        setVisibility(View.GONE);
        webViewImpl.clearView();
        // Routed through loadUrl so the blank load is posted when called off the UI thread.
        loadUrl("about:blank");

    }

    public void startShowing() {
    }

    /**
     * Values are in view pixels. Any key not listed is logged and returns 1.
     */
    public float getFloatFromJavascript(String functionKey) {
        float floatValue = 1;

        if ("window.innerWidth".equals(functionKey)) {
            floatValue = webViewImpl.getWidth();
        } else if ("window.innerHeight".equals(functionKey)) {
            floatValue = webViewImpl.getHeight();
        } else if ("window.pageXOffset".equals(functionKey)) {
            floatValue = webViewImpl.getScrollX();
        } else if ("window.pageYOffset".equals(functionKey)) {
            floatValue = webViewImpl.getScrollY();
        } else if ("window.screenX".equals(functionKey)) {
            floatValue = webViewImpl.getLeft();
        } else if ("window.screenY".equals(functionKey)) {
            floatValue = webViewImpl.getTop();
        } else {
            Log.w("bugbasing", "unknown javascript call: " + functionKey);
        }

        return floatValue;
    }
}
