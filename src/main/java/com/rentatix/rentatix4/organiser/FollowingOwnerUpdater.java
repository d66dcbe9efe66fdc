package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.Owner;

/**
 * This class will handle the update in the owner's name in the GUI.
 *
 */
final class FollowingOwnerUpdater implements Runnable {

    final FollowingOwnerCallback callback;
    final Owner owner;

    FollowingOwnerUpdater(FollowingOwnerCallback callback, Owner owner) {
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // This runs on the UI thread and writes into the view captured when the request was made.
        callback.ownerView.setText(owner.getName());
    }

}
