package com.rentatix.aurasmasdk.http;

/**
 * RequestInterceptor calls this after a request fails with INVALID_GRANT, ACCESS_TOKEN_IS_NULL or
 * REFRESH_TOKEN_IS_NULL.
 */
public interface InvalidGrantNotifier {
    /**
     * Invoked by internal requests when they determine that the current grant is no longer valid
     */
    void onInvalidGrant();
}
