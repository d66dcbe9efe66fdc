/*
 * Holds an activity and two string resource ids until run, so it can be posted and run later. The
 * strings are looked up only when it runs, and are joined into one long toast.
 */
package com.rentatix.aurasmaplugin;

import android.widget.Toast;

/**
 * Shows a toast with a title and a message, as "title: message".
 */
final class ToastTextRunnable implements Runnable {

    final AurViewActivity activity;
    final int titleRes;
    final int messageRes;

    ToastTextRunnable(final AurViewActivity activity, final int titleRes, final int messageRes) {
        this.activity = activity;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    @Override
    public final void run() {
        // Uses the application context for the toast; the activity supplies both strings.
        Toast.makeText(activity.getApplicationContext(),
                activity.getString(titleRes) + ": " + activity.getString(messageRes),
                Toast.LENGTH_LONG).show();
    }
}
