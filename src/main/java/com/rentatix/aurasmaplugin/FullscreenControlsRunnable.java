/*
 * Sets control visibility for fullscreen mode: the torch, help, braces and organizer controls
 * become INVISIBLE, keeping their layout space, while both geo buttons become GONE. Screenshot and
 * like buttons are shown only when the fullscreenUI option is enabled. Run it on the UI thread,
 * since it changes views.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;

import com.rentatix.skinned.templateapp4.R;

final class FullscreenControlsRunnable implements Runnable {

    final AurViewEventHandler owner;

    FullscreenControlsRunnable(AurViewEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // INVISIBLE keeps room for the torch when the device has one; without a torch it is GONE
        // and takes no space.
        owner.activity.findViewById(R.id.rentatix_torch_button).setVisibility(
                owner.activity.rentatixSession.isCameraTorchAvailable() ? View.INVISIBLE : View.GONE);
        owner.activity.findViewById(R.id.rentatix_help_button).setVisibility(
                View.INVISIBLE);
        owner.activity.findViewById(R.id.rentatix_bracesView).setVisibility(
                View.INVISIBLE);
        owner.activity.findViewById(R.id.rentatix_organizerButton)
                .setVisibility(View.INVISIBLE);
        if (owner.activity.customOptions.isEnabled(EnableableOption.fullscreenUI)) {
            // A resource id of -1 makes the button GONE and any other id makes it VISIBLE; the
            // like button follows the same rule.
            owner.activity.findViewById(R.id.rentatix_screenshot_button)
                    .setVisibility(owner.activity.customOptions
                            .getResourceId(CustomisableResource.screenshotButton) == -1
                                    ? View.GONE : View.VISIBLE);
            owner.activity.findViewById(R.id.rentatix_rateAuraButton)
                    .setVisibility(owner.activity.customOptions
                            .getResourceId(CustomisableResource.likeButton) == -1
                                    ? View.GONE : View.VISIBLE);
        } else {
            // Without fullscreenUI both buttons keep their space but are not shown.
            owner.activity.findViewById(R.id.rentatix_screenshot_button)
                    .setVisibility(View.INVISIBLE);
            owner.activity.findViewById(R.id.rentatix_rateAuraButton)
                    .setVisibility(View.INVISIBLE);
        }

        owner.activity.findViewById(R.id.rentatix_geo_button).setVisibility(View.GONE);

        // Hide the geo list button.
        owner.activity.findViewById(R.id.rentatix_list_geo_auras).setVisibility(
                                                                          View.GONE);
    }
}
