/*
 * Switches the camera to the position passed to setFullscreen; TrackingController hands this
 * listener to its AugmentationSignaller. A request is acted on only when it differs from
 * controller.cameraPosition and the device supports it. The controller's position is updated only
 * after the camera manager accepts the switch, so after a failure it still names the previous
 * camera.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.tracking.CameraManager;
import com.rentatix.aurasmasdk.tracking.FullscreenListener;

final class CameraPositionListener implements FullscreenListener {
    final TrackingController controller;
    final CameraManager cameraManager;

    CameraPositionListener(TrackingController controller, CameraManager cameraManager) {
        this.controller = controller;
        this.cameraManager = cameraManager;
    }

    @Override
    public final void setFullscreen(int position) {
        if (position != this.controller.cameraPosition) {
            if (!CameraManager.isPositionSupported(position)) {
                TrackingController.LOG.warn("Tried to switch to a camera position not supported by device.");
            } else {
                try {
                    this.cameraManager.setCameraPosition(position);
                    this.controller.cameraPosition = position;
                } catch (RentatixException e) {
                    if (e.getErrorType() == RentatixErrorType.NEW_CAMERA_AND_PREVIOUS_CAMERA_REPORT_DIFFERENT_SIZES) {
                        TrackingController.LOG.error("New camera is too different from previous camera. Try to reuse previous camera.");

                        try {
                            // cameraPosition was not updated by the failed switch, so this
                            // reapplies the previous position; if that also fails, only a log
                            // entry remains.
                            this.cameraManager.setCameraPosition(this.controller.cameraPosition);
                        } catch (RentatixException fallbackError) {
                            TrackingController.LOG.error("Camera fallback did not work.");
                        }
                    } else {
                        TrackingController.LOG.error("Setting the new camera failed. " + e.getErrorType().toString());
                    }
                }

                // Runs after every supported attempt, whether it succeeded or not, so the
                // controller's preview callback is registered on whatever camera is now set.
                this.cameraManager.setPreviewCallback(this.controller.previewCallback);
            }

        }
    }
}
