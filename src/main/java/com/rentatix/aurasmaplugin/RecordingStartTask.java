package com.rentatix.aurasmaplugin;

import android.view.View;
import android.widget.ProgressBar;

import com.rentatix.skinned.templateapp4.R;

/**
 * Prepares the recording UI. It hides the rate button, shows the progress bar and starts a thread
 * that advances the bar.
 */
final class RecordingStartTask implements Runnable {
  final VideoRecordingTask activity;

  RecordingStartTask(VideoRecordingTask activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.activity.findViewById(R.id.rentatix_rateAuraButton).setVisibility(View.INVISIBLE);
    // This must be set before the progress thread starts, because that thread measures elapsed
    // time from it.
    activity.activity.startTimeMillis = System.currentTimeMillis();
    activity.activity.progressBar =
        (ProgressBar) activity.activity.findViewById(R.id.rentatix_recording_progress_bar);
    activity.activity.progressBar.setVisibility(View.VISIBLE);
    final Thread progress = new Thread(new ProgressLoopTask(this));

    progress.start();
  }
}
