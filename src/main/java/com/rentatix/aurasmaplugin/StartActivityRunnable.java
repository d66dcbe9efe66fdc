package com.rentatix.aurasmaplugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts an activity from the given intent, logging if none is found.
 */
final class StartActivityRunnable implements Runnable {

    /**
     * The enclosing activity.
     */
    final AurViewActivity activity;

    /**
     * The intent.
     */
    final Intent intent;

    /**
     * @param activity The parent, used to start the activity.
     * @param intent The thing to start.
     */
    StartActivityRunnable(final AurViewActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }


    @Override
    public final void run() {
        try {
            // A missing handler for the intent is logged and swallowed, so the runnable never
            // throws to whoever runs it.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AurViewActivity.LOG.error("Error looking for activity", e);
        }
    }
}
