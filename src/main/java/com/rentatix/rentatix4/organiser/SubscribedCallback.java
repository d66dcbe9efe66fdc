/*
 * Gathers the user's channel subscriptions into the shared results list. A page of exactly 100
 * hands the list so far to refreshSubscriptions. A shorter page, including an empty one, sets the
 * fragment's subscribed flag from the whole list and posts SubscribeButtonUpdater to the UI
 * thread.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.ChannelSubscriptionInfo;
import com.rentatix.aurasmasdk.ResultCallback;

import java.util.List;

final class SubscribedCallback implements ResultCallback {
	final ChannelInfoFragment fragment;
	final List<ChannelSubscriptionInfo> results;

	SubscribedCallback(ChannelInfoFragment fragment, List<ChannelSubscriptionInfo> results) {
		this.fragment = fragment;
		this.results = results;
	}

	@Override
	public final void onResult(Object result, Throwable error) {
		handleSubscriptions((List<ChannelSubscriptionInfo>) result, error);
	}

	private void handleSubscriptions(List<ChannelSubscriptionInfo> results,
			Throwable error) {
		if (error == null && this.fragment.getActivity() != null
				&& this.fragment.getView() != null) {
			// Appended before the size check, so a later page of 40 arriving with this list makes
			// 140 entries when isSubscribed runs.
			this.results.addAll(results);
			// A full page of 100 means there may be more to fetch
			if (results.size() == 100)
				fragment.refreshSubscriptions(this.results);
			else {
				// isSubscribed sees every page gathered so far, not only the last one.
				this.fragment.subscribed = this.fragment
						.isSubscribed(this.results);
				this.fragment.getActivity().runOnUiThread(
						new SubscribeButtonUpdater(this));
			}
		} else
			AuraLoadCallback.logError("ChannelInfo", "getSubscribed failed:",
					error);
	}
}
