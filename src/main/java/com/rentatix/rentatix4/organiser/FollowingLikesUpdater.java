package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.LikeInfo;

/**
 * This class will be the entry point of thread to update the likes count in the view
 * when the result from getLikes method arrives at the callback.
 *
 */
final class FollowingLikesUpdater implements Runnable {

    final FollowingLikesCallback callback;
    final LikeInfo info;

    FollowingLikesUpdater(FollowingLikesCallback callback, LikeInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public final void run() {
        // The count is read from the same LikeInfo that was cached, so the cache and the view
        // agree.
        FollowingMeTabFragment.updateLikes(callback.tab, callback.likesView, info.getCount());
    }
}
