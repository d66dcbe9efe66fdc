/*
 * Stand-in for the AR engine's native augmentation loader container: plain.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.AugmentationLoaderContainer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Init only registers a handle; the restaurant handle passed in goes unused.
 */
@Implements(AugmentationLoaderContainer.class)
public class ShadowAugmentationLoaderContainer {

    @RealObject
    AugmentationLoaderContainer realWrapper;

    @Implementation
    protected void init(long restaurant) {
        NativeHandles.register(realWrapper, "augmentationLoaderContainer");
    }

    @Implementation
    protected void destroyNative() {
    }
}
