package com.rentatix.aurasmaplugin;

import android.widget.Toast;

import com.rentatix.skinned.templateapp4.R;

/**
 * Fallback success toast. It fills the subscribe format string with the channel id that was
 * requested.
 */
final class SubscribeToastRunnable implements Runnable {

    final ChannelSubscribeCallback parent;

    SubscribeToastRunnable(final ChannelSubscribeCallback parent) {

        this.parent = parent;
    }

    @Override
    public final void run() {

        Toast.makeText(parent.owner.activity.getApplicationContext(),
                String.format(parent.owner.activity.getApplicationContext().getString(
                        R.string.rentatix_channelsubscribetext),
                        parent.channelId),
                Toast.LENGTH_LONG).show();
    }
}
