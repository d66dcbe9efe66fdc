/*
 * Receives the outcome of a Facebook share dialog for the posting screen. Errors are written to
 * the FacebookPosting log with the exception's text, and completion triggers no action.
 */
package com.rentatix.aurasmaplugin.social;

import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

final class FacebookDialogCallback implements FacebookDialog.Callback {
    private final FacebookPosting posting;

    FacebookDialogCallback(FacebookPosting posting) {
        this.posting = posting;
    }

    @Override
    public final void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
        FacebookPosting.log.error("Error: " + error.toString());
    }

    @Override
    public final void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
    }
}
