/*
 * Share button handler that disables the button, so repeat taps do nothing until
 * ChannelInfoFragment.onResume() enables it again, then asks the fragment for the channel's share
 * link.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;

final class ShareClickListener implements View.OnClickListener	{

	final ChannelInfoFragment fragment;

	ShareClickListener(ChannelInfoFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		view.setEnabled(false);
		fragment.loadSocialInfo();
	}

}
