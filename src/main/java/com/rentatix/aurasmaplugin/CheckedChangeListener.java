/*
 * Mirrors a compound button's checked state onto the camera flash of the activity's session, so
 * checked turns the flash on and unchecked turns it off.
 */
package com.rentatix.aurasmaplugin;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final AurViewActivity activity;

    CheckedChangeListener(AurViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.rentatixSession.setCameraFlash(isChecked);
    }
}
