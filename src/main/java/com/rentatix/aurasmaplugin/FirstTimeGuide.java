/*
 * Builds, on first show, a full-size WebView of the bundled guide page with a close button in its
 * top right corner, and only reloads and reveals them on later shows. Whether the guide has been
 * seen is a flag in the package-named preferences file. setShownGuide sets that flag, and show
 * then skips the guide unless forced, because show never sets the flag itself. dismiss only hides
 * the view, keeping the page for the next show. The view is handed to its web client and its click
 * listener.
 */
package com.rentatix.aurasmaplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.skinned.templateapp4.R;

/**
 * The help guide over the camera view: a page from the assets and a close button.
 */
public class FirstTimeGuide extends FrameLayout {
    static final Logger LOG = new Logger("FirstTimeGuide");
    private static final String GUIDE_SHOWN_KEY = "AURGuideShown";
    private static final String GUIDE_URL = "file:///android_asset/rentatix_guide.html";

    private WebView page;

    public FirstTimeGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static void setShownGuide(Context context) {
        preferences(context).edit().putBoolean(GUIDE_SHOWN_KEY, true).apply();
    }

    private static SharedPreferences preferences(Context context) {
        // The package preferences file, which VideoRecordingTask and ScreenshotActivity use too.
        return context.getApplicationContext().getSharedPreferences(
                context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Shows the guide, unless it has been shown before and force is false.
     */
    void show(Activity activity, boolean force) {
        // Example: after setShownGuide, show(activity, false) returns here at once, while
        // show(activity, true) still displays the guide.
        if (!force && preferences(activity).getBoolean(GUIDE_SHOWN_KEY, false)) {
            return;
        }
        // Built only once; without the null check each show would stack another page and another
        // button.
        if (page == null) {
            page = new WebView(activity);
            page.setWebViewClient(new FirstTimeGuideWebViewClient(this));
            addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            Button close = new Button(activity);
            close.setText(R.string.rentatix_guide_close);
            close.setOnClickListener(new FirstTimeGuideClickListener(this));
            // Added after the page, so the button is drawn above it.
            addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        // The page loads afresh on each show, including a forced one.
        page.loadUrl(GUIDE_URL);
        setVisibility(VISIBLE);
    }

    void dismiss() {
        // GONE rather than INVISIBLE, so the guide takes no layout space while hidden.
        setVisibility(GONE);
    }
}
