package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.jni.interfaces.TrackerEventHandler;

/**
 * Class the wraps an instance of a java class that we want to pass
 * to the native layer to implement as a callback.
 *
 */
@JniWrapper
public class TrackerEventHandlerContainer extends NativeHandleHolder {
    /** pointer to a c++ container we want to clean up */
    private long trackerEventHandler;

    /**
     * Instantiates container around tracker event handler.
     *
     * @param eventHandler the handler
     */
    public TrackerEventHandlerContainer(TrackerEventHandler eventHandler) {
        // The Java handler object itself is passed, not a handle, so native can call back into it.
        init(eventHandler);
    }

    @Override
    final long getNativeHandle() {
        // Passed to the tracker interfaces and the drawer, so this container must outlive all of
        // them.
        return trackerEventHandler;
    }

    /**
     * Method which cleans up the container on the native side.
     */
    public final void destroy() {
        // Frees the native container; the Java handler object is not touched.
        destroyNative();
    }

    private native void init(TrackerEventHandler eventHandler);

    private native void destroyNative();

}
