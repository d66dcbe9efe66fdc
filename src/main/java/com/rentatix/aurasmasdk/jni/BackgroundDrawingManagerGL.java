package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.util.AspectRatio;

/** Interface to the native manager that draws the camera frames as the GL background. */
@JniWrapper
public class BackgroundDrawingManagerGL extends NativeHandleHolder {
    /** Never written from Java; it is 0 until native init stores the pointer. */
    private long backgroundDrawingManager;

    /**
     * @param aspectRatio default camera preview size
     */
    public BackgroundDrawingManagerGL(AspectRatio aspectRatio) {
        // The camera only exists long enough to give native init the aspect ratio.
        NativeCamera camera = new NativeCamera(aspectRatio);
        init(camera.getNativeHandle());
        camera.destroy();
    }

    @Override
    final long getNativeHandle() {
        // Passed to BufferingBackgroundDrawer, so this manager must outlive it.
        return backgroundDrawingManager;
    }

    /** Destroys the native manager. */
    public final void destroy() {
        destroyNative();
    }

    /**
     * Sets the GL surface size the background is drawn to.
     *
     * @param surfaceWidth      the GL surface width
     * @param surfaceHeight     the GL surface height
     * @param cameraAspectRatio the camera aspect ratio
     * @param rotation          the orientation value
     */
    public final void resize(int surfaceWidth, int surfaceHeight, AspectRatio cameraAspectRatio,
            int rotation) {
        // AspectRatio is split into width and height because only primitives cross to native.
        resizeNative(surfaceWidth, surfaceHeight, cameraAspectRatio.width, cameraAspectRatio.height,
                rotation);
    }

    /** This must be invoked only from a thread attached to the appropriate GL context */
    public native void cleanupGL();

    private native void resizeNative(int surfaceWidth, int surfaceHeight, int cameraAspectWidth,
                                     int cameraAspectHeight, int rotation);

    /**
     * Takes the pointer of a NativeCamera.
     */
    private native void init(long camera);

    private native void destroyNative();
}
