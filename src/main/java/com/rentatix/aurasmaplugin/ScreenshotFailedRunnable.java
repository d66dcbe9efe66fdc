/*
 * Runs on the UI thread after a failed screenshot: it re-enables the screenshot button and shows
 * the error title with the screenshot-failed message.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.skinned.templateapp4.R;

final class ScreenshotFailedRunnable implements Runnable {
    
    final ScreenshotCallback parent;

    ScreenshotFailedRunnable(ScreenshotCallback parent) {
        this.parent = parent;
    }

    @Override public final void run() {
        parent.activity.screenshotButton.setEnabled(true);
        parent.activity.showMessage(
                R.string.rentatix_error,
                R.string.rentatix_screenshotFailed);
    }
}
