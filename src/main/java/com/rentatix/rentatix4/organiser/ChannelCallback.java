/*
 * Handles the channel query. On success it posts ChannelUpdater to fill the header on the UI
 * thread, then asks for the owner by the channel's owner id. On failure it logs and shows the
 * server error.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.Channel;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.skinned.templateapp4.R;

final class ChannelCallback implements ResultCallback {
	
	final ChannelInfoFragment fragment;

	ChannelCallback(final ChannelInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	@SuppressWarnings("hiding")
	public final void onResult(final Object channel, final Throwable error) {
		handleChannel((Channel) channel, error);
	}
	
	private void handleChannel(final Channel channel, final Throwable error) {
		if (error != null || fragment.getActivity() == null || fragment.getView() == null) {
			AuraLoadCallback.logError("ChannelInfo", "getChannel failed:", error);
			ChannelInfoFragment.showError(fragment, R.string.rentatix_serverError);
		} else {
			fragment.getActivity().runOnUiThread(new ChannelUpdater(this, channel));
			
			// Runs on the callback's thread right after the post, so the owner request does not
			// wait for the UI update.
			fragment.loadOwner(channel.getOwnerId());
		}
	}
    
}
