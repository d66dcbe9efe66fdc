/*
 * Forwards a like result and its error to the activity's onLikeResult with false as the third
 * argument. The result is cast to LikeInfo, and null passes the cast.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmasdk.LikeInfo;
import com.rentatix.aurasmasdk.ResultCallback;

final class LikeErrorCallback implements ResultCallback {

    final AurViewEventHandler owner;

    LikeErrorCallback(AurViewEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Object o, Throwable ex) {
        handleLikeError((LikeInfo) o, ex);
    }

    private void handleLikeError(LikeInfo result, Throwable ex) {
        owner.activity.onLikeResult(result, ex, false);
    }
}
