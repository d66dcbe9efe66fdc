package com.rentatix.rentatix4.organiser;

import static com.rentatix.rentatix4.organiser.AuraLoadCallback.getRentatixContext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatix.rentatix4.util.OnCompleteListener;
import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.ChannelSubscriptionInfo;
import com.rentatix.aurasmasdk.PagingOptions;
import com.rentatix.aurasmasdk.QueryService;
import com.rentatix.aurasmasdk.SocialService;
import com.rentatix.aurasmasdk.Social;
import com.rentatix.aurasmasdk.SyncService;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.skinned.templateapp4.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one channel's details and a grid of its related auras, with subscribe and share actions.
 * SDK requests answer on callbacks, which post their UI work back with runOnUiThread.
 */
public final class ChannelInfoFragment extends Fragment implements OnCompleteListener {

    /**************** Properties ****************/

    /**
     * ID of the channel that is being queried.
     */
    private String channelId;

    /**
     * Set while a preview opened by showAuraPreview() is showing; cleared in onResume() and onComplete().
     */
    private boolean previewOpen;

    /**
     * Whether the user is subscribed to the current channel. Decides the direction of updateSubscription()
     * and the extra sent by broadcastSubscriptionChange().
     */
    boolean subscribed;

    /**
     * Set when a page shorter than 12 ids arrives: every related aura is loaded, so no further page is requested.
     */
    boolean allAurasLoaded;

    /**
     * This map is to cache the imageSet(thumbnails) of the related auras of this channel.<auraID, Bitmap>
     */
    Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

    /**
     * This map is to cache the related aura objects of this channel. <auraID, aura>
     */
    Map<String, Aura> auras = new HashMap<String, Aura>();

    /**
     * This is the channel title.
     */
    CharSequence title;

    /**
     * This is the adapter used to help inflate the contents for the related auras.
     */
    ArrayAdapter<String> adapter;

    // Static entry points for the callbacks and runnables in this package.
    static void showError(ChannelInfoFragment fragment, int errorMessageId) {
        fragment.showError(errorMessageId);
    }

    static void refreshSubscriptions(ChannelInfoFragment fragment, List<ChannelSubscriptionInfo> results) {
        fragment.refreshSubscriptions(results);
    }

    static void loadRelatedAuras(ChannelInfoFragment fragment, int startIndex) {
        fragment.loadRelatedAuras(startIndex);
    }

    /*************************************************************************
     ******* Some UI Related Method Overrides provided by Activity *******
     *************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rentatix_channel_info_tab, container, false);
        // The channel id must arrive in the arguments under "channelId". Without it nothing is
        // loaded and only an error dialog is shown.
        if (getArguments() == null || getArguments().getString("channelId") == null || getActivity() == null) {
            MessageDialogFragment.newInstance(R.string.rentatix_error, R.string.rentatix_error_dialog, true)
                    .show(getActivity().getFragmentManager(), "tag");
        } else {
            channelId = getArguments().getString("channelId");

            // to get the gridView for the related Auras of this channel
            GridView gridView = (GridView) view.findViewById(R.id.rentatix_aurasGridView);
            adapter = new AuraGridAdapter(this, this.getActivity(), R.layout.rentatix_explore_grid_item);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(3);

            // if the share button is clicked
            view.findViewById(R.id.channel_info_share).setOnClickListener(new ShareClickListener(this));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs on a new thread, once getView() is set: a channel cached in the
        // database answers at once, and its callback reads getView(). The SDK callbacks then post
        // their view updates back to the UI thread.
        if (channelId != null) {
            new Thread(new RefreshRunnable(this)).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment clears the guard, so showAuraPreview() can post again.
        previewOpen = false;

        if (title != null)
            getActivity().setTitle(title);

        // The share button is re-enabled on every resume. Both the view and the button are checked
        // for null before use.
        if (getView() != null && getView().findViewById(R.id.channel_info_share) != null)
            getView().findViewById(R.id.channel_info_share).setEnabled(true);
    }

    /**************************************************************************
     ************************* show & loading methods *************************
     **************************************************************************/
    synchronized void showAuraPreview(String auraId) {
        // The synchronized method and the flag let only the first of several calls post a preview.
        // Later calls are dropped until onResume() or onComplete() clears the flag.
        if (!previewOpen) {
            previewOpen = true;
            getActivity().runOnUiThread(new AuraPreviewRunnable(this, auraId));
        }
    }

