/*
 * Runnable that AuraLoadCallback posts to the UI thread once an aura has loaded, to wire the
 * channel info button to an AuraInfoClickListener.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.skinned.templateapp4.R;

final class AuraInfoClickRunnable implements Runnable {
    final AuraLoadCallback callback;

    AuraInfoClickRunnable(AuraLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // If the dialog has no view when this runs, nothing is wired and the post has no effect.
        if (callback.fragment.getView() != null) {
            callback.fragment.getView().findViewById(R.id.rentatix_explore_channel_info_btn)
                    .setOnClickListener(new AuraInfoClickListener(this));
        }
    }
}
