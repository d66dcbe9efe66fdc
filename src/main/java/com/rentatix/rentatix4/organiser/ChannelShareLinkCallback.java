/*
 * Takes a share link for the channel. On success it passes the link to the fragment's
 * shareChannel. On failure it shows an error dialog saying there is no link to post.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.skinned.templateapp4.R;

final class ChannelShareLinkCallback implements ResultCallback {

    final ChannelInfoFragment fragment;

    ChannelShareLinkCallback(final ChannelInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("hiding")
    public final void onResult(final Object resultLink, final Throwable error) {
        handleShareLink((String)resultLink, error);
    }

    private void handleShareLink(final String link, final Throwable error) {
        // A link that arrives after the fragment was detached has no activity to show it in.
        if (fragment.getActivity() == null) {
            return;
        }
        if (error != null) {
            // The dialog is shown through the activity's platform fragment manager, not the
            // support one.
            MessageDialogFragment.newInstance(R.string.rentatix_error, R.string.rentatix_facebook_no_link_to_post,
                    true).show(fragment.getActivity().getFragmentManager(), "tag");
        } else {
            // shareChannel runs on whatever thread delivers the result, because no runOnUiThread
            // post is made here.
            fragment.shareChannel(link);
        }
    }

}
