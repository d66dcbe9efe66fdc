/*
 * Stops the screenshot progress and shows an error dialog with the given title and message. The
 * dialog's third argument is true only when the message is rentatix_screenshotFailed; any other
 * message id passes false.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.skinned.templateapp4.R;

final class ScreenshotErrorTask implements Runnable {
  final ScreenshotActivity activity;
  final int titleResId;
  final int messageResId;

  ScreenshotErrorTask(ScreenshotActivity activity, int titleResId, int messageResId) {
    super();
    this.activity = activity;
    this.titleResId = titleResId;
    this.messageResId = messageResId;
  }

  @Override
  public final void run() {
    activity.stopProgress();
    MessageDialogFragment.newInstance(titleResId, messageResId,
        R.string.rentatix_screenshotFailed == messageResId).show(activity.getFragmentManager(), "tag");
  }
}
