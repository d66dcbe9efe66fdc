/*
 * Final step of the like-refresh chain: passes the rating, or the error, to
 * AurViewActivity.onLikeResult with the third argument set to true.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmasdk.LikeInfo;
import com.rentatix.aurasmasdk.ResultCallback;

final class LikeInfoCallback implements ResultCallback {
  final LikeStatusCallback callback;

  LikeInfoCallback(LikeStatusCallback callback) {
    super();
    this.callback = callback;
  }

  @Override
  public final void onResult(Object result, Throwable error) {
    // The result is cast to LikeInfo before it is handed on.
    handleLikeInfo((LikeInfo) result, error);
  }

  private void handleLikeInfo(final LikeInfo result, final Throwable error) {
    callback.activity.onLikeResult(result, error, true);
  }
}
