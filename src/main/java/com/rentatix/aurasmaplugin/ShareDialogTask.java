/*
 * Each run creates a new dialog fragment and shows it through the activity's fragment manager
 * under the tag "tag". The field keeps only the newest fragment, so an earlier dialog still on
 * screen is no longer referenced by it.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmaplugin.util.ProgressDialogFragment;

/**
 * Share-activity version of ScreenshotDialogTask: shows a progress dialog and keeps it in
 * progressDialog.
 */
final class ShareDialogTask implements Runnable {
  final ScreenshotShareActivity activity;
  final int titleResId;
  final int messageResId;

  ShareDialogTask(ScreenshotShareActivity activity, int titleResId, int messageResId) {
    this.activity = activity;
    this.titleResId = titleResId;
    this.messageResId = messageResId;
  }

  @Override
  public final void run() {
    activity.progressDialog =
        ProgressDialogFragment.newInstance(titleResId, messageResId);
    activity.progressDialog.show(activity.getFragmentManager(), "tag");
  }
}
