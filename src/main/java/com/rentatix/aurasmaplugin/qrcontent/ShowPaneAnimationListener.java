/*
 * Ends the slide-up started by ShowPaneRunnable by making the pane visible.
 */
package com.rentatix.aurasmaplugin.qrcontent;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the pane visible once the show animation ends.
 */
final class ShowPaneAnimationListener implements Animation.AnimationListener {
    final ShowPaneRunnable parent;

    ShowPaneAnimationListener(final ShowPaneRunnable runnable) {
        parent = runnable;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // Clearing first drops the finished animation, so the pane draws at its laid-out position,
        // which is where the slide-up already ends.
        parent.pane.clearAnimation();
        parent.pane.setVisibility(View.VISIBLE);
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
