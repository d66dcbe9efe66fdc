/*
 * Keeps the OAuth access and refresh tokens in memory and mirrors every change into private shared
 * preferences, so loadTokens can restore them in a later session. Both tokens stay null until
 * setTokens or loadTokens runs, and getAuthorizationHeader throws until an access token exists. A
 * caller needing a refresh passes the future it last read from getRefreshFuture.
 * onTokenRefreshNeeded starts a RefreshTokenRequest only when that future is still the current
 * one, blocks on it, and stores the returned tokens. On an OAuth or non-recovering server error,
 * both tokens are wiped.
 */
package com.rentatix.aurasmasdk.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.errors.RentatixErrorCategory;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.concurrency.RequestFuture;
import com.rentatix.aurasmasdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * Holds the OAuth access and refresh tokens, keeps them in the private "RentatixSDK" shared
 * preferences, and serializes token refreshes.
 */
public final class AuthTokenStore {

    protected static final Logger LOG = new Logger("TokenStore");
    private final RentatixContext context;
    private String accessToken;
    private String refreshToken;
    private final String clientId;
    private final String clientSecret;
    /**
     * The latest refresh attempt; null before the first one and after a failed one, and compared
     * by identity in onTokenRefreshNeeded.
     */
    private RequestFuture<HashMap<String, String>> refreshFuture;

    AuthTokenStore(final RentatixContext rentatixContext, final String clientIdParam, final String clientSecretParam) {
        context = rentatixContext;
        clientId = clientIdParam;
        clientSecret = clientSecretParam;
    }

    public final void setTokens(final String token, final String refToken) {
        accessToken = token;
        refreshToken = refToken;
        // Every change is persisted at once, including nulls, which remove the stored keys.
        saveTokens();
    }

    private void saveTokens() {
        final SharedPreferences prefs = context.getContext().getSharedPreferences("RentatixSDK", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        if (refreshToken != null) {
            editor.putString("RentatixRefreshToken", refreshToken);
        } else {
            editor.remove("RentatixRefreshToken");
        }
        if (accessToken != null) {
            editor.putString("RentatixAccessToken", accessToken);
        } else {
            editor.remove("RentatixAccessToken");
        }
        // commit writes before returning, so the stored values match the fields when setTokens
        // returns.
        editor.commit();
    }

    public final void loadTokens() {
        final SharedPreferences prefs = context.getContext().getSharedPreferences("RentatixSDK", Context.MODE_PRIVATE);
        // Absent keys yield null, so on first use both tokens stay null.
        accessToken = prefs.getString("RentatixAccessToken", null);
        refreshToken = prefs.getString("RentatixRefreshToken", null);
    }

    public final RequestFuture getRefreshFuture() {
        return refreshFuture;
    }

    /**
     * Holding the lock for the whole refresh makes other callers wait; one that still holds the
     * superseded future then returns at once instead of refreshing again, while the first call
     * with a null refreshFuture passes null and starts one.
     */
    public final synchronized void onTokenRefreshNeeded(final RequestFuture requestFuture) throws RentatixException {
        // If this request future is not the current refresh attempt request, quit.
        if (refreshFuture != requestFuture) {
            return;
        }

        // If there's no refresh token to use for requesting a new token, error.
        if (refreshToken == null) {
            throw new RentatixException(null, new NullPointerException("Unable to attempt a refresh token request without a request token."), RentatixErrorType.REFRESH_TOKEN_IS_NULL);
        }

        // Execute refresh token request to get new tokens.
        final RefreshTokenRequest request = new RefreshTokenRequest(refreshToken);
        // The new future replaces the old one before blocking, so callers comparing against the
        // old future now skip.
        refreshFuture = context.getHttpClient().submit(request);
        HashMap<String, String> results;
        try {
            results = refreshFuture.get();
            final String refreshedToken = results.get("access_token");
            final String newRefreshToken = results.get("refresh_token");
            // A response missing either key stores null for it and removes that preference.
            setTokens(refreshedToken, newRefreshToken);
        } catch (final InterruptedException e) {
            refreshFuture = null;
            LOG.e("InterruptedException when refreshing token", e);
            throw new RentatixException("Error refreshing token", e, RentatixErrorType.INTERRUPTED_ERROR);
        } catch (final ExecutionException e) {
            // The failed future is dropped, so later requests don't wait on it and rethrow its error.
            refreshFuture = null;
            final Throwable cause = e.getCause();
            LOG.e("Exception when refreshing token", cause);
            if (cause instanceof RentatixException) {
                final RentatixErrorType errorType = ((RentatixException)cause).getErrorType();
                if (RentatixErrorCategory.OAuthError.equals(errorType.getCategory()) || RentatixErrorCategory.ServerErrorWillNotRecover.equals(errorType.getCategory())) {
                    // Clears both tokens in memory and in storage, so later header requests throw
                    // ACCESS_TOKEN_IS_NULL.
                    setTokens(null, null);
                }
                throw (RentatixException)cause;
            }
            // Causes that are not RentatixExceptions are wrapped as SERVER_ERROR.
            throw new RentatixException("Error refreshing token", cause, RentatixErrorType.SERVER_ERROR);
        }
    }

    public final String getAuthorizationHeader() throws RentatixException {
        if (accessToken == null) {
            throw new RentatixException(null, new NullPointerException("Unable to attempt a refresh token request without a request token."), RentatixErrorType.ACCESS_TOKEN_IS_NULL);
        }

        // An access token "abc" gives "Bearer abc".
        return String.format("Bearer %1$s", accessToken);
    }

    public final String getBasicAuthHeader() throws UnsupportedEncodingException {
        // Client id "id" and secret "s" give "Basic " plus Base64 of "id:s"; NO_WRAP keeps the
        // encoding free of line breaks.
        return String.format("Basic %1s", Base64.encodeToString(String.format("%1$s:%2$s", clientId, clientSecret).getBytes("UTF-8"), Base64.NO_WRAP));
    }
}
