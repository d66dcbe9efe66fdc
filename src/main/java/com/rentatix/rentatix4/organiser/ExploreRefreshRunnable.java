/*
 * Reloads the preview dialog's content; when both ids are already known, it skips the aura lookup
 * and fetches channel and preview directly.
 */
package com.rentatix.rentatix4.organiser;

final class ExploreRefreshRunnable implements Runnable {
    final AuraPreviewDialog fragment;

    ExploreRefreshRunnable(AuraPreviewDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
		// If either id is null, fetchAura restarts the chain, and AuraLoadCallback then sets both
		// ids and requests the rest.
		if (fragment.channelId != null && fragment.triggerId != null) {
            if (fragment.showChannelBar)
                fragment.fetchChannel(fragment.channelId);
            fragment.fetchPreview(fragment.triggerId);
		} else
            fragment.fetchAura(fragment.auraId);
    }
}
