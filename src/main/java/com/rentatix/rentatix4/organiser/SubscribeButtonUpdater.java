/*
 * Posted by SubscribedCallback once the subscription list is complete. It enables the subscribe
 * toggle, sets it to the fragment's subscribed flag and attaches the listener that starts a
 * change.
 */
package com.rentatix.rentatix4.organiser;

import android.widget.ToggleButton;

import com.rentatix.skinned.templateapp4.R;

final class SubscribeButtonUpdater implements Runnable {
	final SubscribedCallback callback;

	SubscribeButtonUpdater(SubscribedCallback callback) {
		this.callback = callback;
	}

  @Override
  public final void run(){
    if (callback.fragment.getView() != null) {
    	ToggleButton button = (ToggleButton) callback.fragment.getView().findViewById(
          R.id.channel_info_subscribe);
      button.setEnabled(true);
      button.setChecked(callback.fragment.subscribed);
      // Each run attaches a new listener that replaces any earlier one.
      button.setOnClickListener(new SubscribeClickListener(this, button));
    }
  }
}
