package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.util.AspectRatio;

/** JNI wrapper to the NativeCamera class in native.
 */
@JniWrapper
class NativeCamera extends NativeHandleHolder {
    /**
     * Never written from Java; it is 0 until native init stores the pointer.
     */
    private long camera;

    /**
     * Instantiates and initializes a NativeCamera
     *
     * @param aspectRatio devices default camera aspect ratio
     */
    public NativeCamera(AspectRatio aspectRatio) {
        // Only the width and height of the ratio reach native.
        init(aspectRatio.width, aspectRatio.height);
    }

    @Override
    final long getNativeHandle() {
        return camera;
    }

    /**
     * Method to destroy camera.
     */
    public final void destroy() {
        // The camera is used only as a short-lived init argument by other wrappers and is
        // destroyed right after.
        destroyNative();
    }

    private native void init(int aspectWidth, int aspectHeight);

    private native void destroyNative();
}
