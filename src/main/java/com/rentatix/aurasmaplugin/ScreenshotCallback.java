/*
 * Handles the SDK's screenshot result. On success it watermarks the bitmap with the activity's
 * configured resource, writes it as a JPEG under the external storage tmp folder, and posts
 * ScreenshotStartRunnable to the UI thread to open the viewer. An SDK error or an IOException
 * instead falls through to posting ScreenshotFailedRunnable, which re-enables the button.
 */
package com.rentatix.aurasmaplugin;

import android.graphics.Bitmap;
import android.os.Environment;

import com.rentatix.aurasmaplugin.util.ImageUtils;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.Screenshot;
import com.rentatix.aurasmasdk.errors.RentatixException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

final class ScreenshotCallback implements ResultCallback<Screenshot> {

    final AurViewActivity activity;

    ScreenshotCallback(AurViewActivity activity) {
        this.activity = activity;
    }

    @Override public final void onResult(Screenshot result, Throwable error) {
        saveScreenshot(result, error);
    }

    private void saveScreenshot(final Screenshot result, Throwable error) {
        if (error != null) {
            if (error instanceof RentatixException) {
                RentatixException ex = (RentatixException) error;
                AurViewActivity.LOG.error("Taking screenshot failed! Error type: " + ex.getErrorType(), error);
            } else {
                AurViewActivity.LOG.error("Taking screenshot failed!", error);
            }
        } else {
            // If mkdirs fails, opening the stream below throws FileNotFoundException, an
            // IOException, which leads to the failure runnable.
            File eventTmpDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp/");
            if (!eventTmpDir.isDirectory()) {
                eventTmpDir.mkdirs();
            }

            try {
                // A random UUID name gives each screenshot its own file, such as tmp/<uuid>.jpg,
                // compressed at JPEG quality 85 below.
                final String filePath = eventTmpDir.getPath() + "/" + UUID.randomUUID().toString() + ".jpg";
                FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                Bitmap watermarked = ImageUtils.watermark(activity, result.getBitmap(), activity.customOptions.getResourceId(CustomisableResource.watermarkImage));
                watermarked.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                fileOutputStream.close();
                activity.runOnUiThread(new ScreenshotStartRunnable(this, result, filePath));
                return;
            } catch (IOException ex) {
                AurViewActivity.LOG.error("Unable to make file for saving screenshot.", ex);
            }
        }

        activity.runOnUiThread(new ScreenshotFailedRunnable(this));
    }
}
