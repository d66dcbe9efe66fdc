/*
 * Runnable, run on the UI thread, that shows an error dialog with the given message resource over
 * the preview dialog's activity.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.skinned.templateapp4.R;

final class ExploreErrorDialog implements Runnable {
    final AuraPreviewDialog fragment;
    final int messageId;

    ExploreErrorDialog(AuraPreviewDialog fragment, int messageId) {
        this.fragment = fragment;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        // Shown through the activity's framework FragmentManager, with the same fixed title and
        // tag as FollowingErrorDialog.
        MessageDialogFragment.newInstance(R.string.rentatix_error, messageId, true)
                .show(fragment.getActivity().getFragmentManager(), "tag");
    }
}
