/*
 * Restores the normal camera controls: torch, help and organizer buttons, the braces view, and the
 * geo button through the activity. Screenshot and like buttons are made INVISIBLE, the reverse of
 * HideControlsRunnable. Run it on the UI thread.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;
import android.widget.ToggleButton;

import com.rentatix.skinned.templateapp4.R;

final class ShowControlsRunnable implements Runnable {

    final AurViewEventHandler owner;

    ShowControlsRunnable(AurViewEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Show the torch button only if the device supports it and it is enabled
        ToggleButton flashButton = (ToggleButton) owner.activity
                .findViewById(R.id.rentatix_torch_button);

        // The torch needs both device support and a flash resource id other than -1; if either
        // fails, it is GONE.
        if ((owner.activity.rentatixSession.isCameraTorchAvailable())
                && (owner.activity.customOptions
                        .getResourceId(CustomisableResource.flashButton) != -1)) {
            flashButton.setVisibility(View.VISIBLE);
            // Syncs the toggle's checked state with the session's current flash state each time
            // the controls are shown.
            flashButton.setChecked(owner.activity.rentatixSession.isCameraFlashOn());
        } else {
            flashButton.setVisibility(View.GONE);
        }

        owner.activity.findViewById(R.id.rentatix_help_button)
                .setVisibility(owner.activity.customOptions
                        .getResourceId(CustomisableResource.helpButton) == -1
                                ? View.GONE : View.VISIBLE);
        owner.activity.findViewById(R.id.rentatix_organizerButton)
                .setVisibility(View.VISIBLE);
        owner.activity.findViewById(R.id.rentatix_bracesView).setVisibility(
                owner.activity.customOptions
                        .isEnabled(EnableableOption.braces)
                        ? View.VISIBLE : View.GONE);
        owner.activity.findViewById(R.id.rentatix_screenshot_button)
                                                .setVisibility(View.INVISIBLE);
        owner.activity.findViewById(R.id.rentatix_rateAuraButton)
                                                .setVisibility(View.INVISIBLE);
        // Geo button visibility is left to the activity rather than set here.
        owner.activity.updateGeoButton();
    }
}
