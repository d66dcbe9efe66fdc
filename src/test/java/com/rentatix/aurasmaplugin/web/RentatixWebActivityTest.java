/*
 * Starts RentatixWebActivity under Robolectric and inspects its WebView through the shadow: the
 * URL it loaded, the WebChromeClient it installed and its WebViewClient. The video test calls
 * onShowCustomView directly with a frame holding a focused VideoView, as a WebView does for HTML5
 * video. It then checks that the page and the full-screen container swap visibility and that the
 * custom-view callback is told each time full screen closes. The login test feeds URLs to
 * shouldOverrideUrlLoading and checks that only the callback URL finishes the activity with
 * RESULT_OK and the extras it was started with.
 */
package com.rentatix.aurasmaplugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.rentatix.skinned.templateapp4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The in-app web view: the page it is given, HTML5 video full screen, the Twitter login's callback. */
@RunWith(RobolectricTestRunner.class)
public class RentatixWebActivityTest {

    /**
     * Sets the activity class on the given intent so callers only add extras; setup() takes the
     * activity through create, start and resume.
     */
    private static ActivityController<RentatixWebActivity> start(Intent intent) {
        return Robolectric.buildActivity(RentatixWebActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), RentatixWebActivity.class)).setup();
    }

    @Test
    public void html5VideoGoesFullscreenAndBackOrItsEndCloseIt() {
        RentatixWebActivity activity = start(new Intent().putExtra("webUrl", "https://example.com/clip.html")).get();
        WebView page = (WebView) activity.findViewById(R.id.rentatix_web_view);
        assertEquals("https://example.com/clip.html", shadowOf(page).getLastLoadedUrl());

        View fullscreen = activity.findViewById(R.id.rentatix_web_fullscreen);
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // A one-element array lets the anonymous callback count calls, since it may only capture
        // effectively final locals.
        final int[] hidden = {0};
        WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0]++;
            }
        };
        VideoView video = showVideo(chrome, callback);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        video.start();
        // The back key goes to the focused video, not the activity; true means a handler on that
        // view consumed it, and full screen must then close with one callback to
        // onCustomViewHidden.
        assertTrue(video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, fullscreen.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(1, hidden[0]);

        video = showVideo(chrome, callback);
        // The completion listener the activity set on the VideoView is called directly; it also
        // closes full screen, bringing the hidden count to 2.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, fullscreen.getVisibility());
        assertEquals(2, hidden[0]);
    }

    /** The custom view a WebView hands over for HTML5 video: a frame whose focused child plays it. */
    private static VideoView showVideo(WebChromeClient chrome, WebChromeClient.CustomViewCallback callback) {
        FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
        VideoView video = new VideoView(RuntimeEnvironment.getApplication());
        // Focusable and focused so that key events reach this child; only the frame is handed to
        // onShowCustomView, and the returned VideoView lets the test reach the child.
        video.setFocusable(true);
        frame.addView(video);
        video.requestFocus();
        chrome.onShowCustomView(frame, callback);
        return video;
    }

    @Test
    public void twitterLoginEndsWithTheCallbackAndItsExtras() {
        RentatixWebActivity activity = start(new Intent()
                .putExtra("webUrl", "https://api.twitter.com/oauth/authenticate?oauth_token=t1")
                .putExtra("twitterCallbackUrl", "rentatix-twitter://callback")
                .putExtra("twitterResponseToken", "t1")
                .putExtra("twitterMessage", "Look at this")).get();
        WebView page = (WebView) activity.findViewById(R.id.rentatix_web_view);

        // An ordinary page visited during login is left to the WebView (false) and does not end
        // the activity.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://api.twitter.com/login"));
        assertFalse(activity.isFinishing());
        // A URL that begins with the twitterCallbackUrl extra is intercepted (true), and the
        // activity finishes with that URL as the result data.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "rentatix-twitter://callback?oauth_token=t1&oauth_verifier=v1"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("v1", result.getData().getQueryParameter("oauth_verifier"));
        assertEquals("rentatix-twitter://callback", result.getStringExtra("twitterCallbackUrl"));
        // The token comes back as a Serializable extra equal to the string passed in.
        assertEquals("t1", result.getSerializableExtra("twitterResponseToken"));
        assertEquals("Look at this", result.getStringExtra("twitterMessage"));
    }
}
