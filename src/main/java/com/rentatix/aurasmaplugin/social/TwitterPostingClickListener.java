/*
 * Forwards clicks on the tweet post control to TwitterPosting.onPostClicked, leaving what happens
 * next to the activity.
 */
package com.rentatix.aurasmaplugin.social;

import android.view.View;

final class TwitterPostingClickListener implements View.OnClickListener {
    private final TwitterPosting posting;

    TwitterPostingClickListener(TwitterPosting posting) {
        this.posting = posting;
    }

    @Override
    public final void onClick(View v) {
        this.posting.onPostClicked();
    }
}
