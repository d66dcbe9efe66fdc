/*
 * Keeps a GLToken's viewport in step with a TouchTextureView: on each layout change the view's
 * current width and height are passed to setViewportSize.
 */
package com.rentatix.aurasmasdk.view;

import android.view.View;

import com.rentatix.aurasmasdk.tracking.GLToken;

/** Passes a TouchTextureView's size to its GLToken whenever the view is laid out. */
final class TextureLayoutChangeListener implements View.OnLayoutChangeListener {

    private final TouchTextureView view;
    private final GLToken token;

    TextureLayoutChangeListener(TouchTextureView view, GLToken token) {
        this.view = view;
        this.token = token;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The size is read from the stored view, and the callback's bound arguments are not used.
        token.setViewportSize(view.getWidth(), view.getHeight());
    }
}
