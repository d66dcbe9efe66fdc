package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** Interface to the native restaurant that loads augmentations and serves them to the drawer. */
@JniWrapper
public class AugmentationRestaurant extends NativeHandleHolder {
    /** Never written from Java; it is 0 until native init stores the pointer. */
    private long augmentationRestaurant;

    /**
     * @param downloadManager fetches the data the augmentations need
     * @param factory         creates the augmentations
     */
    public AugmentationRestaurant(CoreDownloadManager downloadManager,
                                  AugmentationFactoryCommonImpl factory) {
        init(downloadManager.getNativeHandle(), factory.getNativeHandle());
    }

    @Override
    final long getNativeHandle() {
        return augmentationRestaurant;
    }

    /** Destroys the native restaurant. */
    public final void destroy() {
        destroyNative();
    }

    /**
     * Sets the queue the augmentations post their events to.
     *
     * @param eventQueue the queue, which must outlive this restaurant
     */
    public final void setEventQueue(AugmentationEventQueue eventQueue) {
        setEventQueueNative(eventQueue.getNativeHandle());
    }

    private native void setEventQueueNative(long eventQueue);

    private native void init(long downloadManager, long factory);

    private native void destroyNative();
}
