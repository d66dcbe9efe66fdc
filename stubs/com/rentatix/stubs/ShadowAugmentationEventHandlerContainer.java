/*
 * Stand-in for the AR engine's native augmentation event routing container: plain.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.AugmentationEventHandlerContainer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Init only registers a handle; the four native handles passed in go unused.
 */
@Implements(AugmentationEventHandlerContainer.class)
public class ShadowAugmentationEventHandlerContainer {

    @RealObject
    AugmentationEventHandlerContainer realWrapper;

    @Implementation
    protected void init(long drawer, long tracker, long eventQueue, long trackerEventHandlerContainer) {
        NativeHandles.register(realWrapper, "augmentationEventHandlerContainer");
    }

    @Implementation
    protected void destroyNative() {
    }
}
