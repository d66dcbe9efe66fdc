/*
 * Likes the aura when a toggle button is clicked into its checked state; clicks that uncheck it do
 * nothing, so this listener has no unlike path.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;
import android.widget.ToggleButton;

final class ToggleClickListener implements View.OnClickListener {
    
    final AurViewActivity activity;
    final ToggleButton button;
    
    ToggleClickListener(AurViewActivity activity, ToggleButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View arg0) {
        // Only act when the toggle becomes checked.
        if (button.isChecked()) {
            activity.likeAura();
        }
    }
}
