package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.Channel;

/**
 * This class will be the entry point of thread to update the result from
 * getChannel() method in FollowingChannelCallback.
 *
 */
final class FollowingChannelUpdater implements Runnable {

    final FollowingChannelCallback callback;
    final Channel channel;

    FollowingChannelUpdater(FollowingChannelCallback callback, Channel channel) {
        this.callback = callback;
        this.channel = channel;
    }

    @Override
    public final void run() {
        // This needs to run on the UI thread, because TextView is a UI component.
        callback.nameView.setText(channel.getName());
        // The owner can only be requested once the channel has arrived, because the owner id comes
        // from the channel.
        callback.tab.loadOwnerName(channel.getOwnerId(), callback.ownerView);
    }
}
