/*
 * Handles the result of a channel subscribe request, ignoring the result value so that only the
 * error matters. On failure it posts a failure toast to the UI thread and logs the error. On
 * success it records the channel in the activity, then asks the query service for the channel, and
 * ChannelLookupCallback later syncs and toasts the name.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmasdk.QueryService;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.SyncService;
import com.rentatix.aurasmasdk.errors.RentatixException;

final class ChannelSubscribeCallback implements ResultCallback {

    final AurViewEventHandler owner;

    final String channelId;

    final QueryService queryService;

    /**
     * Not used here; ChannelLookupCallback reads it through its parent to request a sync after the
     * lookup.
     */
    final SyncService syncService;

    ChannelSubscribeCallback(final AurViewEventHandler owner,
            final String channelId,
            final QueryService queryService,
                             final SyncService syncService) {

        this.owner = owner;
        this.channelId = channelId;
        this.queryService = queryService;
        this.syncService = syncService;
    }

    @Override
    public final void onResult(final Object ignore, final Throwable err) {
        handleSubscribeResult(err);
    }

    private void handleSubscribeResult(Throwable err) {
        if (err != null) {
            owner.activity.runOnUiThread(new SubscribeFailToastRunnable(this));

            // SDK errors add their error type to the log; other throwables log the plain message.
            if (err instanceof RentatixException) {
                AurViewActivity.LOG.error("Error subscribing to channel! Error type: " +
                        ((RentatixException) err).getErrorType(), err);
            } else {
                AurViewActivity.LOG.error("Error subscribing to channel!", err);
            }
        } else {
            try {
                // Runs before the lookup is started, so the activity's list is already updated if
                // getChannel then throws.
                owner.activity.updateSubscribedChannels(channelId);

                // We subscribed to the channel. Now we get the channel object for the channel.
                queryService.getChannel(channelId, new ChannelLookupCallback(this));

            } catch (RentatixException ex) {
                // Subscription already succeeded here, so the success toast uses the requested
                // channel id instead of the looked-up name.
                owner.activity.runOnUiThread(new SubscribeToastRunnable(this));
                AurViewActivity.LOG.error("Error getting the channel information, errorType: " +
                        ex.getErrorType(), ex);
            }
        }
    }
}
