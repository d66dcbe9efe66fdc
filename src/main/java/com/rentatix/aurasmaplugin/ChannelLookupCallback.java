package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmasdk.Channel;
import com.rentatix.aurasmasdk.ResultCallback;

/**
 * Called with the looked-up channel. Channel is null on error.
 */
final class ChannelLookupCallback implements ResultCallback {

    final ChannelSubscribeCallback parent;

    ChannelLookupCallback(final ChannelSubscribeCallback parent) {

        this.parent = parent;
    }

    @Override
    public final void onResult(final Object channel, final Throwable err) {
        onChannelLookedUp((Channel) channel, err);
    }

    /**
     * A sync is requested even when the lookup failed, because the subscription itself has already
     * succeeded.
     */
    private void onChannelLookedUp(final Channel channel, final Throwable err) {
        // Request a sync, then show a toast to the user with the name of the channel
        // to which they subscribed. The toast must be shown on the UI thread.
        parent.syncService.requestSync();
        parent.owner.activity.runOnUiThread(new ChannelNameToastRunnable(this,
                channel, err));
    }
}
