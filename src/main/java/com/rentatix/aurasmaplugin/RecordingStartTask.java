/*
 * Starts the recording UI: hides the rate button, stamps the start time and shows the progress
 * bar. It then starts a background thread running ProgressLoopTask, which reads startTimeMillis to
 * compute progress.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;
import android.widget.ProgressBar;

import com.rentatix.skinned.templateapp4.R;

final class RecordingStartTask implements Runnable {
  final VideoRecordingTask owner;

  RecordingStartTask(VideoRecordingTask owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void run() {
    this.owner.activity.findViewById(R.id.rentatix_rateAuraButton).setVisibility(View.INVISIBLE);
    // The start time is set before the thread starts, so the loop's first elapsed-time reading is
    // close to zero.
    owner.activity.startTimeMillis = System.currentTimeMillis();
    owner.activity.progressBar =
        (ProgressBar) owner.activity.findViewById(R.id.rentatix_recording_progress_bar);
    owner.activity.progressBar.setVisibility(View.VISIBLE);
    final Thread progress = new Thread(new ProgressLoopTask(this));

    progress.start();
  }
}
