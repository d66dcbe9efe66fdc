/*
 * Shows a progress dialog fragment with the given title and message string ids on the posting
 * screen. It stores the fragment in the activity's progressIndicator field, so the activity holds
 * a reference to the dialog now on screen.
 */
package com.rentatix.aurasmaplugin.social;

import com.rentatix.aurasmaplugin.util.ProgressDialogFragment;

final class TwitterProgressRunnable implements Runnable {
    final int messageId;
    final TwitterPosting posting;
    final int titleId;

    TwitterProgressRunnable(TwitterPosting posting, int titleId, int messageId) {
        this.posting = posting;
        this.titleId = titleId;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        this.posting.progressIndicator = ProgressDialogFragment.newInstance(this.titleId, this.messageId);
        this.posting.progressIndicator.show(this.posting.getFragmentManager(), "tag");
    }
}
