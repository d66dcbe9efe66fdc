/*
 * On the UI thread, fills in the channel description and hides the loading placeholder. It stores
 * the channel name on the fragment and sets it as the activity title.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;
import android.widget.TextView;

import com.rentatix.aurasmasdk.Channel;
import com.rentatix.skinned.templateapp4.R;

final class ChannelUpdater implements Runnable	{

	final ChannelCallback parent;
	final Channel channel;

	ChannelUpdater(ChannelCallback parent, Channel channel) {
		super();
		this.parent = parent;
		this.channel = channel;
	}

	@Override
	public final void run() {
		if (parent.fragment.getView() == null) {
			return;
		}

		((TextView)(parent.fragment.getView().findViewById(R.id.channel_info_description_tv))).setText(channel.getDescription());
		// A null description hides the whole description row instead of showing empty text.
		parent.fragment.getView().findViewById(R.id.channel_info_description_linear).setVisibility(channel.getDescription() == null ? View.GONE : View.VISIBLE);
		parent.fragment.getView().findViewById(R.id.channel_info_loading_placeholder).setVisibility(View.GONE);

		// The title is kept on the fragment as well. OrganiserTabActivity.setTitle writes it into
		// the custom title bar.
		parent.fragment.title = channel.getName();
        parent.fragment.getActivity().setTitle(channel.getName());
	}

}
