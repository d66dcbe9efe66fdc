package com.rentatix.aurasmaplugin.social;

/** The host app's Twitter application keys, and optionally a user's access token to use or to forget. */
public final class TwitterSettings {
    public final String consumerKey;
    public final String consumerSecret;
    public final String callbackUrl;
    private String accessToken;
    private String accessTokenSecret;
    private boolean clearAccessCredentials;

    public TwitterSettings(String consumerKey, String consumerSecret, String callbackUrl) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = callbackUrl;
    }

    public void setAccessCredentials(String accessToken, String accessTokenSecret) {
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
    }

    /** When set, the user's saved access token is removed, so the next post asks them to log in. */
    public void setClearAccessCredentials(boolean clearAccessCredentials) {
        this.clearAccessCredentials = clearAccessCredentials;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    public boolean shouldClearAccessCredentials() {
        return clearAccessCredentials;
    }
}
