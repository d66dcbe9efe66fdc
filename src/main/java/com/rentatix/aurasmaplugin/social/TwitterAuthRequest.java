/*
 * Immutable result of the request-token step. It holds the authentication URL to load and the
 * request token that the access-token exchange needs later.
 */
package com.rentatix.aurasmaplugin.social;

import twitter4j.auth.RequestToken;

public final class TwitterAuthRequest {
    public final String authUrl;
    final TwitterHelper helper;
    public final RequestToken requestToken;

    public TwitterAuthRequest(TwitterHelper helper, String authUrl, RequestToken requestToken) {
        this.helper = helper;
        this.authUrl = authUrl;
        this.requestToken = requestToken;
    }
}
