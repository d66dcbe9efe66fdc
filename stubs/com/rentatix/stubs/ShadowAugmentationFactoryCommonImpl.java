/*
 * Stand-in for the AR engine's native augmentation factory: plain, it keeps the web view factory it is given.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.AugmentationFactoryCommonImpl;
import com.rentatix.aurasmasdk.tracking.WebAugFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AugmentationFactoryCommonImpl.class)
public class ShadowAugmentationFactoryCommonImpl {

    @RealObject
    AugmentationFactoryCommonImpl realWrapper;

    /** The factory web augmentations would get their views from. */
    public WebAugFactory webAugFactory;

    @Implementation
    protected void init(long audio, WebAugFactory webAugFactory) {
        NativeHandles.register(realWrapper, "augmentationFactory");
        this.webAugFactory = webAugFactory;
    }

    @Implementation
    protected void destroyNative() {
    }
}
