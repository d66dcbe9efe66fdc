/*
 * Starts the prepared Twitter login intent from the posting activity, asking for a result with
 * request code 2; TwitterLoginCallback runs this on the UI thread.
 */
package com.rentatix.aurasmaplugin.social;

import android.content.Intent;

final class TwitterAuthActivityRunnable implements Runnable {
    private final Intent intent;
    private final TwitterLoginCallback parent;

    TwitterAuthActivityRunnable(TwitterLoginCallback parent, Intent intent) {
        this.parent = parent;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.parent.posting.startActivityForResult(this.intent, 2);
    }
}
