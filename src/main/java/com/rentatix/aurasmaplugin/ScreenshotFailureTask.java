/*
 * Handles a failed screenshot in the AR view: re-enables the screenshot button and shows the
 * standard screenshot-failed error message.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.skinned.templateapp4.R;

final class ScreenshotFailureTask implements Runnable {
  final AurViewActivity activity;

  ScreenshotFailureTask(AurViewActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.screenshotButton.setEnabled(true);
    activity.showMessage(R.string.rentatix_error,
        R.string.rentatix_screenshotFailed);
  }

}
