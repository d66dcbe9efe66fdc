/*
 * Handles a tap on the subscribe toggle by asking the fragment to change the subscription.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;
import android.widget.ToggleButton;

final class SubscribeClickListener implements View.OnClickListener {
	final SubscribeButtonUpdater parent;
	final ToggleButton button;

	SubscribeClickListener(SubscribeButtonUpdater parent,
			ToggleButton button) {
		this.parent = parent;
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		// Disabled first so that further taps do nothing while a change is pending.
		// EnableSubscribeRunnable turns the control back on.
		button.setEnabled(false);
		parent.callback.fragment.updateSubscription();
	}
}
