package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** Interface to the native container that runs augmentation loading for a restaurant. */
@JniWrapper
public class AugmentationLoaderContainer extends NativeHandleHolder {
    /** Never written from Java; it is 0 until native init stores the pointer. */
    private long augmentationLoaderContainer;

    /**
     * @param restaurant the restaurant whose augmentations are loaded
     */
    public AugmentationLoaderContainer(AugmentationRestaurant restaurant) {
        init(restaurant.getNativeHandle());
    }

    @Override
    final long getNativeHandle() {
        return augmentationLoaderContainer;
    }

    /** Destroys the native container. */
    public final void destroy() {
        destroyNative();
    }

    private native void init(long restaurant);

    private native void destroyNative();
}
