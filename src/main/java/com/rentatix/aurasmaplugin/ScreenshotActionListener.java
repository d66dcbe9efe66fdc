/*
 * Click listener that asks its ScreenshotActivity to save the screenshot to the gallery.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;

final class ScreenshotActionListener implements View.OnClickListener {
  final ScreenshotActivity activity;

  ScreenshotActionListener(ScreenshotActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(final View view) {
    activity.saveToGallery();
  }
}
