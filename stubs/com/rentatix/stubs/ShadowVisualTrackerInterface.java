/*
 * Stand-in for the AR engine's native visual tracker: it recognises nothing itself. When a
 * server-detection handler is set it hands each camera frame to it as RGB pixels, as the engine
 * asks the server about frames it cannot match; sensor readings are kept.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.VisualTrackerInterface;
import com.rentatix.aurasmasdk.jni.interfaces.DetectionHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VisualTrackerInterface.class)
public class ShadowVisualTrackerInterface {

    @RealObject
    VisualTrackerInterface realWrapper;

    private volatile DetectionHandler detectionHandler;
    /** Frames the tracker was updated with. */
    public volatile int frames;
    /** Whether auras may detach. */
    public boolean canDetach;
    /** The last readings given, or null. */
    public double[] acceleration;
    public double[] rotation;
    public double[] location;

    @Implementation
    protected void init(long eventHandler, long camera, long triggerStore, long auraStore, long poseCalculator,
            int trackerMode, long bufferingBackgroundDrawer) {
        NativeHandles.register(realWrapper, "visualTrackerInterface");
    }

    @Implementation
    protected void destroyNative() {
        detectionHandler = null;
    }

    @Implementation
    protected void setServerDetectionRequestHandler(DetectionHandler detectionHandler) {
        this.detectionHandler = detectionHandler;
    }

    @Implementation
    protected void updateTracker(byte[] image, int xSize, int ySize, boolean rotation, double timeStamp) {
        frames++;
        DetectionHandler handler = detectionHandler;
        if (handler != null) {
            handler.onDetectionRequested(nv21ToRgb(image, xSize, ySize), xSize, ySize);
        }
    }

    @Implementation
    protected void setDetachingAurasAvailability(boolean canDetach) {
        this.canDetach = canDetach;
    }

    @Implementation
    protected void stopDetachedAura() {
    }

    @Implementation
    protected void setAccelerationInMPerS(double x, double y, double z, double time) {
        acceleration = new double[] {x, y, z};
    }

    @Implementation
    protected void setLocationInDegrees(double latitude, double longitude, double altitude, double accuracy) {
        location = new double[] {latitude, longitude, altitude, accuracy};
    }

    @Implementation
    protected void setRotationInRadians(double x, double y, double z, double time) {
        rotation = new double[] {x, y, z};
    }

    @Implementation
    protected void cleanupGL() {
    }

    /** NV21 (full-size Y plane, then interleaved V/U at half size) to opaque ARGB pixels. */
    static int[] nv21ToRgb(byte[] nv21, int width, int height) {
        int[] rgb = new int[width * height];
        int frameSize = width * height;
        for (int row = 0; row < height; row++) {
            int uv = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = Math.max(0, (nv21[row * width + col] & 0xff) - 16);
                int v = (nv21[uv + (col & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (col & ~1) + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                rgb[row * width + col] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return rgb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 262143);
    }
}
