/*
 * Finishes the slide-down started by HidePaneRunnable, leaving the pane where the animation ended
 * and hidden.
 */
package com.rentatix.aurasmaplugin.qrcontent;

import android.view.View;
import android.view.animation.Animation;

/**
 * Moves the pane down and hides it once the hide animation ends.
 */
final class HidePaneAnimationListener implements Animation.AnimationListener {
    final HidePaneRunnable parent;

    HidePaneAnimationListener(final HidePaneRunnable runner) {
        parent = runner;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        parent.pane.clearAnimation();
        // The translation only moved the drawing, so the real bounds are shifted down by one
        // height to match. For example, top 100 and bottom 300 become top 300 and bottom 500.
        parent.pane.layout(parent.pane.getLeft(),
                parent.pane.getTop() + parent.pane.getHeight(),
                parent.pane.getRight(),
                parent.pane.getBottom() + parent.pane.getHeight());
        parent.pane.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
        // Does nothing.
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        // Does nothing.
    }
}
