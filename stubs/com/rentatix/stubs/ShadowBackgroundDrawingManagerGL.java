/*
 * Stand-in for the AR engine's native GL background drawing manager: plain, it keeps the surface size it
 * is resized to.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.BackgroundDrawingManagerGL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BackgroundDrawingManagerGL.class)
public class ShadowBackgroundDrawingManagerGL {

    @RealObject
    BackgroundDrawingManagerGL realWrapper;

    /** The surface size last set, or 0. */
    public int surfaceWidth;
    public int surfaceHeight;

    @Implementation
    protected void init(long camera) {
        NativeHandles.register(realWrapper, "backgroundDrawingManager");
    }

    @Implementation
    protected void destroyNative() {
    }

    @Implementation
    protected void resizeNative(int surfaceWidth, int surfaceHeight, int cameraAspectWidth, int cameraAspectHeight,
            int rotation) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
    }

    @Implementation
    protected void cleanupGL() {
    }
}
