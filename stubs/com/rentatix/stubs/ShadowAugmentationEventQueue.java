/*
 * Stand-in for the AR engine's native augmentation event queue: it forwards augmentation events to
 * the callback container last set on it, as the engine's queue does.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.AugmentationEventQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@Implements(AugmentationEventQueue.class)
public class ShadowAugmentationEventQueue {

    /** Queues not yet destroyed, oldest first. */
    static final List<ShadowAugmentationEventQueue> LIVE = new ArrayList<ShadowAugmentationEventQueue>();

    @RealObject
    AugmentationEventQueue realWrapper;

    volatile ShadowAugmentationCallbackContainer callbackContainer;

    @Implementation
    protected void init() {
        NativeHandles.register(realWrapper, "augmentationEventQueue");
        synchronized (LIVE) {
            LIVE.add(this);
        }
    }

    @Implementation
    protected void destroyNative() {
        synchronized (LIVE) {
            LIVE.remove(this);
        }
    }

    @Implementation
    protected void setCallbackContainerNative(long callbackContainer) {
        this.callbackContainer = Shadow.extract(NativeHandles.get(callbackContainer));
    }

    @Resetter
    public static void reset() {
        synchronized (LIVE) {
            LIVE.clear();
        }
    }
}
