/*
 * Shows the user's subscribed channels and loads each row's details on demand. loadChannels pages
 * through SocialService.listSubscribedChannels, and FollowingSubscribedCallback calls it again
 * with the growing list until a short page ends the run and refills the adapter.
 * FollowingListAdapter reads the four maps and calls the load* methods on a miss; each callback
 * then fills a map and a view. A RentatixException from any load* method shows an error dialog
 * through showError. A tapped row opens ChannelInfoFragment, and onComplete clears likes and
 * reloads the list.
 */
package com.rentatix.rentatix4.organiser;

import static com.rentatix.rentatix4.organiser.AuraLoadCallback.getRentatixContext;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatix.rentatix4.util.OnCompleteListener;
import com.rentatix.aurasmasdk.Channel;
import com.rentatix.aurasmasdk.ChannelSubscriptionInfo;
import com.rentatix.aurasmasdk.PagingOptions;
import com.rentatix.aurasmasdk.QueryService;
import com.rentatix.aurasmasdk.SocialService;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.skinned.templateapp4.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The "Following" tab: the channels the user subscribes to; tapping one opens its channel page.
 */
public class FollowingMeTabFragment extends Fragment implements OnCompleteListener, AdapterView.OnItemClickListener {

    /**
     * Row details by channel id, written by the Following* callbacks on SDK threads.
     */
    final Map<String, Channel> channels = Collections.synchronizedMap(new HashMap<String, Channel>());
    /**
     * owners, likes and thumbnails are all keyed by channel id, not owner id.
     */
    final Map<String, String> owners = Collections.synchronizedMap(new HashMap<String, String>());
    final Map<String, Integer> likes = Collections.synchronizedMap(new HashMap<String, Integer>());
    final Map<String, Bitmap> thumbnails = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    /**
     * Created in onCreateView; it is null before that.
     */
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rentatix_following_tab, container, false);
        adapter = new FollowingListAdapter(this);
        ListView listView = (ListView) view.findViewById(R.id.rentatix_following_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Starting from an empty list makes the first request begin at offset 0.
        loadChannels(new ArrayList<ChannelSubscriptionInfo>());
        return view;
    }

    /**
     * Fetches the next page of subscribed channels, starting after the supplied results.
     */
    final void loadChannels(List<ChannelSubscriptionInfo> results) {
        try {
            // PagingOptions gets a page of 100 starting at results.size(); after two full pages
            // results holds 200 entries, so the third request starts at 200. The same list goes to
            // the callback, which appends each page to it.
            SocialService.getInstance(getRentatixContext(getActivity())).listSubscribedChannels(
                    new PagingOptions(false, false, 100, results.size()),
                    new FollowingSubscribedCallback(this, results));
        } catch (RentatixException e) {
            showError(R.string.rentatix_error_dialog);
        }
    }

    final void loadChannel(String channelId, TextView nameView, TextView ownerView) {
        try {
            QueryService.getInstance(getRentatixContext(getActivity())).getChannel(channelId, new FollowingChannelCallback(this, channelId, nameView, ownerView));
        } catch (RentatixException e) {
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * Requests the owner's name; the row's channel id is the owner view's tag.
     */
    final void loadOwnerName(String ownerId, TextView ownerView) {
        try {
            // The tag holds the channel id set by FollowingListAdapter, so the owner's name is
            // cached under that channel and not under ownerId.
            QueryService.getInstance(getRentatixContext(getActivity())).getOwner(ownerId, new FollowingOwnerCallback(this, (String) ownerView.getTag(), ownerView));
        } catch (RentatixException e) {
            showError(R.string.rentatix_error_dialog);
        }
    }

    final void loadLikes(String channelId, TextView likesView) {
        try {
            SocialService.getInstance(getRentatixContext(getActivity())).getChannelRating(channelId, new FollowingLikesCallback(this, channelId, likesView));
        } catch (RentatixException e) {
            showError(R.string.rentatix_error_dialog);
        }
    }

    final void loadThumbnail(String channelId, ImageView thumbnailView) {
        try {
            QueryService.getInstance(getRentatixContext(getActivity())).getThumbnail(channelId, new FollowingThumbnailCallback(this, channelId, thumbnailView));
        } catch (RentatixException e) {
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * Writes the like count as LikesUpdater does: "1 like", otherwise "N likes".
     */
    static void updateLikes(FollowingMeTabFragment tab, TextView likesView, int count) {
        // count 1 gives "1 " followed by rentatix_like; 0 or 2 gives "0 " or "2 " followed by
        // rentatix_likes. Locale.ENGLISH fixes how the number is written.
        likesView.setText(String.format(Locale.ENGLISH, "%d %s", count,
                count == 1 ? tab.getString(R.string.rentatix_like) : tab.getString(R.string.rentatix_likes)));
    }

    final void showError(int messageId) {
        // Callbacks can call this after the fragment is detached; with no activity the error is
        // dropped.
        if (getActivity() != null) {
            // Posted to the UI thread because SDK callbacks are among the callers.
            getActivity().runOnUiThread(new FollowingErrorDialog(this, messageId));
        }
    }

    /**
     * Opens the tapped channel's page over this tab, as AuraPreviewDialog.openChannelInfo does.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment detailFragment = new ChannelInfoFragment();
        Bundle args = new Bundle();
        args.putString("channelId", adapter.getItem(position));
        detailFragment.setArguments(args);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The channel page is added into the tab content area above this tab rather than replacing
        // it, and the back stack entry lets Back remove it.
        transaction.add(android.R.id.tabcontent, detailFragment, "detail");
        transaction.addToBackStack("name");
        transaction.commit();
    }

    /**
     * Called when the channel page closes: the subscriptions and likes may have changed, so the list reloads.
     */
    @Override
    public void onComplete() {
        // Cached like counts are dropped so rows fetch them again; channels, owners and thumbnails
        // stay cached.
        likes.clear();
        // A new empty list restarts paging at offset 0, and the final callback clears and refills
        // the adapter.
        loadChannels(new ArrayList<ChannelSubscriptionInfo>());
    }
}
