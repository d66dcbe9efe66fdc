package com.rentatix.aurasmaplugin;

final class ProgressPostTask implements Runnable {
  final ProgressLoopTask loopTask;

  ProgressPostTask(ProgressLoopTask loopTask) {
    super();
    this.loopTask = loopTask;
  }

  @Override
  public final void run() {
    // This runs later through the activity's handler and reads the latest recordingProgress,
    // which may have moved on since the post.
    loopTask.recordingTask.owner.activity.progressBar.setProgress(
        loopTask.recordingTask.owner.activity.recordingProgress);
  }
}
