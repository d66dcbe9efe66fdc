/*
 * Starts an intent from the fragment, so the launch can be posted as a Runnable, for example to
 * the UI thread.
 */
package com.rentatix.rentatix4.organiser;

import android.content.Intent;

final class StartActivityRunnable implements Runnable	{

	final ChannelInfoFragment fragment;
	final Intent intent;

	StartActivityRunnable(ChannelInfoFragment fragment, Intent intent) {
		super();
		this.fragment = fragment;
		this.intent = intent;
	}

	@Override
	public final void run() {
		// Throws if the fragment is no longer attached to an activity.
		fragment.startActivity(intent);
	}

}
