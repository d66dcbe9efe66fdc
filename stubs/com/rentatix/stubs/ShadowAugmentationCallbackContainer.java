/*
 * Stand-in for the AR engine's native augmentation callback container: it keeps the Java handler
 * it is given; the event queue it is set on delivers augmentation events to that handler.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.AugmentationCallbackContainer;
import com.rentatix.aurasmasdk.jni.interfaces.AugmentationEventHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AugmentationCallbackContainer.class)
public class ShadowAugmentationCallbackContainer {

    @RealObject
    AugmentationCallbackContainer realWrapper;

    volatile AugmentationEventHandler handler;

    @Implementation
    protected void init(AugmentationEventHandler eventHandler, long auraStore) {
        NativeHandles.register(realWrapper, "augmentationCallbackContainer");
        handler = eventHandler;
    }

    @Implementation
    protected void destroyNative() {
        handler = null;
    }
}
