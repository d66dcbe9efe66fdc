/*
 * Shows a long toast with the channel subscribe failure text, reaching the activity through the
 * subscribe callback's owner. ChannelSubscribeCallback runs it on the UI thread when subscribing
 * fails.
 */
package com.rentatix.aurasmaplugin;

import android.widget.Toast;

import com.rentatix.skinned.templateapp4.R;

final class SubscribeFailToastRunnable implements Runnable {

    final ChannelSubscribeCallback parent;

    SubscribeFailToastRunnable(final ChannelSubscribeCallback parent) {

        this.parent = parent;
    }

    @Override
    public final void run() {
        Toast.makeText(parent.owner.activity.getApplicationContext(),
                parent.owner.activity.getApplicationContext().getString(
                        R.string.rentatix_channelsubscribefailtext),
                Toast.LENGTH_LONG).show();
    }
}
