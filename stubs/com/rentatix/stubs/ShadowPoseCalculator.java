/*
 * Stand-in for the AR engine's native pose calculator (PoseCalculator): plain, it keeps the fullscreen
 * rectangle it is given.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.PoseCalculator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(PoseCalculator.class)
public class ShadowPoseCalculator {

    @RealObject
    PoseCalculator realWrapper;

    /** The last fullscreen rectangle set: left, top, width, height. */
    public float[] fullscreen;

    @Implementation
    protected void init(long rentatixNativeCamera) {
        NativeHandles.register(realWrapper, "poseCalculator");
    }

    @Implementation
    protected void destroyNative() {
    }

    @Implementation
    protected void setFullscreenSize(float pX, float pY, float pWidth, float pHeight) {
        fullscreen = new float[] {pX, pY, pWidth, pHeight};
    }
}
