/*
 * Click listener set on the owner name view; it opens channel info for the dialog's current
 * channelId, reached through updater and callback.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;

final class ExploreOwnerClickListener implements View.OnClickListener {
    final ExploreOwnerUpdater parent;

    ExploreOwnerClickListener(ExploreOwnerUpdater parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        parent.callback.fragment.openChannelInfo(parent.callback.fragment.channelId);
    }
}
