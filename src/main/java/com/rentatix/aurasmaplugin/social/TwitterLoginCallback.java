/*
 * Handles the outcome of the Twitter request-token task for the posting screen. Every path first
 * hides the progress indicator. A TwitterAuthRequest is packed into an intent for
 * RentatixWebActivity, which TwitterAuthActivityRunnable starts on the UI thread. A null request
 * or an ErrorPackage ends in an error dialog.
 */
package com.rentatix.aurasmaplugin.social;

import android.content.Intent;

import com.rentatix.aurasmaplugin.social.TwitterHelper.ErrorPackage;
import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.aurasmaplugin.web.RentatixWebActivity;
import com.rentatix.aurasmaplugin.web.RentatixWebActivity.WebLoadSource;
import com.rentatix.skinned.templateapp4.R;

final class TwitterLoginCallback extends TaskCallback<TwitterAuthRequest> {
    private final TwitterHelper helper;
    /**
     * The tweet text, forwarded unchanged to the web activity as the twitterMessage extra.
     */
    private final String message;
    /**
     * Package-visible so that TwitterAuthActivityRunnable can start the activity from this screen.
     */
    final TwitterPosting posting;

    TwitterLoginCallback(TwitterPosting posting, TwitterHelper helper, String message) {
        this.posting = posting;
        this.helper = helper;
        this.message = message;
    }

    private void handleAuthRequest(TwitterAuthRequest authRequest) {
        hideProgress();
        // A null request is reported as a failed login instead of opening the web view.
        if (authRequest == null) {
            MessageDialogFragment.newInstance(R.string.rentatix_error, R.string.rentatix_twitter_login_to_twitter_failed, false).show(this.posting.getFragmentManager(), "tag");
            return;
        }
        Intent intent = new Intent(this.posting, RentatixWebActivity.class);
        // The web activity receives the callback URL, the request token, the tweet text and the
        // auth URL to load, each under its own extra key.
        intent.putExtra("twitterCallbackUrl", this.helper.getCallbackUrl());
        intent.putExtra("twitterResponseToken", authRequest.requestToken);
        intent.putExtra("twitterMessage", this.message);
        intent.putExtra("webUrl", authRequest.authUrl);
        intent.putExtra("webLoadSource", WebLoadSource.Other);
        this.posting.runOnUiThread(new TwitterAuthActivityRunnable(this, intent));
    }

    private void hideProgress() {
        this.posting.hideProgress();
    }

    @Override
    public final void onCancel() {
        hideProgress();
    }

    @Override
    public final void onSuccess(TwitterAuthRequest data) {
        handleAuthRequest(data);
    }

    @Override
    public final void onError(ErrorPackage error) {
        hideProgress();
        // The dialog text is chosen from the ErrorPackage by TwitterHelper.errorMessageId.
        MessageDialogFragment.newInstance(R.string.rentatix_error, TwitterHelper.errorMessageId(error), false).show(this.posting.getFragmentManager(), "tag");
    }
}
