/*
 * Hides the camera controls: torch, help, both geo buttons and the organizer become GONE. The
 * screenshot and like buttons are shown when their resources are configured, and the braces view
 * keeps its space only when the braces option is enabled. Run it on the UI thread.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;

import com.rentatix.skinned.templateapp4.R;

final class HideControlsRunnable implements Runnable {

    final AurViewEventHandler owner;

    HideControlsRunnable(final AurViewEventHandler owner) {

        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.findViewById(R.id.rentatix_torch_button).setVisibility(View.GONE);

        owner.activity.findViewById(R.id.rentatix_help_button).setVisibility(View.GONE);

        // Now we are hiding the geo button.
        owner.activity
                                             .findViewById(R.id.rentatix_geo_button)
                                             .setVisibility(View.GONE);

        // Hide the geo list button.
        owner.activity
                                             .findViewById(R.id.rentatix_list_geo_auras)
                                             .setVisibility(View.GONE);

        owner.activity.findViewById(R.id.rentatix_organizerButton).setVisibility(View.GONE);
        // A getResourceId result of -1 gives GONE; any other id makes the button VISIBLE, so these
        // two can appear while the rest are hidden.
        owner.activity.findViewById(R.id.rentatix_screenshot_button).setVisibility(
                owner.activity.customOptions
                        .getResourceId(CustomisableResource.screenshotButton) == -1
                           ? View.GONE : View.VISIBLE);
        owner.activity.findViewById(R.id.rentatix_rateAuraButton).setVisibility(
                owner.activity.customOptions
                        .getResourceId(CustomisableResource.likeButton) == -1
                           ? View.GONE : View.VISIBLE);
        // Braces enabled gives INVISIBLE, holding its layout space; disabled gives GONE.
        owner.activity.findViewById(R.id.rentatix_bracesView).setVisibility(
                owner.activity.customOptions
                        .isEnabled(EnableableOption.braces) ? View.INVISIBLE : View.GONE);
    }
}
