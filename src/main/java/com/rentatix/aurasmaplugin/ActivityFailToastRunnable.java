/*
 * Shows a long toast with the channel subscribe failure text, resolved through the owner's
 * activity application context. Toast needs a Looper thread, so run it on the UI thread.
 */
package com.rentatix.aurasmaplugin;

import android.widget.Toast;

import com.rentatix.skinned.templateapp4.R;

final class ActivityFailToastRunnable implements Runnable {

    final AurViewEventHandler owner;

    ActivityFailToastRunnable(final AurViewEventHandler owner) {

        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(
                owner.activity.getApplicationContext(),
                owner.activity.getApplicationContext().getString(
                        R.string.rentatix_channelsubscribefailtext),
                                Toast.LENGTH_LONG).show();
    }
}
