/*
 * Completes a subscribe or unsubscribe request. On success it inverts the fragment's subscribed
 * flag, broadcasts the change, re-enables the toggle on the UI thread and asks SyncService for a
 * sync.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.SyncService;

final class SubscriptionChangeCallback implements ResultCallback {
	final ChannelInfoFragment fragment;
	final SyncService syncService;

	SubscriptionChangeCallback(ChannelInfoFragment fragment, SyncService syncService) {
		this.fragment = fragment;
		this.syncService = syncService;
	}

	@Override
	public final void onResult(Object result, Throwable error) {
		handleSubscriptionChange(error);
	}

  private void handleSubscriptionChange(Throwable error){
    if (error == null && this.fragment.getActivity() != null && this.fragment.getView() != null) {
      // The result object is ignored. The flag is only inverted, so true becomes false after a
      // successful change.
      this.fragment.subscribed = !this.fragment.subscribed;
      this.fragment.broadcastSubscriptionChange();
      this.fragment.getActivity().runOnUiThread(new EnableSubscribeRunnable(this));
      this.syncService.requestSync();
    }
    else
      AuraLoadCallback.logError("ChannelInfo", "getLikes failed:", error);
	}
}
