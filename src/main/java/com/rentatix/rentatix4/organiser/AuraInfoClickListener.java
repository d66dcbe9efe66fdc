/*
 * Click handler that opens channel info on the preview dialog, reached through the runnable and
 * its callback, reading the dialog's channelId when clicked rather than when built.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;

final class AuraInfoClickListener implements View.OnClickListener {
    final AuraInfoClickRunnable parent;

    AuraInfoClickListener(AuraInfoClickRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        parent.callback.fragment.openChannelInfo(parent.callback.fragment.channelId);
    }
}
