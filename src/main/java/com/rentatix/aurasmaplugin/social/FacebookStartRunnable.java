/*
 * Runnable that calls FacebookPosting.requestPublishPermissions when run, so the request can be
 * scheduled instead of called directly.
 */
package com.rentatix.aurasmaplugin.social;

final class FacebookStartRunnable implements Runnable {
    private final FacebookPosting posting;

    FacebookStartRunnable(FacebookPosting posting) {
        this.posting = posting;
    }

    @Override
    public final void run() {
        posting.requestPublishPermissions();
    }
}
