/*
 * Passes a page of channel subscriptions to the caller. When the paging options include deleted
 * entries, it first stores each subscription's channel document in the local database. Insert
 * failures are logged one by one and stop neither the loop nor the delivery.
 */
package com.rentatix.aurasmasdk;

import android.util.Pair;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

final class ChannelSubscriptionsCallback implements ResultCallback
{
	final SocialService service;
	final ResultCallback callback;
	final PagingOptions options;

	ChannelSubscriptionsCallback(SocialService service, ResultCallback callback, PagingOptions options)
	{
		this.service = service;
		this.callback = callback;
		this.options = options;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onResult(Object result, Throwable error) {handleSubscriptions((Pair<List<ChannelSubscriptionInfo>,Map<String,List<String>>>)result, error);}

	private void handleSubscriptions(Pair<List<ChannelSubscriptionInfo>,Map<String,List<String>>> resource, Throwable error)
	{
		if (error != null)
			callback.onResult(null, error);
		else
		{
			if (options.isIncludeDeleted() && resource.first.size() > 0)
			{
				for (ChannelSubscriptionInfo subscriptionInfo : resource.first)
				{
					try
					{
						service.context.getDatabase().insert(Channel.class, subscriptionInfo.getChannelDoc());
					}
					catch (SQLException e)
					{
						SocialService.log.error("An error occurred while trying to insert a channel into the database.", e);
					}
				}
			}
			// The full subscription list is returned unchanged rather than as ids, and error is
			// always null in this branch.
			callback.onResult(resource.first, error);
		}
	}
}
