/*
 * UI-thread runnable, posted by ExploreOwnerCallback, that writes the owner's name into the
 * channel name view and makes that view open channel info when clicked.
 */
package com.rentatix.rentatix4.organiser;

import android.widget.TextView;

import com.rentatix.aurasmasdk.Owner;
import com.rentatix.skinned.templateapp4.R;

final class ExploreOwnerUpdater implements Runnable {
    final ExploreOwnerCallback callback;
    final Owner owner;

    ExploreOwnerUpdater(ExploreOwnerCallback callback, Owner owner) {
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Does nothing if the dialog has no view by the time it runs.
        if (callback.fragment.getView() != null) {
            TextView title = (TextView) callback.fragment.getView().findViewById(R.id.rentatix_explore_preview_channel_name);
            title.setText(owner.getName());
            title.setOnClickListener(new ExploreOwnerClickListener(this));
        }
    }
}
