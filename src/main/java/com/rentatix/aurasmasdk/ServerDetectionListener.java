/*
 * Reacts to the matching toggle. On enable it calls startServerDetection; on disable it stops the
 * server matcher, logging an interrupt, then sets the same detection handler on the visual
 * tracker. The toggle gets this listener only when a visual tracker exists.
 */
package com.rentatix.aurasmasdk;

final class ServerDetectionListener implements StateListener {
    final TrackingController controller;

    ServerDetectionListener(TrackingController controller) {
        this.controller = controller;
    }

    @Override
    public final void onStateChanged(boolean enabled) {
        if (enabled) {
            this.controller.startServerDetection();
        } else {
            try {
                this.controller.matchingHelper.stop();
            } catch (InterruptedException e) {
                TrackingController.LOG.warn("Error closing Matching helper: ", e, new Object[0]);
            }

            this.controller.visualTracker.setServerDetectionRequestHandler(this.controller.serverDetectionHandler);
        }
    }
}
