/*
 * Slides a QR info pane down by its own height over the given milliseconds, after which
 * HidePaneAnimationListener moves and hides it. QRInfoPane.hideAnimated posts it to the pane's UI
 * thread.
 */
package com.rentatix.aurasmaplugin.qrcontent;

import android.view.animation.TranslateAnimation;

/**
 * Slides the pane down out of view.
 */
final class HidePaneRunnable implements Runnable {
    final QRInfoPane pane;
    final int duration;

    HidePaneRunnable(final QRInfoPane infoPane, final int animDuration) {
        pane = infoPane;
        duration = animDuration;
    }

    @Override
    public final void run() {
        final TranslateAnimation anim = new TranslateAnimation(0, 0, 0, pane.getHeight());
        anim.setDuration(duration);
        anim.setAnimationListener(new HidePaneAnimationListener(this));
        pane.startAnimation(anim);
    }
}
