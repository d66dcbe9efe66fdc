/*
 * Stand-in for the device camera's preview frames (android.hardware.Camera), on top of
 * Robolectric's camera shadow: frames a run delivers are copied into the buffers the app queued
 * with addCallbackBuffer, one buffer per frame, and handed to the buffered preview callback while
 * the preview runs; with no queued buffer the frame is dropped, as a device camera does. A run may
 * also give the cameras flash modes (a torch), which Robolectric's camera lacks, or have another
 * app hold the camera, so that opening it fails as on a device.
 */
package com.rentatix.stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;
import java.util.Deque;

@Implements(Camera.class)
public class ShadowPreviewCamera extends ShadowCamera {

    private static volatile Camera lastOpened;
    private static volatile String[] flashModes = new String[0];
    private static volatile boolean inUse;

    private final Deque<byte[]> buffers = new ArrayDeque<byte[]>();
    private Camera.PreviewCallback bufferCallback;
    private Camera camera;

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (inUse) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        ShadowPreviewCamera shadow = Shadow.extract(camera);
        shadow.camera = camera;
        lastOpened = camera;
        if (flashModes.length > 0) {
            ShadowCamera.ShadowParameters parameters = Shadow.extract(camera.getParameters());
            parameters.setSupportedFlashModes(flashModes);
        }
        return camera;
    }

    /** The flash modes the device's cameras offer from the next open on (none by default). */
    public static void setFlashModes(String... modes) {
        flashModes = modes;
    }

    /**
     * Whether another app holds the camera, so that opening it fails (it is free by default). A run
     * that sets it gives the camera back itself.
     */
    public static void setInUse(boolean held) {
        inUse = held;
    }

    /** The camera opened last (it may since have been released), or null. */
    public static Camera lastOpened() {
        return lastOpened;
    }

    /**
     * The camera opened last takes a frame (NV21 bytes of its preview size): while its preview
     * runs, the frame fills the oldest queued buffer, which goes to the preview callback on this
     * thread.
     *
     * @return whether the frame reached the callback
     */
    public static boolean deliverFrame(byte[] frame) {
        Camera camera = lastOpened;
        if (camera == null) {
            return false;
        }
        ShadowPreviewCamera shadow = Shadow.extract(camera);
        return shadow.deliver(frame);
    }

    private boolean deliver(byte[] frame) {
        Camera.PreviewCallback callback;
        byte[] buffer;
        synchronized (buffers) {
            if (!isPreviewing() || isReleased() || bufferCallback == null || buffers.isEmpty()) {
                return false;
            }
            callback = bufferCallback;
            buffer = buffers.poll();
        }
        System.arraycopy(frame, 0, buffer, 0, Math.min(frame.length, buffer.length));
        callback.onPreviewFrame(buffer, camera);
        return true;
    }

    @Implementation
    @Override
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        synchronized (buffers) {
            bufferCallback = callback;
            if (callback == null) {
                buffers.clear();
            }
        }
    }

    @Implementation
    @Override
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        synchronized (buffers) {
            buffers.add(buffer);
        }
    }

    @Resetter
    public static void resetPreviewCamera() {
        lastOpened = null;
        flashModes = new String[0];
        // Robolectric's camera shadow keeps camera infos and parameters in statics it never resets.
        ShadowCamera.clearCameraInfo();
    }
}
