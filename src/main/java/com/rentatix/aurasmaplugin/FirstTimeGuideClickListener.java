/*
 * Click listener that dismisses the first-time guide on any click on the view it is attached to.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;

final class FirstTimeGuideClickListener implements View.OnClickListener {
  final FirstTimeGuide guide;

  FirstTimeGuideClickListener(FirstTimeGuide guide) {
    this.guide = guide;
  }

  @Override
  public final void onClick(final View view) {
    guide.dismiss();
  }
}
