/*
 * Reports the outcome of a status update on the posting screen. Progress is hidden first on every
 * path. Posted text that is not null brings a confirmation toast and closes the activity; a null
 * text or an ErrorPackage shows an error dialog; cancellation only hides progress.
 */
package com.rentatix.aurasmaplugin.social;

import android.widget.Toast;

import com.rentatix.aurasmaplugin.social.TwitterHelper.ErrorPackage;
import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.skinned.templateapp4.R;

final class TwitterPostDoneCallback extends TaskCallback<String> {
    private final TwitterPosting posting;

    TwitterPostDoneCallback(TwitterPosting posting) {
        this.posting = posting;
    }

    private void handlePostResult(String result) {
        hideProgress();
        // TwitterAsyncTask passes null here when a task finishes without a Pair, so that case is
        // shown as a posting failure, not a success.
        if (result != null) {
            Toast.makeText(this.posting, R.string.rentatix_twitter_posted_to_twitter, Toast.LENGTH_LONG).show();
            this.posting.finish();
            return;
        }
        MessageDialogFragment.newInstance(R.string.rentatix_error, R.string.rentatix_twitter_posting_to_twitter_failed, false).show(this.posting.getFragmentManager(), "tag");
    }

    private void hideProgress() {
        this.posting.hideProgress();
    }

    @Override
    public final void onCancel() {
        hideProgress();
    }

    @Override
    public final void onSuccess(String data) {
        handlePostResult(data);
    }

    @Override
    public final void onError(ErrorPackage error) {
        hideProgress();
        // The dialog text is chosen from the ErrorPackage by TwitterHelper.errorMessageId.
        MessageDialogFragment.newInstance(R.string.rentatix_error, TwitterHelper.errorMessageId(error), false).show(this.posting.getFragmentManager(), "tag");
    }
}
