package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmaplugin.util.ProgressDialogFragment;

/**
 * Creates and shows a dialog on the activity.
 */
final class ShowProgressDialogRunnable implements Runnable {

    /**
     * The enclosing activity.
     */
    final AurViewActivity activity;

    /**
     * Parameters.
     */
    final int titleRes;
    final int messageRes;

    /**
     * @param parent  The parent activity (used to show the dialog).
     */
    ShowProgressDialogRunnable(final AurViewActivity parent,
                               final int titleResId,
                               final int messageResId) {
        activity = parent;
        titleRes = titleResId;
        messageRes = messageResId;
    }

    @Override
    public final void run() {
        // Each run replaces the activity's progressDialog with the new dialog, so only the latest
        // dialog is held there.
        activity.progressDialog = ProgressDialogFragment.newInstance(titleRes, messageRes);
        // The fragment is added under the fixed tag "tag".
        activity.progressDialog.show(activity.getFragmentManager(), "tag");
    }
}
