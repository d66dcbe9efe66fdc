/*
 * Handles a finished Facebook post on the UI thread. It first dismisses the progress dialog. On
 * success it confirms with a toast and closes the posting activity; on failure it logs the error
 * and shows an error dialog, leaving the activity open.
 */
package com.rentatix.aurasmaplugin.social;

import android.widget.Toast;

import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.skinned.templateapp4.R;
import com.facebook.Response;

final class FacebookResponseRunnable implements Runnable {
    private final FacebookRequestCallback requestCallback;
    private final Response response;

    FacebookResponseRunnable(FacebookRequestCallback requestCallback, Response response) {
        this.requestCallback = requestCallback;
        this.response = response;
    }

    @Override
    public final void run() {
        // The dialog is dismissed before branching so that the spinner goes away on both success
        // and failure.
        requestCallback.dialog.dismiss();
        // A Response with no error object counts as a successful post.
        if (response.getError() == null) {
            Toast.makeText(requestCallback.posting, R.string.rentatix_facebook_posted_to_facebook, Toast.LENGTH_LONG).show();
            requestCallback.posting.finish();
        } else {
            FacebookPosting.log.error("Facebook posting failed: " + response.getError().getErrorMessage(),
                    response.getError().getException(), new Object[0]);
            MessageDialogFragment.newInstance(R.string.rentatix_error, R.string.rentatix_facebook_posting_to_facebook_failed, false)
                    .show(requestCallback.posting.getFragmentManager(), "tag");
        }
    }
}
