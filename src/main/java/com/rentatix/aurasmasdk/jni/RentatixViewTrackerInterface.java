package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** Interface to the native view tracker, which combines the results of the trackers added to it. */
@JniWrapper
public class RentatixViewTrackerInterface extends JniHandle {
    /** Never written from Java; it is 0 until native init stores the pointer. */
    private long viewTrackerInterface;

    /**
     * @param poseCalculator native pose calculator, which must outlive this interface
     */
    public RentatixViewTrackerInterface(PoseCalculator poseCalculator) {
        init(poseCalculator.getNativeHandle());
    }

    @Override
    final long getNativeHandle() {
        // Passed to NativeDrawer, TouchWrapper and the event handler container.
        return viewTrackerInterface;
    }

    /** Destroys the native view tracker. */
    public final void destroy() {
        destroyNative();
    }

    /**
     * Adds a tracker (or the background drawer) whose results this view tracker uses.
     *
     * @param tracker the tracker, which must outlive this interface
     */
    public final void addTracker(NativeHandleHolder tracker) {
        addTrackerNative(tracker.getNativeHandle());
    }

    /**
     * Updates the view from the trackers' latest results.
     *
     * @param timeStamp time of the current camera frame in seconds
     */
    public native void updateTracker(double timeStamp);

    private native void addTrackerNative(long tracker);

    private native void init(long poseCalculator);

    private native void destroyNative();
}
