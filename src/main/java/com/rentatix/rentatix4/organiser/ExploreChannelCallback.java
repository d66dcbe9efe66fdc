package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.Channel;
import com.rentatix.aurasmasdk.ResultCallback;

/**
 * This class will be the entry point to process the results from
 * getChannel method.
 */
final class ExploreChannelCallback implements ResultCallback {

    final AuraPreviewDialog fragment;

    ExploreChannelCallback(AuraPreviewDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object result, Throwable exception) {
        onChannelLoaded((Channel) result, exception);
    }

    /**
     * getChannel completion listener.
     * This passes the channel's owner id on to the fragment.
     * @param channel   The channel object with details.
     * @param exception The error that occurred (if appropriate).
     */
    private void onChannelLoaded(Channel channel, Throwable exception) {
        // Unlike getAura and getImage failures, a failed channel load is only logged. No error
        // dialog is shown.
        if (exception != null || fragment.getActivity() == null) {
            AuraLoadCallback.logError("ExploreAuraPreview", "getChannel failed:", exception);
            return;
        }
        // The owner id from the channel is passed on here, not the channel id.
        fragment.fetchOwner(channel.getOwnerId());
    }
}
