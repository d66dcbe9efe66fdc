/*
 * On the UI thread, shows the channel icon using the loaded bitmap.
 */
package com.rentatix.rentatix4.organiser;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.rentatix.skinned.templateapp4.R;

final class ChannelImageUpdater implements Runnable	{

	final ChannelImageCallback parent;
	final Bitmap image;

	ChannelImageUpdater(ChannelImageCallback parent, Bitmap image) {
		super();
		this.parent = parent;
		this.image = image;
	}

	@Override
	public final void run() {
		// Skips the work when the fragment lost its view after the post.
		if (parent.fragment.getView() == null) {
			return;
		}

		ImageView icon = (ImageView)parent.fragment.getView().findViewById(R.id.channel_info_icon);
		// The icon is made visible when its image arrives.
		icon.setVisibility(View.VISIBLE);
		icon.setImageBitmap(image);
	}

}
