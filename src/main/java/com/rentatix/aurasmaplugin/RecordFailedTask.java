/*
 * After a failed recording, re-enables the screenshot button and hides the recording progress bar.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;

final class RecordFailedTask implements Runnable {
  final VideoRecordCallback callback;

  RecordFailedTask(VideoRecordCallback callback) {
    super();
    this.callback = callback;
  }

  @Override
  public final void run() {
    callback.owner.activity.screenshotButton.setEnabled(true);
    callback.owner.activity.progressBar.setVisibility(View.INVISIBLE);
  }
}
