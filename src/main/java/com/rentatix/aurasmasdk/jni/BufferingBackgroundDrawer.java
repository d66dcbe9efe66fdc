package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** Class that gives GLUpdate objects the ability to push and pull camera frames */
@JniWrapper
public class BufferingBackgroundDrawer extends NativeHandleHolder {
    /** pointer to underlying c++ buffering background drawing mechanism */
    private long bufferingBackgroundDrawer;


    /**
     * Instantiates native tracker interface
     *
     * @param drawingManager the drawing manager that will be asked to draw the frame
     *                       we are passing in
     */
    public BufferingBackgroundDrawer(BackgroundDrawingManagerGL drawingManager) {
        // The drawing manager must already hold a live native handle, because only its pointer is
        // handed to the native side here.
        init(drawingManager.getNativeHandle());
    }

    /**
     * The field is never written from Java, so it reads 0 until native init stores the pointer.
     */
    @Override
    final long getNativeHandle() {
        return bufferingBackgroundDrawer;
    }

    /** Destroy interface. */
    public final void destroy() {
        // After this returns, updateTracker must not be called, because the native side it
        // forwards to has been released.
        destroyNative();
    }

    /**
     * An update step should be performed momentarily after new image data is available and
     * having invoked {@link #destroy()} on this object, the native analogue has been released,
     * and this method running after will crash the application. It is up to the developer to
     * ensure that {@link #updateTracker(byte[], int, int, boolean, double)} is called prior to the
     * native analogue being released by calling {@link #destroy()}
     * @param image image data
     * @param xSize - image x dimension
     * @param ySize - image y dimension
     * @param rotation - whether the image is rotated
     * @param timeStamp - time the image was taken
     */
    public native void updateTracker(byte[] image, int xSize, int ySize, boolean rotation,
            double timeStamp);


    private native void destroyNative();
    /**
     * Takes the raw pointer of a BackgroundDrawingManagerGL.
     */
    private native void init(long bkgdDrawerManagerGL);
}
