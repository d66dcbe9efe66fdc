/*
 * Posts a tweet in the background through the helper's Twitter client. It returns the text of the
 * created status as the String result that the TaskCallback receives.
 */
package com.rentatix.aurasmaplugin.social;

import android.util.Pair;

import com.rentatix.aurasmaplugin.social.TwitterHelper.ErrorPackage;

import java.io.File;

import twitter4j.Status;

final class TwitterStatusUpdateTask extends TwitterAsyncTask<String> {
    private final File photo;
    private final String text;

    public TwitterStatusUpdateTask(TwitterHelper helper, String text, File photo, TaskCallback<String> callback) {
        super(helper, callback);
        this.text = text;
        this.photo = photo;
    }

    @Override
    protected final Pair<String, ErrorPackage> doInBackground(Object... params) {
        try {
            twitter4j.Status response;
            // With a photo, the helper's media upload path is used; a null photo sends a text-only
            // update.
            if (this.photo != null) {
                response = TwitterHelper.updateStatusWithMedia(this.photo, this.text, this.helper.getTwitter());
            } else {
                response = this.helper.getTwitter().updateStatus(this.text);
            }
            return new Pair(response.getText(), null);
        } catch (Exception e) {
            // Any exception, including one thrown during the media upload, becomes an ErrorPackage
            // and is reported through onError.
            return new Pair(null, toErrorPackage(e));
        }
    }
}
