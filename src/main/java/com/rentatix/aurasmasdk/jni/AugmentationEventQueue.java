package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** Interface to the native queue that carries augmentation events from the engine to Java. */
@JniWrapper
public class AugmentationEventQueue extends NativeHandleHolder {
    /** Never written from Java; it is 0 until native init stores the pointer. */
    private long augmentationEventQueue;

    public AugmentationEventQueue() {
        init();
    }

    @Override
    final long getNativeHandle() {
        return augmentationEventQueue;
    }

    /** Destroys the native queue. */
    public final void destroy() {
        destroyNative();
    }

    /**
     * Sets the container whose handler receives the queued events.
     *
     * @param callbackContainer the container, which must outlive this queue
     */
    public final void setCallbackContainer(AugmentationCallbackContainer callbackContainer) {
        setCallbackContainerNative(callbackContainer.getNativeHandle());
    }

    private native void setCallbackContainerNative(long callbackContainer);

    private native void init();

    private native void destroyNative();
}
