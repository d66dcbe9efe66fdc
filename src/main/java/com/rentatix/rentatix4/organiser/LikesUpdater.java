/*
 * On the UI thread, shows the like count and sets the state of the like toggle.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rentatix.aurasmasdk.LikeInfo;
import com.rentatix.skinned.templateapp4.R;

import java.util.Locale;

final class LikesUpdater implements Runnable	{

	final LikesCallback parent;
	final LikeInfo likeInfo;

	LikesUpdater(LikesCallback parent, LikeInfo likeInfo) {
		super();
		this.parent = parent;
		this.likeInfo = likeInfo;
	}

	@Override
	public final void run() {
		if (parent.fragment.getView() == null) {
			return;
		}

        // Example: a count of 1 gives "1 " followed by the rentatix_like string, and any other
        // count, including 0, uses rentatix_likes. Locale.ENGLISH keeps the digits ASCII.
        String likes = String.format(Locale.ENGLISH, "%d %s", likeInfo.getCount(), 
            likeInfo.getCount() == 1 ? parent.fragment.getString(R.string.rentatix_like) : parent.fragment.getString(R.string.rentatix_likes));
        
        TextView likesTV = (TextView)parent.fragment.getView().findViewById(R.id.rentatix_channel_info_likes_tv);
        likesTV.setVisibility(View.VISIBLE);
        likesTV.setText(likes);

        ToggleButton likeButton = (ToggleButton)parent.fragment.getView().findViewById(R.id.channel_info_like);
        // When isByUser is true the toggle is checked and disabled, so the user cannot like again
        // from here. Otherwise it is unchecked, enabled and wired to LikeClickListener.
        likeButton.setEnabled(!likeInfo.isByUser());
        likeButton.setChecked(likeInfo.isByUser());
        if (!likeInfo.isByUser()) {
            // Each refresh sets a new listener, replacing the old one. After a like succeeds,
            // LikeChannelCallback reloads the likes, and this runs again with isByUser true.
            parent.fragment.getView().findViewById(R.id.channel_info_like).setOnClickListener(new LikeClickListener(this));
        }
	}
}
