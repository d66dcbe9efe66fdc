/*
 * Fills each Following row from four FollowingMeTabFragment maps keyed by channel id: channel,
 * owner name, like count and thumbnail. Each miss starts a fetch through the fragment, and the
 * callback later fills the map and the passed view. The owner name is looked up only when the
 * channel is already cached, because the owner id comes from the channel.
 */
package com.rentatix.rentatix4.organiser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatix.aurasmasdk.Channel;
import com.rentatix.skinned.templateapp4.R;

/**
 * Rows of channel ids for FollowingMeTabFragment; details come from its caches or are fetched.
 */
final class FollowingListAdapter extends ArrayAdapter<String> {
    final FollowingMeTabFragment tab;

    FollowingListAdapter(FollowingMeTabFragment tab) {
        super(tab.getActivity(), R.layout.rentatix_following_item);
        this.tab = tab;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View row = view == null
                ? LayoutInflater.from(tab.getActivity()).inflate(R.layout.rentatix_following_item, viewGroup, false)
                : view;
        String channelId = getItem(i);
        TextView name = (TextView) row.findViewById(R.id.rentatix_following_item_name);
        TextView owner = (TextView) row.findViewById(R.id.rentatix_following_item_owner);
        // loadOwnerName reads the row's channel id from here.
        owner.setTag(channelId);
        Channel channel = tab.channels.get(channelId);
        // Without a cached channel, loadChannel receives both the name and owner views.
        if (channel == null) {
            tab.loadChannel(channelId, name, owner);
        } else {
            name.setText(channel.getName());
            // owners is keyed by channel id, so two channels with the same owner are cached
            // separately.
            if (tab.owners.containsKey(channelId)) {
                owner.setText(tab.owners.get(channelId));
            } else {
                // loadOwnerName reads the channel id for caching from the owner view's tag set
                // above.
                tab.loadOwnerName(channel.getOwnerId(), owner);
            }
        }
        TextView likesView = (TextView) row.findViewById(R.id.rentatix_following_item_likes);
        if (tab.likes.containsKey(channelId)) {
            // The cached count goes through updateLikes, which chooses the singular or plural
            // word.
            FollowingMeTabFragment.updateLikes(tab, likesView, tab.likes.get(channelId));
        } else {
            tab.loadLikes(channelId, likesView);
        }
        ImageView image = (ImageView) row.findViewById(R.id.rentatix_following_item_image);
        // Thumbnails are cached by channel id and fetched through the fragment on a miss.
        if (tab.thumbnails.containsKey(channelId)) {
            image.setImageBitmap(tab.thumbnails.get(channelId));
        } else {
            tab.loadThumbnail(channelId, image);
        }
        return row;
    }
}
