package com.rentatix.aurasmaplugin.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.rentatix.skinned.templateapp4.R;

/**
 * Shows a page's HTML5 video full screen over the web view until it ends or Back is pressed.
 */
final class FullscreenChromeClient extends WebChromeClient {
    final RentatixWebActivity activity;
    private View customView;
    private CustomViewCallback customViewCallback;

    FullscreenChromeClient(RentatixWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        FrameLayout fullscreen = (FrameLayout) activity.findViewById(R.id.rentatix_web_fullscreen);
        fullscreen.addView(view);
        fullscreen.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.rentatix_web_view).setVisibility(View.GONE);
        // The video arrives as the focused VideoView of the given frame.
        if (view instanceof FrameLayout && ((FrameLayout) view).getFocusedChild() instanceof VideoView) {
            VideoView videoView = (VideoView) ((FrameLayout) view).getFocusedChild();
            videoView.setOnKeyListener(new VideoKeyListener(this, videoView));
            videoView.setOnCompletionListener(new MediaCompletionListener(this));
        }
    }

    @Override
    public void onHideCustomView() {
        // Both the end of the video and the web view may ask; the first one hides it.
        if (customView == null) {
            return;
        }
        FrameLayout fullscreen = (FrameLayout) activity.findViewById(R.id.rentatix_web_fullscreen);
        fullscreen.removeView(customView);
        fullscreen.setVisibility(View.GONE);
        activity.findViewById(R.id.rentatix_web_view).setVisibility(View.VISIBLE);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }
}
