package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.Owner;
import com.rentatix.aurasmasdk.ResultCallback;

/**
 * Handles getOwner for the aura preview. The name is shown, and made clickable, on the UI thread.
 */
final class ExploreOwnerCallback implements ResultCallback {
    final AuraPreviewDialog fragment;

    ExploreOwnerCallback(AuraPreviewDialog fragment) {
        this.fragment = fragment;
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
        // A failure is only logged, and the owner field keeps whatever it showed before.
        if (exception != null || fragment.getActivity() == null) {
            AuraLoadCallback.logError("ExploreAuraPreview", "getOwner failed:", exception);
            return;
        }
        // This needs to run on the UI thread, because TextView is a UI component.
        fragment.getActivity().runOnUiThread(new ExploreOwnerUpdater(this, owner));
    }
}
