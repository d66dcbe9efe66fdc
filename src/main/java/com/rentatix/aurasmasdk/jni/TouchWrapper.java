package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** Java wrapper to native Touch Wrapper class */
@JniWrapper
public class TouchWrapper extends NativeHandleHolder {
    /**
     * Never written from Java; it is 0 until native init stores the pointer.
     */
    private long touchWrapper;

    /**
     * Instantiates native Touch Wrapper which handles touch events
     *
     * @param drawer           Native RentatixNativeDrawer
     * @param tracker          RentatixNativeViewTracker
     * @param augmentationQueue RentatixNativeAugmentationOverlayQueue
     */
    public TouchWrapper(NativeDrawer drawer,
                        RentatixViewTrackerInterface tracker,
                        AugmentationEventQueue augmentationQueue) {
        // Drawer, view tracker and queue must all have live native handles. This wrapper must be
        // destroyed before any of them.
        init(drawer.getNativeHandle(), tracker.getNativeHandle(), augmentationQueue
                .getNativeHandle());
    }

    @Override
    final long getNativeHandle() {
        // Reads 0 until native init has stored the pointer.
        return touchWrapper;
    }

    /** Destroys native Touch Wrapper. */
    public final void destroy() {
        // After this, none of the tap, swipe, rotate or zoom methods may be called.
        destroyNative();
    }

    /**
     * Handle tap at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     */
    public native void didTap(float pX, float pY);

    /**
     * Handle double tap at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     */
    public native void didDoubleTap(float pX, float pY);

    /**
     * Handle start of swipe at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     */
    public native void startSwipe(float pX, float pY);

    /**
     * Handle continuing swipe at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     */
    public native void continueSwipe(float pX, float pY);

    /**
     * Handle end swipe at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     */
    public native void endSwipe(float pX, float pY);

    /**
     * Handle start rotate at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     * @param pAngle rotation angle
     */
    public native void startRotate(float pX, float pY,
                                   double pAngle);

    /**
     * Handle continuing rotate at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     * @param pAngle rotation angle
     */
    public native void continueRotate(float pX, float pY,
                                      double pAngle);

    /**
     * Handle end rotate at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     * @param pAngle rotation angle
     */
    public native void endRotate(float pX, float pY,
                                 double pAngle);

    /**
     * Handle start pinching/zoom at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     * @param pSpan pinch span
     * @param pAngle rotation angle
     */
    public native void startZoom(float pX, float pY,
                                 double pSpan,
                                 double pAngle);

    /**
     * Handle continuing pinching/zoom at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     * @param pSpan pinch span
     * @param pAngle rotation angle
     */
    public native void continueZoom(float pX, float pY,
                                    double pSpan,
                                    double pAngle);

    /**
     * Handle end pinching/zoom at given coordinates.
     *
     * @param pX x coordinate
     * @param pY y coordinate
     * @param pSpan pinch span
     * @param pAngle rotation angle
     */
    public native void endZoom(float pX, float pY,
                               double pSpan,
                               double pAngle);

    /**
     * Argument order must match the native signature: drawer, tracker, queue.
     */
    private native void init(long drawer, long tracker,
                             long augmentationQueue);

    /**
     * Each gesture is expected as a start call, any number of continue calls, then an end call.
     */
    private native void destroyNative();

}
