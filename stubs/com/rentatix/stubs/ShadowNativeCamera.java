/*
 * Stand-in for the AR engine's native camera model (NativeCamera): init takes the camera aspect ratio and
 * gives the wrapper a handle; the model is only read by the engine parts built from it.
 */
package com.rentatix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.rentatix.aurasmasdk.jni.NativeCamera")
public class ShadowNativeCamera {

    @RealObject
    Object realWrapper;

    @Implementation
    protected void init(int aspectWidth, int aspectHeight) {
        NativeHandles.register(realWrapper, "camera");
    }

    @Implementation
    protected void destroyNative() {
    }
}
