package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.ResultCallback;

final class LikesErrorCallback implements ResultCallback {

    final ChannelInfoFragment fragment;

    LikesErrorCallback(final ChannelInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("hiding")
    public final void onResult(final Object resultImage, final Throwable error) {
        handleLikesError(error);
    }

    /**
     * The result value is ignored. Errors are only logged, and on success the subscriber list is
     * reloaded.
     */
    private void handleLikesError(final Throwable error) {
        if (error != null) {
            AuraLoadCallback.logError("ChannelInfo", "getLikes failed:", error);
        } else {
            fragment.loadSubscribers();
        }
    }

}
