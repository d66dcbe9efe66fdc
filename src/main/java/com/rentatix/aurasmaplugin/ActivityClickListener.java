/*
 * Forwards every click on the view it is attached to into the activity's showGeoAuras, keeping no
 * state of its own.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
    final AurViewActivity activity;

    ActivityClickListener(AurViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showGeoAuras();
    }
}
