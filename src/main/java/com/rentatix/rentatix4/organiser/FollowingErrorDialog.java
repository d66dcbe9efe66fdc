/*
 * Runnable, run on the UI thread, that shows an error dialog with the given message resource over
 * the FollowingMeTab fragment's activity.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.skinned.templateapp4.R;

final class FollowingErrorDialog implements Runnable {
    final FollowingMeTabFragment tab;
    final int messageId;

    FollowingErrorDialog(FollowingMeTabFragment tab, int messageId) {
        this.tab = tab;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        // Shown through the activity's framework FragmentManager, with the same fixed title and
        // tag as ExploreErrorDialog.
        MessageDialogFragment.newInstance(R.string.rentatix_error, messageId, true)
                .show(tab.getActivity().getFragmentManager(), "tag");
    }
}
