package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.tracking.ARControllerListener;
import com.rentatix.aurasmasdk.view.RentatixView;
import com.rentatix.aurasmasdk.view.RentatixViewOrientation;

/**
 * Notifies the attached {@link com.rentatix.aurasmasdk.view.RentatixView} of changes
 */
final class RentatixViewListener implements ARControllerListener {

    /**
     * instance to the containing ARController
     */
    final ARController controller;
    /**
     * View orientation
     */
    final RentatixViewOrientation orientation;

    RentatixViewListener(ARController controller, RentatixViewOrientation orientation) {
        this.controller = controller;
        this.orientation = orientation;
    }

    /**
     * Asks the attached view to use this number of views.
     *
     * @param count number of views
     */
    @Override
    public final void onViewsRequired(int count) {
        // With no attached view, the requested count is dropped.
        RentatixView attached = controller.attachedView.get();
        if (attached != null) {
            try {
                attached.createWebAugmentation(count, orientation);
            } catch (RentatixException e) {
                // The failure is only logged. The controller is not told that the view count did
                // not change.
                ARController.LOG.error("Error changing number of glViews: " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the renderer when a view is attached and supported.
     */
    @Override
    public final void onEveryAuraFinished() {
        RentatixView attached = controller.attachedView.get();
        // All three must hold: a view is attached, RentatixView is supported on this device, and a
        // renderer exists. Otherwise the event is dropped.
        if (attached != null && RentatixView.isSupported() && controller.renderer != null) {
            controller.renderer.onEveryAuraFinished();
        }
    }
}
