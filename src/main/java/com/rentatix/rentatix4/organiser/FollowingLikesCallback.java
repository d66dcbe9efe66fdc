/*
 * Handles the like-count result for one channel row of FollowingMeTabFragment: it caches the count
 * by channel id and posts a FollowingLikesUpdater to draw it in that row's view.
 */
package com.rentatix.rentatix4.organiser;

import android.widget.TextView;

import com.rentatix.aurasmasdk.LikeInfo;
import com.rentatix.aurasmasdk.ResultCallback;

/**
 * This class will be the entry point to process the results from
 * getLikes method.
 *
 */
final class FollowingLikesCallback implements ResultCallback {

    final FollowingMeTabFragment tab;
    final String channelId;
    final TextView likesView;

    FollowingLikesCallback(FollowingMeTabFragment tab, String channelId, TextView likesView) {
        this.tab = tab;
        this.channelId = channelId;
        this.likesView = likesView;
    }

    @Override
    public final void onResult(Object result, Throwable exception) {
        onLikesLoaded((LikeInfo) result, exception);
    }

    private void onLikesLoaded(LikeInfo info, Throwable exception) {
        // On failure, or once the tab is detached, the error is only logged: no cache entry is
        // written, no view is updated and no dialog is shown.
        if (exception != null || tab.getActivity() == null) {
            AuraLoadCallback.logError("FollowingMeTab", "getLikes failed:", exception);
            return;
        }
        // The cache is written on the callback's thread, before the UI update is posted.
        tab.likes.put(channelId, info.getCount());
        tab.getActivity().runOnUiThread(new FollowingLikesUpdater(this, info));
    }
}
