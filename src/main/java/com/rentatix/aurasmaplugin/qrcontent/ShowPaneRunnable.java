package com.rentatix.aurasmaplugin.qrcontent;

import android.view.animation.TranslateAnimation;

import com.google.zxing.client.result.ParsedResult;

/**
 * Fills the pane with a result and slides it into view.
 */
final class ShowPaneRunnable implements Runnable {
    /**
     * The pane to show.
     */
    final QRInfoPane pane;

    /**
     * The animation duration.
     */
    final int duration;

    /**
     * The result to display.
     */
    final ParsedResult result;

    ShowPaneRunnable(final QRInfoPane infoPane,
            final int animationDuration,
            final ParsedResult qrresult) {
        pane = infoPane;
        duration = animationDuration;
        result = qrresult;
    }

    @Override
    public final void run() {
        //Animate the pane sliding up to display the QR code contents.
        final TranslateAnimation anim =
                new TranslateAnimation(0, 0, pane.getHeight(), 0);
        anim.setDuration(duration);
        anim.setAnimationListener(new ShowPaneAnimationListener(this));
        pane.startAnimation(anim);
        // Content is filled after the animation starts, on the same UI thread pass.
        pane.setContent(result);
    }
}
