/*
 * Stand-in for the AR engine's native augmentation restaurant: plain, it keeps the event queue it posts to.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.AugmentationRestaurant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AugmentationRestaurant.class)
public class ShadowAugmentationRestaurant {

    @RealObject
    AugmentationRestaurant realWrapper;

    /** The queue the restaurant posts its events to. */
    public Object eventQueue;

    @Implementation
    protected void init(long downloadManager, long factory) {
        NativeHandles.register(realWrapper, "augmentationRestaurant");
    }

    @Implementation
    protected void destroyNative() {
    }

    @Implementation
    protected void setEventQueueNative(long eventQueue) {
        this.eventQueue = NativeHandles.get(eventQueue);
    }
}
