/*
 * Share click listener: disables the share button first, then starts the share. Nothing in this
 * listener enables the button again.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;

final class ScreenshotClickListener implements View.OnClickListener {
  final ScreenshotActivity activity;

  ScreenshotClickListener(ScreenshotActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(final View view) {
    activity.shareButton.setEnabled(false);
    activity.shareScreenshot();
  }
}
