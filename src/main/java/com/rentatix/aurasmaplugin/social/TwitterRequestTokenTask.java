/*
 * First step of Twitter login. In the background it asks the helper's Twitter client for a request
 * token bound to the helper's callback URL, then wraps that token with its authentication URL in a
 * TwitterAuthRequest. Failures become an ErrorPackage through toErrorPackage.
 */
package com.rentatix.aurasmaplugin.social;

import android.util.Pair;

import com.rentatix.aurasmaplugin.social.TwitterHelper.ErrorPackage;

import twitter4j.auth.RequestToken;

final class TwitterRequestTokenTask extends TwitterAsyncTask<TwitterAuthRequest> {
    public TwitterRequestTokenTask(TwitterHelper helper, TaskCallback<TwitterAuthRequest> callback) {
        super(helper, callback);
    }

    @Override
    protected final Pair<TwitterAuthRequest, ErrorPackage> doInBackground(Object... params) {
        try {
            RequestToken requestToken = this.helper.getTwitter().getOAuthRequestToken(this.helper.callbackUrl);
            return new Pair(new TwitterAuthRequest(this.helper, requestToken.getAuthenticationURL(), requestToken), null);
        } catch (Exception e) {
            return new Pair(null, toErrorPackage(e));
        }
    }
}
