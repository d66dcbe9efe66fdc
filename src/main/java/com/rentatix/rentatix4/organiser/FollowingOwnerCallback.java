package com.rentatix.rentatix4.organiser;

import android.widget.TextView;

import com.rentatix.aurasmasdk.Owner;
import com.rentatix.aurasmasdk.ResultCallback;

/**
 * Handles getOwner results for one channel row, caching the name and posting it to the UI.
 */
final class FollowingOwnerCallback implements ResultCallback {

    final FollowingMeTabFragment tab;
    final String channelId;
    final TextView ownerView;

    FollowingOwnerCallback(FollowingMeTabFragment tab, String channelId, TextView ownerView) {
        this.tab = tab;
        this.channelId = channelId;
        this.ownerView = ownerView;
    }

    @Override
    public final void onResult(Object result, Throwable exception) {
        onOwnerLoaded((Owner) result, exception);
    }

    /**
     * getOwner completion listener. This updates the channel owner in the GUI.
     *
     * @param owner     The owner's object.
     * @param exception The error that occurred (if appropriate).
     */
    private void onOwnerLoaded(Owner owner, Throwable exception) {
        if (exception != null || tab.getActivity() == null) {
            AuraLoadCallback.logError("FollowingMeTab", "getOwner failed:", exception);
            return;
        }
        // Only the owner's name is cached, keyed by channel id. It is already in the map before
        // the view changes.
        tab.owners.put(channelId, owner.getName());
        // This needs to run on the UI thread, because TextView is a UI component.
        tab.getActivity().runOnUiThread(new FollowingOwnerUpdater(this, owner));
    }
}
