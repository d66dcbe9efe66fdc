/*
 * Background step that turns an authorised Twitter request token into stored access credentials.
 * It reads oauth_verifier from the callback URI and exchanges it, together with the request token,
 * through the helper's Twitter client. It then saves the token and secret and reports whether the
 * helper now counts access as configured.
 */
package com.rentatix.aurasmaplugin.social;

import android.net.Uri;
import android.util.Pair;

import com.rentatix.aurasmaplugin.social.TwitterHelper.ErrorPackage;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

final class TwitterAccessTokenTask extends TwitterAsyncTask<Boolean> {
    private final RequestToken requestToken;
    private final Uri uri;

    public TwitterAccessTokenTask(TwitterHelper helper, Uri uri, RequestToken requestToken, TaskCallback<Boolean> callback) {
        super(helper, callback);
        this.uri = uri;
        this.requestToken = requestToken;
    }

    @Override
    protected final Pair<Boolean, ErrorPackage> doInBackground(Object... params) {
        try {
            AccessToken accessToken = this.helper.getTwitter().getOAuthAccessToken(this.requestToken, this.uri.getQueryParameter("oauth_verifier"));
            this.helper.saveAccessCredentials(accessToken.getToken(), accessToken.getTokenSecret());
            // The success value comes from asking the helper again after saving, not from assuming
            // true.
            return new Pair(Boolean.valueOf(this.helper.isAccessConfigured()), null);
        } catch (Exception e) {
            // A null first slot with a non-null ErrorPackage makes TwitterAsyncTask route this
            // result to onError.
            return new Pair(null, toErrorPackage(e));
        }
    }
}
