package com.rentatix.aurasmaplugin;

import android.os.SystemClock;

final class ProgressLoopTask implements Runnable {
  final RecordingStartTask recordingTask;

  ProgressLoopTask(RecordingStartTask recordingTask) {
    this.recordingTask = recordingTask;
  }

  @Override
  public final void run() {
    long counter;
    // The loop runs while the paused flag is true and progress is below 100, and posts a bar
    // update every 100 ms.
    while (recordingTask.owner.activity.recordingProgress < 100 && recordingTask.owner.activity.paused) {
      counter = System.currentTimeMillis() - recordingTask.owner.activity.startTimeMillis;

      recordingTask.owner.activity.recordingProgress =
          (int) (counter / 10000.0F * 100.0F);
      recordingTask.owner.activity.handler.post(new ProgressPostTask(this));
      SystemClock.sleep(100);
    }
    // Progress is reset before stopRecording, whether the loop ended at 100 or because paused was
    // cleared.
    recordingTask.owner.activity.recordingProgress = 0;
    recordingTask.owner.activity.stopRecording();
  }
}
