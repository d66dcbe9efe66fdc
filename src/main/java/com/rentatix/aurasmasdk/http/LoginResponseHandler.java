/*
 * Response callback for the /token request sent by AuthService.startLogin. On success it stores
 * the tokens in the HttpClient, records the username and user ID on the service, sets the state
 * given at construction, and persists all of it before reporting the username.
 */
package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmasdk.AuthState;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.http.response.ResponseCallback;

import java.util.HashMap;

public final class LoginResponseHandler implements ResponseCallback {

    final AuthService service;

    protected final ResultCallback<String> callback;
    private final String username;
    private final AuthState state;

    @Override
    public final void onSuccess(final Object result) {
        // The cast matches the String map that TokenRequest parses.
        handleLogin((HashMap) result);
    }

    protected LoginResponseHandler(final AuthService authService,
                                   final ResultCallback theCallback,
                                   final String theUsername,
                                   final AuthState theState) {
        service = authService;
        callback = theCallback;
        username = theUsername;
        // startLogin passes AuthState.Guest here.
        state = theState;
    }

    @Override
    public final void onError(final Throwable throwable) {
        callback.onResult(null, throwable);
    }

    private void handleLogin(final HashMap<String, String> result) {
        // Holding the service lock makes the field writes, the state change and the save one step
        // relative to AuthService's synchronized methods.
        synchronized (service) {
            final String accessToken = result.get("access_token");
            final String refreshToken = result.get("refresh_token");
            service.context.getHttpClient().setTokens(accessToken, refreshToken);

            service.username = username;
            // TokenRequest copies the X-Rentatix-User header under this key. It is null if that
            // header was absent.
            service.userId = result.get("AuramsaUserId");
            // The state is set before saveState because the saved guest and logging-out flags are
            // derived from it.
            service.setState(state);
            service.saveState();

            // A null callback still stores the login; only the report is skipped.
            if (callback != null) {
                callback.onResult(username, null);
            }
        }
    }
}
