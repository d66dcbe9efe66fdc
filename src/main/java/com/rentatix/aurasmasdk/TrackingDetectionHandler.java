package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.jni.interfaces.DetectionHandler;

/**
 * Passes detection requests from the jni {@link com.rentatix.aurasmasdk.jni.interfaces.DetectionHandler}
 * on to the controller's matching helper.
 *
 * @see com.rentatix.aurasmasdk.jni.interfaces.DetectionHandler
 */
class TrackingDetectionHandler implements DetectionHandler {

    /**
     * Outer controller class
     */
    final TrackingController controller;

    /**
     * Creates Detection handler
     *
     * @param controller : Outer controller class
     */
    TrackingDetectionHandler(TrackingController controller) {
        this.controller = controller;
    }

    /**
     * Called by the tracker JNI layer when a camera image is waiting to be processed.
     *
     * @param bitmapData Pixels of the camera image
     * @param width      Width in pixel of the camera image
     * @param height     Height in pixel of the camera image
     */
    @Override
    public void onDetectionRequested(int[] bitmapData, int width, int height) {
        // Submit a detection request if the matcher is ready
        if (controller.matchingToggle.isEnabled()) {
            // Frames that arrive before the matching helper is ready are dropped, not queued. The
            // JNI caller gets no signal either way.
            controller.matchingHelper.submitImage(bitmapData, width, height);
        }
    }
}
