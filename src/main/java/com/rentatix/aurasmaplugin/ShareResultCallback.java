/*
 * Completes a screenshot share once an image URL comes back, and ignores results that arrive when
 * the activity is no longer sharing. On error, it stops the progress and finishes the activity
 * without setting a result. On success, it returns the URL under ScreenshotURLKey with RESULT_OK
 * and starts a share intent.
 */
package com.rentatix.aurasmaplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rentatix.aurasmasdk.ResultCallback;

final class ShareResultCallback implements ResultCallback {
  final ScreenshotShareActivity activity;

  ShareResultCallback(ScreenshotShareActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onResult(Object result, Throwable error) {
    handleShareResult((Uri) result, error);
  }

  private void handleShareResult(final Uri imageUrl, final Throwable error) {
    if (activity.sharing) {
      if (error != null) {
        activity.stopProgress();
        activity.finish();
      } else {

        Intent shareIntent;
        // A preconfigured intent gets the URL as EXTRA_TEXT. Otherwise an intent is built from the
        // launching intent's screenshotShareNetwork extra, the URL and the CustomOptions extra.
        if (activity.preconfiguredIntent != null) {
          activity.preconfiguredIntent.putExtra(
              Intent.EXTRA_TEXT, imageUrl.toString());
          shareIntent = activity.preconfiguredIntent;
        } else {
          shareIntent = activity.createNetworkIntent(activity
              .getIntent().getStringExtra("screenshotShareNetwork"),
              imageUrl.toString(),
              activity.getIntent().getParcelableExtra("CustomOptions"));
        }

        final Intent intent = new Intent();
        intent.putExtra("ScreenshotURLKey", imageUrl.toString());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.stopProgress();
        // When no share intent is available, the result is still set and the activity finishes
        // without starting a share.
        if (shareIntent != null) {
          activity.startActivity(shareIntent);
        }
        activity.finish();
      }
    }
  }
}
