/*
 * Puts the activity into its busy state: it disables the screenshot button, vibrates, and hides
 * the progress bar, in that order.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;

final class DisableButtonRunnable implements Runnable {
    
    final AurViewActivity activity;

    DisableButtonRunnable(AurViewActivity activity) {
        this.activity = activity;
    }
    
    @Override public final void run() {
        activity.screenshotButton.setEnabled(false);

        activity.vibrate();

        activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
