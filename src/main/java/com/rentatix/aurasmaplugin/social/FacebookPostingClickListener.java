package com.rentatix.aurasmaplugin.social;

import android.view.View;

/**
 * Click handler that shows the progress dialog and then publishes the post, always in that order.
 */
final class FacebookPostingClickListener implements View.OnClickListener {
    private final FacebookPosting posting;

    FacebookPostingClickListener(FacebookPosting posting) {
        this.posting = posting;
    }

    @Override
    public final void onClick(View v) {
        posting.showProgress();
        posting.publishPost();
    }
}
