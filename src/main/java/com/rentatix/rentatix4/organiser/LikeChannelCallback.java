package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.ResultCallback;

final class LikeChannelCallback implements ResultCallback {

    final ChannelInfoFragment fragment;

    LikeChannelCallback(final ChannelInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("hiding")
    public final void onResult(final Object result, final Throwable error) {
        handleLikeResult(error);
    }

    /**
     * The result value is ignored. Errors are only logged, and on success the likes are
     * reloaded.
     */
    private void handleLikeResult(final Throwable error) {
        if (error != null) {
            AuraLoadCallback.logError("ChannelInfo", "getLikes failed:", error);
        } else {
            fragment.loadLikes();
        }
    }

}
