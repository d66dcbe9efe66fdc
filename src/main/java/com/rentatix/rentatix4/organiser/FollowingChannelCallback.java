package com.rentatix.rentatix4.organiser;

import android.widget.TextView;

import com.rentatix.aurasmasdk.Channel;
import com.rentatix.aurasmasdk.ResultCallback;

/**
 * This class will be the entry point to process the results from
 * getChannel method.
 */
final class FollowingChannelCallback implements ResultCallback {

    final FollowingMeTabFragment tab;
    final String channelId;
    final TextView nameView;
    final TextView ownerView;

    FollowingChannelCallback(FollowingMeTabFragment tab, String channelId, TextView nameView, TextView ownerView) {
        this.tab = tab;
        this.channelId = channelId;
        this.nameView = nameView;
        this.ownerView = ownerView;
    }

    @Override
    public final void onResult(Object result, Throwable exception) {
        // This assumes getChannel delivers a Channel. Any other type throws ClassCastException
        // here.
        onChannelLoaded((Channel) result, exception);
    }

    /**
     * getChannel completion listener.
     * This updates the channel title in the GUI.
     *
     * @param channel   The channel object with details.
     * @param exception The error that occurred (if appropriate).
     */
    private void onChannelLoaded(Channel channel, Throwable exception) {
        // The result is dropped when the load failed or the fragment has lost its activity, which
        // is needed below to reach the UI thread. Nothing is cached in that case.
        if (exception != null || tab.getActivity() == null) {
            AuraLoadCallback.logError("FollowingMeTab", "getChannel failed:", exception);
            return;
        }
        // The cache is keyed by the channel id given at construction, and it is filled before the
        // view update is posted.
        tab.channels.put(channelId, channel);
        tab.getActivity().runOnUiThread(new FollowingChannelUpdater(this, channel));

    }
}
