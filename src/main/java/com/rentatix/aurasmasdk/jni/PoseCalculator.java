package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.util.AspectRatio;

/**
 * Class to define native pose calculator interface
 *
 */
@JniWrapper
public class PoseCalculator extends NativeHandleHolder {
    /** the pointer to native interface which this is wrapping */
    private long poseCalculator;

    /**
     * Instantiates PoseCalculator with default camera aspect ratio.
     *
     * @param aspectRatio default ratio
     */
    public PoseCalculator(AspectRatio aspectRatio) {
        // The camera only exists long enough to give native init the aspect ratio.
        NativeCamera camera = new NativeCamera(aspectRatio);

        this.init(camera.getNativeHandle());

        // The camera wrapper is released once init returns; this object keeps no reference to it.
        camera.destroy();
    }

    @Override
    final long getNativeHandle() {
        // Passed to both tracker interfaces, so this calculator must outlive them.
        return poseCalculator;
    }

    /**
     * Destroys instance of native pose calculator
     */
    public final void destroy() {
        // After this, setFullscreenSize must not be called.
        this.destroyNative();
    }

    /**
     * Method to set the user screen size in the native pose calculator.
     *
     * @param pX left offset in screen coordinates
     * @param pY top offset in screen coordinates
     * @param pWidth width of the fullscreen area in screen coordinates
     * @param pHeight height of the fullscreen area in screen coordinates
     */
    public native void setFullscreenSize(float pX, float pY, float pWidth, float pHeight);

    private native void destroyNative();

    /**
     * Takes the pointer of a NativeCamera.
     */
    private native void init(long rentatixNativeCamera);
}
