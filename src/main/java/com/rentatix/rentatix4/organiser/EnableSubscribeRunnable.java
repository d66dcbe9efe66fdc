/*
 * Posted to the UI thread after a successful subscription change to turn the subscribe control
 * back on.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;

import com.rentatix.skinned.templateapp4.R;

final class EnableSubscribeRunnable implements Runnable {
	final SubscriptionChangeCallback callback;

	EnableSubscribeRunnable(SubscriptionChangeCallback callback) {
		this.callback = callback;
	}

  @Override
  public final void run(){
    // The view can be gone by the time this runs on the UI thread, so it is checked again here.
    if (callback.fragment.getView() != null) {
      final View subscribe = callback.fragment.getView().findViewById(R.id.channel_info_subscribe);
      subscribe.setEnabled(true);
    }
  }
}
