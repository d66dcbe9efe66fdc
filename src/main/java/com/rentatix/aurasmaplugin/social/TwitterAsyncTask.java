/*
 * Base for the Twitter background tasks. Subclasses do their network work in doInBackground and
 * return a Pair of result and ErrorPackage, and this class turns that Pair into one TaskCallback
 * call on the UI thread. A non-null ErrorPackage leads to onError, otherwise onSuccess gets the
 * result, and cancellation leads to onCancel. toErrorPackage gives every subclass one shared way
 * to convert a caught exception.
 */
package com.rentatix.aurasmaplugin.social;

import android.os.AsyncTask;
import android.util.Pair;

import com.rentatix.aurasmaplugin.social.TwitterHelper.ErrorPackage;
import com.rentatix.aurasmaplugin.social.TwitterHelper.ErrorType;

import twitter4j.TwitterException;

abstract class TwitterAsyncTask<TYPE> extends AsyncTask<Object, Void, Pair<TYPE, ErrorPackage>> {
    private final TaskCallback<TYPE> callback;
    /**
     * Package-visible so that subclasses can reach the helper's Twitter client.
     */
    final TwitterHelper helper;

    public TwitterAsyncTask(TwitterHelper helper, TaskCallback<TYPE> callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    protected void onCancelled(Pair<TYPE, ErrorPackage> result) {
        notifyCancel(result);
    }

    @Override
    protected void onPostExecute(Pair<TYPE, ErrorPackage> result) {
        notifyResult(result);
    }

    private void notifyCancel(Pair<TYPE, ErrorPackage> result) {
        this.callback.onCancel();
    }

    @Override
    protected void onCancelled() {
        notifyCancel(null);
    }

    private void notifyResult(Pair<TYPE, ErrorPackage> result) {
        // A null Pair is reported as success with null data, so callbacks must accept a null value
        // in onSuccess.
        if (result != null) {
            // The error slot takes priority: when it is set, the result slot is ignored.
            if (result.second != null) {
                this.callback.onError(result.second);
            } else {
                this.callback.onSuccess(result.first);
            }
            return;
        }
        this.callback.onSuccess(null);
    }

    // Maps Twitter API error codes to the error categories shown to the user
    protected static ErrorPackage toErrorPackage(Exception ex) {
        // The type defaults to OTHER with no message. Only a TwitterException supplies a message,
        // so any other exception yields a null message.
        ErrorType errorType = ErrorType.OTHER;
        String message = null;
        TwitterHelper.log.error("Error in twitter: ", ex, new Object[0]);
        if (ex instanceof TwitterException) {
            TwitterException twitterException = (TwitterException) ex;
            message = twitterException.getErrorMessage();
            // Example: a TwitterException with code 187 becomes DUPLICATE carrying its error
            // message, while a code not listed here keeps OTHER.
            switch (twitterException.getErrorCode()) {
                case 32:
                case 64:
                case 89:
                case 135:
                case 215:
                    errorType = ErrorType.RE_LOGIN;
                    break;
                case 130:
                case 131:
                    errorType = ErrorType.TWITTER_DOWN;
                    break;
                case 185:
                    errorType = ErrorType.TOO_MANY_POSTS;
                    break;
                case 186:
                    errorType = ErrorType.TOO_LONG;
                    break;
                case 187:
                    errorType = ErrorType.DUPLICATE;
                    break;
                case -1:
                    // For code -1 the type depends on whether twitter4j reports a network cause:
                    // NETWORK_ERROR if so, otherwise OTHER.
                    if (!twitterException.isCausedByNetworkIssue()) {
                        errorType = ErrorType.OTHER;
                        break;
                    } else {
                        errorType = ErrorType.NETWORK_ERROR;
                        break;
                    }
            }
        } else if (ex instanceof IllegalStateException) {
            // An IllegalStateException is mapped to RE_LOGIN, with a null message.
            errorType = ErrorType.RE_LOGIN;
        }
        return new ErrorPackage(errorType, message);
    }
}
