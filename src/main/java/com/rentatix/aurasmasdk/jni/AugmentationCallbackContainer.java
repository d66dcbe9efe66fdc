package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.jni.interfaces.AugmentationEventHandler;

/** Wraps a Java augmentation event handler so native can call back into it. */
@JniWrapper
public class AugmentationCallbackContainer extends NativeHandleHolder {
    /** Never written from Java; it is 0 until native init stores the pointer. */
    private long augmentationCallbackContainer;

    /**
     * @param eventHandler the handler native calls with each augmentation event
     * @param auraStore    the store the events' auras are looked up in
     */
    public AugmentationCallbackContainer(AugmentationEventHandler eventHandler, AuraStore auraStore) {
        // The Java handler object itself is passed, not a handle, so native can call back into it.
        init(eventHandler, auraStore.getNativeHandle());
    }

    @Override
    final long getNativeHandle() {
        return augmentationCallbackContainer;
    }

    /** Frees the native container; the Java handler object is not touched. */
    public final void destroy() {
        destroyNative();
    }

    private native void init(AugmentationEventHandler eventHandler, long auraStore);

    private native void destroyNative();
}
