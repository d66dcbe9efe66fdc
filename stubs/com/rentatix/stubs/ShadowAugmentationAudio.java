/*
 * Stand-in for the AR engine's native augmentation audio: plain (no augmentation plays sound).
 */
package com.rentatix.stubs;

import android.content.Context;

import com.rentatix.aurasmasdk.jni.AugmentationAudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AugmentationAudio.class)
public class ShadowAugmentationAudio {

    @RealObject
    AugmentationAudio realWrapper;

    @Implementation
    protected void init(Context context) {
        NativeHandles.register(realWrapper, "augmentationAudio");
    }

    @Implementation
    protected void destroyNative() {
    }
}
