/*
 * Handles the end of a video recording. It clears the activity's recording flag, then posts one of
 * two UI tasks: on success, playback of the returned video location, with usageInfo passed along;
 * on failure, the error is logged and the recording UI is reset.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.ScreenshotInfo;

final class VideoRecordCallback implements ResultCallback {
  final VideoRecordingTask owner;
  final ScreenshotInfo usageInfo;

  VideoRecordCallback(VideoRecordingTask owner, ScreenshotInfo usageInfo) {
    this.owner = owner;
    this.usageInfo = usageInfo;
  }

  @Override
  public final void onResult(Object result, Throwable error) {
    // The result is cast to String, the location of the recorded video.
    handleRecordResult((String) result, error);
  }

  private void handleRecordResult(final String result, final Throwable error) {
    // The flag is cleared for both outcomes, and before either UI task is posted, so
    // onTrackingState can hide the controls again.
    owner.activity.recording = false;
    if (error != null) {
      AurViewActivity.LOG.error("Error while recording the video: " + error.getMessage());

      // Run on UI main loop.
      owner.activity.runOnUiThread(new RecordFailedTask(this));
    } else {
      // Run on UI main loop.
      owner.activity.runOnUiThread(new OpenVideoTask(this, result));
    }
  }
}
