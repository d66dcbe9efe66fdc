/*
 * Shows an error dialog on the splash screen with the generic error title and the given message;
 * the third dialog argument is true only for rentatix_startup_failed.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.skinned.templateapp4.R;

final class SplashErrorTask implements Runnable {
  final SplashActivity activity;
  final int errorResId;

  SplashErrorTask(SplashActivity activity, int errorResId) {
    super();
    this.activity = activity;
    this.errorResId = errorResId;
  }

  @Override
  public final void run() {
    MessageDialogFragment d = MessageDialogFragment.newInstance(
        R.string.rentatix_error,
        errorResId, R.string.rentatix_startup_failed == errorResId);
    d.show(activity.getFragmentManager(), "tag");
  }
}
