/*
 * Leaves the splash screen: starts AurViewActivity, passing on the CustomOptions parcelable extra
 * when the launching intent has one, then finishes the splash activity.
 */
package com.rentatix.aurasmaplugin;

import android.content.Intent;
import android.os.Parcelable;

final class OpenAurViewTask implements Runnable {
  final SplashActivity activity;

  OpenAurViewTask(SplashActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void run() {
    final Intent i = new Intent(activity, AurViewActivity.class);
    if(activity.getIntent().hasExtra("CustomOptions")) {
      i.putExtra("CustomOptions", (Parcelable) activity.getIntent().
          getParcelableExtra("CustomOptions"));
    }
    activity.startActivity(i);

    activity.finish();
  }
}
