package com.rentatix.rentatix4.organiser;

import android.view.View;

final class RetryClickListener implements View.OnClickListener	{

	final ChannelInfoFragment fragment;

	RetryClickListener(ChannelInfoFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		// Disabled first so that repeated taps cannot start overlapping loads.
		view.setEnabled(false);
		fragment.loadSocialInfo();
	}

}
