/*
 * Runs on the UI thread after a screenshot is saved, ending the progress state and opening
 * ScreenshotActivity. The intent carries the screenshot info, the saved JPEG path, and whether
 * RentatixView is supported for video recording, so the next screen can decide what to offer.
 */
package com.rentatix.aurasmaplugin;

import android.content.Intent;

import com.rentatix.aurasmasdk.Screenshot;
import com.rentatix.aurasmasdk.view.RentatixView;

final class ScreenshotStartRunnable implements Runnable {

    final ScreenshotCallback parent;
    final Screenshot result;
    final String filePath;

    ScreenshotStartRunnable(ScreenshotCallback parent, Screenshot result, String filePath) {
        this.parent = parent;
        this.result = result;
        this.filePath = filePath;
    }

    @Override public final void run() {
        // The progress dialog is stopped before the button is enabled again and the next activity
        // starts.
        parent.activity.stopProgress();
        parent.activity.screenshotButton.setEnabled(true);

        Intent intent = new Intent(parent.activity, ScreenshotActivity.class);
        intent.putExtra("ScreenshotInfo", result.getInfo());
        intent.putExtra("screenshotFilePath", filePath);
        intent.putExtra("SupportVideoRecording", RentatixView.isSupported());
        parent.activity.startActivity(intent);
    }
}
