/*
 * Keeps five strings in the "RentatixTwitter" preferences: the app's consumer key, consumer secret
 * and callback URL, plus the user's access token and secret. They are read once at construction
 * and cached in fields. Saves update the fields first, then the file, so a helper built earlier
 * keeps stale values until rebuilt. getTwitter builds a twitter4j client from whatever is set. The
 * static helpers post a tweet with a photo and map an ErrorPackage to the message shown.
 * ErrorPackage carries a failure across a Parcel.
 */
package com.rentatix.aurasmaplugin.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.skinned.templateapp4.R;

import java.io.File;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/** The app's Twitter keys and the user's access token, kept in preferences, and the Twitter client built from them. */
public final class TwitterHelper {

    static final Logger log = new Logger("TwitterHelper");

    /**
     * Each field below mirrors the preference key of the same name.
     */
    private final SharedPreferences prefs;
    private String consumerKey;
    private String consumerSecret;
    String callbackUrl;
    private String accessToken;
    private String accessTokenSecret;

    public TwitterHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("RentatixTwitter", Context.MODE_PRIVATE);
        consumerKey = prefs.getString("consumerKey", null);
        consumerSecret = prefs.getString("consumerSecret", null);
        callbackUrl = prefs.getString("callbackUrl", null);
        accessToken = prefs.getString("accessToken", null);
        // Every value is null until saved, which is what isConsumerConfigured and
        // isAccessConfigured test.
        accessTokenSecret = prefs.getString("accessTokenSecret", null);
    }

    public void saveConsumerCredentials(String consumerKey, String consumerSecret, String callbackUrl) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = callbackUrl;
        // The fields change first, so this instance sees the new keys at once while apply writes
        // the file in the background.
        prefs.edit().putString("consumerKey", consumerKey).putString("consumerSecret", consumerSecret)
                .putString("callbackUrl", callbackUrl).apply();
    }

    public void saveAccessCredentials(String accessToken, String accessTokenSecret) {
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        prefs.edit().putString("accessToken", accessToken).putString("accessTokenSecret", accessTokenSecret).apply();
    }

    public void clearAccessCredentials() {
        // Putting null removes both keys, so isAccessConfigured turns false and the next post asks
        // the user to log in again.
        saveAccessCredentials(null, null);
    }

    public boolean isConsumerConfigured() {
        // Both halves are needed; a key without its secret counts as unconfigured.
        return consumerKey != null && consumerSecret != null;
    }

    boolean isAccessConfigured() {
        return accessToken != null && accessTokenSecret != null;
    }

    String getCallbackUrl() {
        return callbackUrl;
    }

    /** A client with the app's keys, and with the user's token once saved (twitter4j gives no request token when one is set). */
    Twitter getTwitter() {
        ConfigurationBuilder builder = new ConfigurationBuilder()
                .setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(consumerSecret);
        if (isAccessConfigured()) {
            builder.setOAuthAccessToken(accessToken).setOAuthAccessTokenSecret(accessTokenSecret);
        }
        return new TwitterFactory(builder.build()).getInstance();
    }

    /** Uploads the photo, then tweets the text with it attached. */
    static Status updateStatusWithMedia(File photo, String text, Twitter twitter) throws TwitterException {
        StatusUpdate update = new StatusUpdate(text);
        // Two network calls: the upload returns a media id, which is attached before the tweet is
        // sent; if the upload throws, nothing is tweeted.
        update.setMediaIds(twitter.uploadMedia(photo).getMediaId());
        return twitter.updateStatus(update);
    }

    /** The message shown to the user for a failed Twitter call. */
    static int errorMessageId(ErrorPackage error) {
        // Example: TOO_LONG gives rentatix_twitter_too_long; OTHER, and any type not listed, falls
        // to the general message.
        switch (error.type) {
            case RE_LOGIN:
                return R.string.rentatix_twitter_relogin;
            case TWITTER_DOWN:
                return R.string.rentatix_twitter_down;
            case TOO_MANY_POSTS:
                return R.string.rentatix_twitter_too_many_posts;
            case TOO_LONG:
                return R.string.rentatix_twitter_too_long;
            case DUPLICATE:
                return R.string.rentatix_twitter_duplicate;
            case NETWORK_ERROR:
                return R.string.rentatix_twitter_network_error;
            default:
                return R.string.rentatix_twitter_general;
        }
    }

    /**
     * OTHER is the catch-all that errorMessageId maps to the general message.
     */
    public enum ErrorType {
        OTHER, RE_LOGIN, TWITTER_DOWN, TOO_MANY_POSTS, TOO_LONG, DUPLICATE, NETWORK_ERROR
    }

    /** A failed Twitter call: its kind and Twitter's own message, if any. */
    public static final class ErrorPackage implements Parcelable {
        /**
         * ErrorPackageCreator must read back exactly what writeToParcel writes, in the same order.
         */
        public static final Parcelable.Creator CREATOR = new ErrorPackageCreator();

        final ErrorType type;
        final String message;

        ErrorPackage(ErrorType type, String message) {
            this.type = type;
            this.message = message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Example: type DUPLICATE with message "x" writes the enum, then 1, then "x"; a null
            // message writes the enum, then 0 only.
            dest.writeSerializable(type);
            // 0 stands for a null message, with no string after it.
            if (message == null) {
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
                dest.writeString(message);
            }
        }
    }
}
