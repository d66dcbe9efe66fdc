/*
 * Runs after a successful recording: hides the recording progress bar and opens VideoPlayback with
 * the recorded video's location and the screenshot usage info.
 */
package com.rentatix.aurasmaplugin;

import android.content.Intent;
import android.view.View;

final class OpenVideoTask implements Runnable {
  final VideoRecordCallback callback;
  final String result;

  OpenVideoTask(VideoRecordCallback callback, String result) {
    super();
    this.callback = callback;
    this.result = result;
  }

  @Override
  public final void run() {
    callback.owner.activity.progressBar.setVisibility(View.INVISIBLE);
    final Intent intent = new Intent(callback.owner.activity, VideoPlayback.class);
    // The string from the recording callback is passed unchanged as VideoLocation.
    intent.putExtra("VideoLocation", result);
    intent.putExtra("usageInfo", callback.usageInfo);
    callback.owner.activity.startActivity(intent);
  }
}
