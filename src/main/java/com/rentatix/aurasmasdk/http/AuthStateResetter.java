/*
 * AuthService registers this with its HttpClient to reset the auth state to None when a request
 * reports an auth failure.
 */
package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmasdk.AuthState;

final class AuthStateResetter implements InvalidGrantNotifier {

    final AuthService service;

    AuthStateResetter(final AuthService authService) {
        service = authService;
    }

    @Override
    public final void onInvalidGrant() {
        synchronized (service) {
            // A logout in progress is left in LoggingOut so that LogoutCallback completes it.
            if (service.state != AuthState.LoggingOut) {
                service.setState(AuthState.None);
            }
        }
    }
}
