/*
 * Runnable that performs plugin startup and reports the outcome. On success it marks the given
 * intent with SplashActivity's alreadyCreatedContextKey extra. On a RentatixPluginException it
 * logs the error and calls the callback's onLoadFail with a numeric reason. The intent is only
 * modified here, not started.
 */
package com.rentatix.aurasmaplugin;

import android.content.Context;
import android.content.Intent;

import com.rentatix.aurasmaplugin.errors.RentatixPluginException;

final class RentatixLoadTask implements Runnable {

    final Context context;
    final RentatixSetupCallback callback;
    final Intent intent;

    RentatixLoadTask(Context context, RentatixSetupCallback callback, Intent intent) {
        this.context = context;
        this.callback = callback;
        this.intent = intent;
    }

    public final void run() {
        try {
            RentatixContextHolder.startup(context, callback);

            // Startup completed OK
            intent.putExtra(SplashActivity.alreadyCreatedContextKey, true);
        } catch (RentatixPluginException e) {
            RentatixIntentFactory.LOG.error("Problem loading Rentatix: " + e.getRentatixErrorType().name() + ", message: " + context.getString(e.getRentatixErrorType().getStringId()), e);

            int loadFailReason;
            // A checksum failure gives 6, a failure to create the context or auth gives 9, and
            // every other plugin error type gives 10.
            switch (e.getRentatixErrorType()) {
                case RENTATIX_CHECKSUM_FAILED:
                    loadFailReason = 6;
                    break;
                case RENTATIX_CANNOT_CREATE_CONTEXT:
                case RENTATIX_CANT_CREATE_AUTH:
                    loadFailReason = 9;
                    break;
                default:
                    loadFailReason = 10;
            }

            callback.onLoadFail(loadFailReason);
        }
    }
}
