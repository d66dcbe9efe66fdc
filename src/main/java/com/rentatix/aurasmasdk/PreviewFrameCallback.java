/*
 * Handles each camera preview frame. It feeds the frame and the latest location, accelerometer and
 * gyroscope readings into the controller's trackers, returns the frame array to the camera
 * manager, and passes the frame on for code scanning. All of this is skipped while
 * controller.running is false, which is the case until the constructor finishes and again after
 * destroy. A counter also measures the frame rate over each run of 100 frames.
 */
package com.rentatix.aurasmasdk;

import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;

import com.rentatix.aurasmasdk.util.ContentHasher;

final class PreviewFrameCallback implements Camera.PreviewCallback {
    final TrackingController controller;
    private int frameCount;
    /**
     * Time in seconds at which the current 100-frame window began.
     */
    private double frameTimer;

    PreviewFrameCallback(TrackingController controller) {
        this.controller = controller;
        this.frameCount = 0;
        this.frameTimer = ContentHasher.currentTimeSeconds();
    }

    @Override
    public final void onPreviewFrame(byte[] analysisData, Camera camera) {
        ++this.frameCount;
        if (this.frameCount >= 100) {
            double now = ContentHasher.currentTimeSeconds();
            double delta = now - this.frameTimer;
            // Frame rate summary; built but not logged
            new StringBuilder("Drew ").append(this.frameCount).append(" frames in ").append(delta).append(" seconds. Frame rate is ").append(this.frameCount / delta).append(" fps.");
            // Both values are reset after each window, so every summary covers exactly 100 frames;
            // for example, 100 frames in 4.0 s gives 25 fps.
            this.frameCount = 0;
            this.frameTimer = ContentHasher.currentTimeSeconds();
        }

        if (this.controller.running) {
            double now = ContentHasher.currentTimeSeconds();
            // Position 0, the controller's starting value, counts as not selfie; any other value
            // is flagged as selfie to both trackers.
            boolean isSelfieCamera = this.controller.cameraPosition != 0;
            this.controller.backgroundDrawer.updateTracker(analysisData, this.controller.viewSize.width, this.controller.viewSize.height, isSelfieCamera, now);
            this.controller.trackerInterface.updateTracker(now);
            if (this.controller.visualTracker != null) {
                Location mostRecentLocation = this.controller.locationSensor.getLocation();
                if (mostRecentLocation != null) {
                    // Location gets altitude 0 and a timestamp taken from uptimeMillis in seconds,
                    // unlike the other readings, which use now.
                    this.controller.visualTracker.setLocationInDegrees(mostRecentLocation.getLatitude(), mostRecentLocation.getLongitude(), 0.0D, SystemClock.uptimeMillis() / 1000.0D);
                }

                float[] accValues = this.controller.accelerometerSensor.getValues();
                if (accValues != null) {
                    // Readings are passed in y, x, z order, each divided by standard gravity, so
                    // 9.81 m/s² becomes about 1.0.
                    this.controller.visualTracker.setAccelerationInMPerS((double) accValues[1] / SensorManager.GRAVITY_EARTH, (double) accValues[0] / SensorManager.GRAVITY_EARTH, (double) accValues[2] / SensorManager.GRAVITY_EARTH, now);
                }

                float[] gyroValues = this.controller.rotationSensor.getValues();
                if (gyroValues != null) {
                    // Gyroscope readings are also passed in y, x, z order, with every sign
                    // flipped.
                    this.controller.visualTracker.setRotationInRadians(-gyroValues[1], -gyroValues[0], -gyroValues[2], now);
                }

                this.controller.visualTracker.updateTracker(analysisData, this.controller.viewSize.width, this.controller.viewSize.height, isSelfieCamera, now);
            }

            this.controller.cameraManager.addCallbackBuffer(analysisData);
            Camera.Size currentResolution = this.controller.cameraManager.getCurrentResolution();
            // Code scanning uses the camera's current resolution rather than the view size. It is
            // skipped while no resolution is reported or while codeDetectionEnabled is false.
            if (this.controller.codeDetectionEnabled && currentResolution != null) {
                this.controller.qrCodeMatcher.onFrame(analysisData, currentResolution.width, currentResolution.height);
            }
        }

    }
}
