/*
 * Response callback for AuthService.loginAsGuest. The /guests reply arrives as a String-to-String
 * map, and only its "username" entry is passed to the caller. It leaves the auth state unchanged.
 */
package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.response.ResponseCallback;

import java.util.HashMap;

public final class GuestUsernameHandler implements ResponseCallback {
    protected final ResultCallback<String> callback;

    @Override
    public final void onSuccess(final Object result) {
        // The cast relies on loginAsGuest building its request with a HashMap of String to String.
        handleUsername((HashMap) result);
    }

    protected GuestUsernameHandler(final ResultCallback<String> theCallback) {
        callback = theCallback;
    }

    @Override
    public final void onError(final Throwable throwable) {
        callback.onResult(null, throwable);
    }

    private void handleUsername(final HashMap<String, String> result) {
        final String value = result.get("username");

        // A reply without a username becomes a RESULT_IS_NULL error sent through onError, so the
        // callback gets either a value or an error, not both.
        if (value != null) {
            callback.onResult(value, null);
        } else {
            onError(new RentatixException(
                    "Username result is null",
                    new NullPointerException("Username result is null"),
                    RentatixErrorType.RESULT_IS_NULL));
        }
    }
}
