package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmaplugin.util.ProgressDialogFragment;

/**
 * Shows a progress dialog built from the given string resources and keeps it in progressDialog,
 * replacing any earlier reference.
 */
final class ScreenshotDialogTask implements Runnable {
  final ScreenshotActivity activity;
  final int titleResId;
  final int messageResId;

  ScreenshotDialogTask(ScreenshotActivity activity, int titleResId, int messageResId) {
    super();
    this.activity = activity;
    this.titleResId = titleResId;
    this.messageResId = messageResId;
  }

  @Override
  public final void run() {
    this.activity.progressDialog =
        ProgressDialogFragment.newInstance(titleResId, messageResId);
    // Every dialog shown on this fragment manager uses the same "tag".
    this.activity.progressDialog.show(this.activity.getFragmentManager(), "tag");

  }
}
