/*
 * Preloads overlays for the held RentatixContext whenever a broadcast arrives with a non-null
 * context; the intent's action and extras are not read.
 */
package com.rentatix.aurasmasdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ContextBroadcastReceiver extends BroadcastReceiver {
    final RentatixContext rentatixContext;

    ContextBroadcastReceiver(RentatixContext rentatixContext) {
        this.rentatixContext = rentatixContext;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null) {
            this.rentatixContext.preloadOverlays(context);
        }

    }
}