    /**
     * Calls getChannel() to get the channel details, calls the rentatix API getChannel().
     */
    final void loadChannel() {
        try {
            QueryService.getInstance(getRentatixContext(getActivity())).getChannel(channelId, new ChannelCallback(this));
        } catch (RentatixException e) {
            Log.e("miniRentatix", "Failed to get QueryService, errorType: " + e.getErrorType(), e);
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * Calls getOwner() for the supplied owner id.
     */
    void loadOwner(String ownerId) {
        try {
            QueryService.getInstance(getRentatixContext(getActivity())).getOwner(ownerId, new OwnerCallback(this));
        } catch (RentatixException e) {
            Log.e("miniRentatix", "Failed to get QueryService, errorType: " + e.getErrorType(), e);
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * getThumbnail method
     */
    final void loadChannelImage() {
        try {
            // This passes the channel id to getThumbnail, whereas loadThumbnail() passes an aura
            // id.
            QueryService.getInstance(getRentatixContext(getActivity())).getThumbnail(channelId, new ChannelImageCallback(this));
        } catch (RentatixException e) {
            showError(R.string.rentatix_error_dialog);
        }
    }

    final void loadLikes() {
        try {
            // Requests the channel rating, and LikesCallback receives the result.
            SocialService.getInstance(getRentatixContext(getActivity())).getChannelRating(channelId, new LikesCallback(this));
        } catch (RentatixException e) {
            showError(R.string.rentatix_error_dialog);
        }
    }

    final void likeChannel() {
        try {
            SocialService.getInstance(getRentatixContext(getActivity())).likeChannel(channelId, new LikeChannelCallback(this));
        } catch (RentatixException e) {
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * Fetches the next page of subscribed channels, starting after the supplied results.
     */
    void refreshSubscriptions(List<ChannelSubscriptionInfo> results) {
        try {
            // Pages hold up to 100 entries and start at the number already collected. For example,
            // after 100 results the next request starts at offset 100. SubscribedCallback receives
            // the same list.
            SocialService.getInstance(getRentatixContext(getActivity())).listSubscribedChannels(
                    new PagingOptions(false, false, 100, results.size()),
                    new SubscribedCallback(this, results));
        } catch (RentatixException e) {
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * Checks the supplied list to see if the current channel is in it.
     *
     * @param list List of channels.
     * @return True if this channel is in the list.
     */
    boolean isSubscribed(List<ChannelSubscriptionInfo> list) {
        // channelId must be set here. An empty list means not subscribed.
        for (ChannelSubscriptionInfo subscriptionInfo : list) {
            if (channelId.equals(subscriptionInfo.getChannelId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subscribes or Unsubscribes from a channel depending on current state;
     */
    final void updateSubscription() {
        try {
            // One context serves both services.
            RentatixContext ctx = getRentatixContext(getActivity());
            SocialService socialService = SocialService.getInstance(ctx);
            SyncService syncService = SyncService.getInstance(ctx);
            List<String> ids = Arrays.asList(channelId);

            // Exactly one list is non-null. When subscribed, this call unsubscribes; otherwise it
            // subscribes. The subscribed flag itself is not changed here.
            socialService.verifyIds(
                subscribed ? null : ids,    // To subscribe
                subscribed ? ids : null,    // To unsubscribe
                new SubscriptionChangeCallback(this, syncService));
        } catch (RentatixException e) {
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * Sends details of the subscription state change to the activity that started us.
     * This can be used to reload the underlying data that is affected by this
     * change.
     */
    final void broadcastSubscriptionChange() {
        // The extra name gives the direction: with subscribed true the channel is reported as
        // newly subscribed. So the flag must already hold the new state when this is called.
        Intent intent = new Intent("subscriptionChanged");
        if (subscribed)
            intent.putExtra("newSubscription", channelId);
        else
            intent.putExtra("newUnsubscription", channelId);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    /**
     * This method will call QueryService's getAura() method to load the aura into the given view
     * @param titleView
     */
    void loadAuraName(String auraID, TextView titleView) {
        try {
            QueryService.getInstance(getRentatixContext(getActivity())).getAura(auraID, new AuraCallback(this, auraID, titleView));
        } catch (RentatixException e) {
            Log.e("miniRentatix", "Failed to get QueryService, errorType: " + e.getErrorType(), e);
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * This method will call QueryService's getThumbnail() method passing in the aura id, to get a thumbnail image for this aura
     * @param iconView
     */
    void loadThumbnail(String id, ImageView iconView) {
        try {
            // The aura id and the target view are handed to the callback along with the request.
            QueryService.getInstance(getRentatixContext(getActivity())).getThumbnail(id, new AuraThumbnailCallback(this, id, iconView));
        } catch (RentatixException e) {
            Log.e("miniRentatix", "Failed to get searchService, errorType: " + e.getErrorType(), e);
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * This method will call Social's fetchAurasByChannel() method to get a page of aura IDs
     *
     * @param startIndex Index of the first aura to fetch.
     */
    void loadRelatedAuras(int startIndex) {
        try {
            // Pages hold 12 auras starting at startIndex. For example, the third page starts at
            // 24. The callback receives startIndex as well.
            PagingOptions paging = new PagingOptions(true, true, 12, startIndex);
            Social.getInstance(getRentatixContext(getActivity())).fetchAurasByChannel(channelId, paging, new AuraIdsCallback(this, startIndex));
        } catch (RentatixException e) {
            Log.e("miniRentatix", "Failed to get relationService, errorType: " + e.getErrorType(), e);
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * Requests the share link of this channel for the share feature.
     */
    final void loadSocialInfo() {
        try {
            SocialService.getInstance(getRentatixContext(getActivity())).shareChannelLink(channelId, new ChannelShareLinkCallback(this));
        } catch (RentatixException e) {
            Log.e("miniRentatix", "Failed to get socialService, errorType: " + e.getErrorType(), e);
            showError(R.string.rentatix_error_dialog);
        }
    }

    /**
     * This method will generate the share intent based on the share link passed in.
     *
     * @param shareLink The channel's share link.
     */
    final void shareChannel(String shareLink) {
        // The share text and the URL are joined with a single space.
        String mailMessage = getString(R.string.rentatix_share_text) + " " + shareLink;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, mailMessage);
        Intent shareIntent = Intent.createChooser(emailIntent, getString(R.string.rentatix_share_dialog_header));
        // Starting the chooser is posted to the UI thread, so this method can be called from an
        // SDK callback thread.
        getActivity().runOnUiThread(new StartActivityRunnable(this, shareIntent));
    }

    /**
     * Displays an error message to the user if the fragment is still
     * attached and has a view.
     *
     * @param errorMessageId The error message to show.
     */
    private void showError(int errorMessageId) {
        // With no activity or view, for example during teardown, the error is dropped and nothing
        // is shown.
        if (getActivity() != null && getView() != null)
            getActivity().runOnUiThread(new ErrorDialogRunnable(this, errorMessageId));
    }

    @Override
    public void onComplete() {
        // Clears the guard set by showAuraPreview(), letting the next preview through.
        previewOpen = false;
    }

}
