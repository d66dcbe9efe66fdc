/*
 * Click listener that opens channel info for the dialog's channelId as it stands at click time,
 * which AuraLoadCallback fills in after the aura loads.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;

final class ChannelInfoClickListener implements View.OnClickListener {
    final AuraPreviewDialog fragment;

    ChannelInfoClickListener(AuraPreviewDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.openChannelInfo(fragment.channelId);
    }
}
