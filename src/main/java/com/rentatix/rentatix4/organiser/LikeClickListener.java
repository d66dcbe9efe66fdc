/*
 * Asks the fragment to like the channel when the like button is clicked.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;

final class LikeClickListener implements View.OnClickListener {

    final LikesUpdater parent;

    LikeClickListener(LikesUpdater parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // Reaches the fragment through the LikesUpdater and its LikesCallback.
        parent.parent.fragment.likeChannel();
    }
}
