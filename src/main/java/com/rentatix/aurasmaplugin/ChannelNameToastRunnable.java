/*
 * Tells the user the result of a channel lookup as a long toast, reaching the activity through the
 * chain lookup callback, subscribe callback, event handler. Build it with the lookup's channel and
 * error and run it on the UI thread.
 */
package com.rentatix.aurasmaplugin;

import android.widget.Toast;

import com.rentatix.aurasmasdk.Channel;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.skinned.templateapp4.R;

final class ChannelNameToastRunnable implements Runnable {

    final ChannelLookupCallback parent;

    final Channel channel;

    final Throwable err;

    ChannelNameToastRunnable(final ChannelLookupCallback parent,
            final Channel channel,
            final Throwable err) {

        this.parent = parent;
        this.channel = channel;
        this.err = err;
    }

    @Override
    public final void run() {
        // The subscribe text is a String.format pattern taking the channel name as its one
        // argument.
        if (channel != null) {
            Toast.makeText(parent.parent.owner.activity.getApplicationContext(),
                    String.format(parent.parent.owner.activity.getApplicationContext().getString(
                            R.string.rentatix_channelsubscribetext),
                            channel.getName()), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(parent.parent.owner.activity.getApplicationContext(),
                    parent.parent.owner.activity.getApplicationContext().getString(
                            R.string.rentatix_channelsubscribeNoChanneltext),
                    Toast.LENGTH_LONG).show();

            // SDK errors add their error type to the log message; any other throwable, including
            // null, is logged with the plain message.
            if (err instanceof RentatixException) {
                AurViewActivity.LOG.error("Error getting channel name! Error type: " +
                ((RentatixException) err).getErrorType(), err);
            } else {
                AurViewActivity.LOG.error("Error getting channel name!", err);
            }
        }
    }
}
