/*
 * Starts every load for the channel info page: the channel, its icon, the likes, the subscriptions
 * from an empty list, and related auras from page 0.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.ChannelSubscriptionInfo;

import java.util.ArrayList;

final class RefreshRunnable implements Runnable	{

	final ChannelInfoFragment fragment;

	RefreshRunnable(ChannelInfoFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// A detached fragment has nowhere to put the results, so nothing starts.
		if (fragment.getActivity() == null || fragment.getActivity().getApplicationContext() == null) return;

		fragment.loadChannel();
		fragment.loadChannelImage();
		fragment.loadLikes();
		ChannelInfoFragment.refreshSubscriptions(fragment, new ArrayList<ChannelSubscriptionInfo>(0));
        ChannelInfoFragment.loadRelatedAuras(fragment, 0);
	}
}
