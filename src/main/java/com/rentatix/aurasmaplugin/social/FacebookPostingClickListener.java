package com.rentatix.aurasmaplugin.social;

import android.view.View;

/**
 * Click handler that confirms the pending post and then publishes it, always in that order.
 */
final class FacebookPostingClickListener implements View.OnClickListener {
    private final FacebookPosting posting;

    FacebookPostingClickListener(FacebookPosting posting) {
        this.posting = posting;
    }

    @Override
    public final void onClick(View v) {
        posting.onConfirmed();
        posting.publishPost();
    }
}
