/*
 * Completion callback that AuthService.logout hands to context.runAsync. It sets the service to
 * None and persists that, which clears the stored logging-out flag so the logout is not retried on
 * the next load.
 */
package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmasdk.AuthState;
import com.rentatix.aurasmasdk.ResultCallback;

final class LogoutCallback implements ResultCallback {
    final AuthService service;
    final ResultCallback callback;

    LogoutCallback(final AuthService authService) {
        service = authService;
        // This constructor takes no caller callback, so the forward in onComplete is skipped.
        callback = null;
    }

    @Override
    public final void onResult(final Object result, final Throwable throwable) {
        onComplete((Void) result, throwable);
    }

    private void onComplete(final Void result, final Throwable throwable) {
        synchronized (service) {
            service.setState(AuthState.None);
            service.saveState();
        }
        if (callback != null) {
            callback.onResult(result, throwable);
        }
    }
}
