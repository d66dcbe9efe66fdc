/*
 * Wraps FacebookPosting.requestPublishPermissions in a Runnable so the permission request can be
 * posted and run later instead of being called inline.
 */
package com.rentatix.aurasmaplugin.social;

final class FacebookDeferredRunnable implements Runnable {
    private final FacebookPosting posting;

    FacebookDeferredRunnable(FacebookPosting posting) {
        this.posting = posting;
    }

    @Override
    public final void run() {
        posting.requestPublishPermissions();
    }
}
