/*
 * Takes the channel owner that ChannelCallback requested and posts OwnerUpdater to the UI thread.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.Owner;
import com.rentatix.aurasmasdk.ResultCallback;

final class OwnerCallback implements ResultCallback {
	
	final ChannelInfoFragment fragment;

	OwnerCallback(final ChannelInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	@SuppressWarnings("hiding")
	public final void onResult(final Object owner, final Throwable error) {
		handleOwner((Owner) owner, error);
	}

	private void handleOwner(final Owner owner, final Throwable error) {
		// A failure is only logged, so the author row stays hidden and no dialog appears.
		if (error != null || fragment.getActivity() == null || fragment.getView() == null) {
			AuraLoadCallback.logError("ChannelInfo", "getOwner failed:", error);
		} else {
			fragment.getActivity().runOnUiThread(new OwnerUpdater(this, owner));
		}
	}
    
}
