/*
 * Takes one page of aura ids for the channel info fragment and posts them to the UI thread through
 * AuraIdsUpdater. It keeps the page index so the updater can tell the first page apart. On failure
 * it logs and shows the server error.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.skinned.templateapp4.R;

import java.util.List;

final class AuraIdsCallback implements ResultCallback {
	
	final ChannelInfoFragment fragment;
	final int pageIndex;

	AuraIdsCallback(final ChannelInfoFragment fragment, final int pageIndex) {
		this.fragment = fragment;
		this.pageIndex = pageIndex;
	}
	
	@Override
	@SuppressWarnings("hiding")
	public final void onResult(final Object auraIds, final Throwable error) {
		handleAuraIds((List<String>) auraIds, error);
	}

	private void handleAuraIds(final List<String> auraIds, final Throwable error) {
		// A fragment that is detached or has no view takes this path too, so error may be null
		// when it is logged.
		if (error != null || fragment.getActivity() == null || fragment.getView() == null) {
			AuraLoadCallback.logError("ChannelInfo", "getAuraIds failed:", error);
			ChannelInfoFragment.showError(fragment, R.string.rentatix_serverError);
		} else {
			fragment.getActivity().runOnUiThread(new AuraIdsUpdater(this, auraIds));
		}
	}

}
