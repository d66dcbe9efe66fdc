/*
 * Receives the completed Facebook post request and moves its handling onto the posting activity's
 * UI thread, where FacebookResponseRunnable dismisses the progress dialog and reports the result.
 */
package com.rentatix.aurasmaplugin.social;

import android.app.ProgressDialog;

import com.facebook.Request;
import com.facebook.Response;

final class FacebookRequestCallback implements Request.Callback {
    /**
     * These fields are package-visible so that the response runnable can reach the activity and
     * the dialog that this callback carries.
     */
    final FacebookPosting posting;
    final ProgressDialog dialog;

    FacebookRequestCallback(FacebookPosting posting, ProgressDialog dialog) {
        this.posting = posting;
        this.dialog = dialog;
    }

    @Override
    public final void onCompleted(Response response) {
        posting.runOnUiThread(new FacebookResponseRunnable(this, response));
    }
}
