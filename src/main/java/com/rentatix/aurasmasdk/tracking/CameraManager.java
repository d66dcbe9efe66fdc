package com.rentatix.aurasmasdk.tracking;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.aurasmasdk.view.RentatixViewOrientation;

import java.io.IOException;
import java.util.List;

/** The device camera: NV21 frames of one fixed size in reused buffers, torch, back/front switch. */
public final class CameraManager {
    private static final Logger LOG = new Logger("CameraManager");
    /**
     * The trackers work on frames of about this many pixels; the closest supported size is used.
     */
    private static final int WANTED_PIXELS = 640 * 480;
    /**
     * The number of frame buffers the camera fills in turn.
     */
    private static final int BUFFER_COUNT = 3;

    private final RentatixViewOrientation orientation;
    /**
     * Every camera opened later must offer this size too.
     */
    private final Camera.Size previewSize;
    private Camera camera;
    /**
     * The holder of the last startPreview, which a camera switch shows its preview in.
     */
    private SurfaceHolder holder;
    private volatile boolean previewing;

    public CameraManager(Context context, RentatixViewOrientation orientation) throws RentatixException {
        this.orientation = orientation;
        Camera.Parameters parameters = open(0);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            throw new RentatixException("The camera reports no preview sizes", null,
                    RentatixErrorType.NO_VALID_PREVIEW_SIZES);
        }
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width * size.height - WANTED_PIXELS) < Math.abs(best.width * best.height - WANTED_PIXELS)) {
                best = size;
            }
        }
        previewSize = best;
        applyPreviewSize(parameters);
    }

    /**
     * @return the frame size chosen at construction, which every frame has.
     */
    public final Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * @return the preview size the open camera reports.
     * @throws RentatixException when the camera parameters cannot be read
     */
    public final Camera.Size getResolution() throws RentatixException {
        try {
            return camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            throw new RentatixException("Cannot read the camera parameters", e,
                    RentatixErrorType.CAMERA_PARAMETER_EXCEPTION);
        }
    }

    /**
     * @return the size of the running preview's frames, or null while no preview runs.
     */
    public final Camera.Size getCurrentResolution() {
        return previewing ? previewSize : null;
    }

    /**
     * Frames go to the callback in this camera's buffers; the callback hands each one back through
     * addCallbackBuffer when done with it.
     */
    public final void setPreviewCallback(Camera.PreviewCallback callback) {
        camera.setPreviewCallbackWithBuffer(callback);
        int frameBytes = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        for (int i = 0; i < BUFFER_COUNT; i++) {
            camera.addCallbackBuffer(new byte[frameBytes]);
        }
    }

    public final void addCallbackBuffer(byte[] buffer) {
        camera.addCallbackBuffer(buffer);
    }

    /**
     * A holder without a surface yet starts the preview without a display; the frames show once
     * surfaceCreated calls this again with the surface.
     */
    public final void startPreview(SurfaceHolder holder) throws RentatixException {
        this.holder = holder;
        Surface surface = holder.getSurface();
        if (surface != null && surface.isValid()) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                throw new RentatixException("Cannot show the camera preview", e,
                        RentatixErrorType.CANNOT_SET_PREVIEW_DISPLAY);
            }
        }
        camera.startPreview();
        previewing = true;
    }

    /**
     * Also called when the view's surface goes after the camera was released.
     */
    public final void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
        previewing = false;
    }

    public final void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    public final boolean isTorchAvailable() {
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public final boolean isFlashOn() {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    public final void setFlash(boolean on) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            LOG.error("Cannot switch the torch " + (on ? "on" : "off"), e);
        }
    }

    /**
     * @param position 0 for the back camera, any other value for the front camera
     * @return whether the device has a camera at that position
     */
    public static boolean isPositionSupported(int position) {
        return findCamera(position) >= 0;
    }

    /**
     * Replaces the open camera by the one at the position, with the same preview size, and
     * restarts the preview in the last holder. The preview callback must be set again afterwards.
     */
    public final void setCameraPosition(int position) throws RentatixException {
        release();
        Camera.Parameters parameters = open(position);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || !sizes.contains(previewSize)) {
            throw new RentatixException("The new camera does not offer " + previewSize.width + "x" + previewSize.height,
                    null, RentatixErrorType.NEW_CAMERA_AND_PREVIOUS_CAMERA_REPORT_DIFFERENT_SIZES);
        }
        applyPreviewSize(parameters);
        if (holder != null) {
            startPreview(holder);
        }
    }

    /**
     * @return the id of the first camera facing the position's way, or -1 if there is none
     */
    private static int findCamera(int position) {
        int facing = position == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Opens the camera at the position, or the default camera when no camera reports facing that
     * way, and turns its preview upright for the screen orientation.
     */
    private Camera.Parameters open(int position) throws RentatixException {
        int cameraId = findCamera(position);
        try {
            camera = cameraId < 0 ? Camera.open() : Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new RentatixException("Cannot open camera " + cameraId, e, RentatixErrorType.CANNOT_OPEN_CAMERA);
        }
        if (camera == null) {
            throw new RentatixException("The device has no camera to open", null, RentatixErrorType.CANNOT_OPEN_CAMERA);
        }
        try {
            camera.setDisplayOrientation(getDisplayOrientation(cameraId));
            return camera.getParameters();
        } catch (RuntimeException e) {
            throw new RentatixException("Cannot set up the camera", e, RentatixErrorType.CAMERA_PARAMETER_EXCEPTION);
        }
    }

    private void applyPreviewSize(Camera.Parameters parameters) throws RentatixException {
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            throw new RentatixException("The camera will not take preview size " + previewSize.width + "x"
                    + previewSize.height, e, RentatixErrorType.CAMERA_WILL_NOT_ACCEPT_PREVIEW_SIZE);
        }
    }

    /**
     * The rotation that shows the camera image upright, from the camera's mounting and the
     * screen's rotation away from the device's natural portrait.
     */
    private int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (cameraId >= 0) {
            Camera.getCameraInfo(cameraId, info);
        }
        int degrees;
        switch (orientation) {
            case LANDSCAPE_LEFT:
                degrees = 90;
                break;
            case REVERSE_PORTRAIT:
                degrees = 180;
                break;
            case LANDSCAPE_RIGHT:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
