/*
 * On the UI thread, shows the author row and the owner's name.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;
import android.widget.TextView;

import com.rentatix.aurasmasdk.Owner;
import com.rentatix.skinned.templateapp4.R;

final class OwnerUpdater implements Runnable	{

	final OwnerCallback parent;
	final Owner owner;

	OwnerUpdater(OwnerCallback parent, Owner owner) {
		super();
		this.parent = parent;
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Skips the work when the fragment lost its view after the post.
		if (parent.fragment.getView() == null) {
			return;
		}

		// Both the row and its name view are made visible.
		parent.fragment.getView().findViewById(R.id.channel_info_author_layout).setVisibility(View.VISIBLE);

		TextView authorName = (TextView)parent.fragment.getView().findViewById(R.id.channel_info_author_name);
		authorName.setVisibility(View.VISIBLE);
		authorName.setText(owner.getName());
	}

}
