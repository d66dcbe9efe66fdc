/*
 * Handles the end of a Boolean-result Twitter task for the posting screen. It hides progress on
 * every path, then either posts the stored tweet text through the activity or shows an error
 * dialog.
 */
package com.rentatix.aurasmaplugin.social;

import com.rentatix.aurasmaplugin.social.TwitterHelper.ErrorPackage;
import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.skinned.templateapp4.R;

final class TwitterPostCallback extends TaskCallback<Boolean> {
    private final TwitterHelper helper;
    private final String message;
    private final TwitterPosting posting;

    TwitterPostCallback(TwitterPosting posting, TwitterHelper helper, String message) {
        this.posting = posting;
        this.helper = helper;
        this.message = message;
    }

    private void postTweet() {
        hideProgress();
        // The Boolean result is ignored and readiness is read from the helper. Success data of
        // null or false still posts if access is configured, and true still fails here if it is
        // not.
        if (this.helper.isAccessConfigured()) {
            this.posting.postStatus(this.helper, this.message);
            return;
        }
        MessageDialogFragment.newInstance(R.string.rentatix_error, R.string.rentatix_twitter_general, false).show(this.posting.getFragmentManager(), "tag");
    }

    private void hideProgress() {
        this.posting.hideProgress();
    }

    @Override
    public final void onCancel() {
        hideProgress();
    }

    @Override
    public final void onSuccess(Boolean data) {
        postTweet();
    }

    @Override
    public final void onError(ErrorPackage error) {
        hideProgress();
        // The dialog text is chosen from the ErrorPackage by TwitterHelper.errorMessageId.
        MessageDialogFragment.newInstance(R.string.rentatix_error, TwitterHelper.errorMessageId(error), false).show(this.posting.getFragmentManager(), "tag");
    }
}
