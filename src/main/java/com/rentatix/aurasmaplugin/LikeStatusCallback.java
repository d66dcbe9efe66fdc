/*
 * Ignores both the result and the error of an earlier SocialService call, and re-fetches the
 * rating for activity.likeAuraId, passing the answer to LikeInfoCallback.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.SocialService;

final class LikeStatusCallback implements ResultCallback {
  final AurViewActivity activity;
  final SocialService service;

  LikeStatusCallback(AurViewActivity activity,
      SocialService service) {
    super();
    this.activity = activity;
    this.service = service;
  }

  @Override
  public final void onResult(Object result, Throwable error) {
    fetchLikeInfo();
  }


  private void fetchLikeInfo() {
    // likeAuraId is read when the callback fires, not when it was created, so it may be a
    // different aura, or null after onEvent.
    service.getAuraRating(activity.likeAuraId, new LikeInfoCallback(this));
  }
}
