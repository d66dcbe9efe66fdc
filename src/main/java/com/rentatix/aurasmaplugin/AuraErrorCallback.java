package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmasdk.ToggleListener;
import com.rentatix.skinned.templateapp4.R;

/**
 * Shows an aura error message.
 */
final class AuraErrorCallback extends ToggleListener {

    /**
     * The enclosing activity.
     */
    final AurViewActivity activity;

    /**
     * @param activity The activity used to show the error.
     */
    AuraErrorCallback(final AurViewActivity activity) {
        // Kept to show toasts later, when the SDK toggles this listener.
        this.activity = activity;
    }

    /**
     * Shows the error text, chosen by whether the error is permanent.
     *
     * @param permanent Whether the error is permanent.
     */
    @Override
    public final void setEnabled(final boolean permanent) {
        // The title is always the generic error string. Only the body text depends on whether the
        // error is permanent.
        activity.showToastText(
                R.string.rentatix_error,
                permanent ? R.string.rentatix_aura_error_perm
                                            : R.string.rentatix_aura_error_nonperm);
    }
}
