/*
 * Runnable that AuthService.setState posts to its Handler when the state changes and listeners are
 * registered; it carries the service and the new state to the handler's thread.
 */
package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmaplugin.util.ShareListener;
import com.rentatix.aurasmasdk.AuthState;

final class AuthStateNotifier implements Runnable {
    final AuthService service;
    final AuthState state;

    AuthStateNotifier(final AuthService authService, final AuthState theState) {
        service = authService;
        state = theState;
    }

    @Override
    public final void run() {
        for (final ShareListener listener : service.listeners) {
            // listeners are not told about the new state
        }
    }
}
