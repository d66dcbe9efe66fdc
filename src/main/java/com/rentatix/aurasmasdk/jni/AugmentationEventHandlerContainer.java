package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** Interface to the native container that routes augmentation events between the engine parts. */
@JniWrapper
public class AugmentationEventHandlerContainer extends NativeHandleHolder {
    /** Never written from Java; it is 0 until native init stores the pointer. */
    private long augmentationEventHandlerContainer;

    /**
     * @param drawer                       the drawer
     * @param tracker                      the view tracker
     * @param eventQueue                   the augmentation event queue
     * @param trackerEventHandlerContainer the tracker event handler container
     */
    public AugmentationEventHandlerContainer(NativeDrawer drawer,
                                             RentatixViewTrackerInterface tracker,
                                             AugmentationEventQueue eventQueue,
                                             TrackerEventHandlerContainer trackerEventHandlerContainer) {
        init(drawer.getNativeHandle(), tracker.getNativeHandle(), eventQueue.getNativeHandle(),
                trackerEventHandlerContainer.getNativeHandle());
    }

    @Override
    final long getNativeHandle() {
        return augmentationEventHandlerContainer;
    }

    /** Destroys the native container. */
    public final void destroy() {
        destroyNative();
    }

    private native void init(long drawer, long tracker, long eventQueue,
                             long trackerEventHandlerContainer);

    private native void destroyNative();
}
