/*
 * Turns tracking state changes into overlay changes: Detecting calls the animation controller's
 * onStop, which updates the overlay, and any other state calls onStart, which hides it. A failure
 * such as a collected view is logged as a warning with its error type and is not passed on.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.tracking.TrackingStateListener;

final class ScanningStateListener implements TrackingStateListener {
    final TrackingController controller;

    ScanningStateListener(TrackingController controller) {
        this.controller = controller;
    }

    @Override
    public final void onTrackingStateChanged(TrackingState newState) {
        try {
            if (newState == TrackingState.Detecting) {
                this.controller.scanningAnimationController.onStop();
            } else {
                this.controller.scanningAnimationController.onStart();
            }
        } catch (RentatixException e) {
            TrackingController.LOG.warn("Error when dealing with scanningAnimationHandler for trackingStateChanged: " + e.getErrorType(), e, new Object[0]);
        }

    }
}
