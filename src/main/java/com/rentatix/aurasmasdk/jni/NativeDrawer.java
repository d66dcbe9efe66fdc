package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.util.AspectRatio;

import java.util.List;

/**
 * <p>JNI Wrapper for native drawer interface.</p>
 */
@JniWrapper
public class NativeDrawer extends NativeHandleHolder {
    private long drawer;

    /**
     * Initiates drawer with view tracker, camera.
     *
     * @param tracker the RentatixViewTracker
     * @param trackerEventHandlerContainer the tracker event handler
     * @param aspectRatio the aspect ratio
     * @param queue  the AugmentationEventQueue
     * @param drawingRestaurant  the AugmentationRestaurant
     */
    public NativeDrawer(RentatixViewTrackerInterface tracker,
            TrackerEventHandlerContainer trackerEventHandlerContainer,
            AspectRatio aspectRatio, AugmentationEventQueue queue,
            AugmentationRestaurant drawingRestaurant) {
        // The camera lives only for the duration of init below.
        NativeCamera camera = new NativeCamera(aspectRatio);
        init(tracker.getNativeHandle(), trackerEventHandlerContainer.getNativeHandle(), camera
                .getNativeHandle(), queue.getNativeHandle(), drawingRestaurant.getNativeHandle());
        // The camera wrapper is destroyed before the constructor returns and is not kept by this
        // object.
        camera.destroy();
    }

    @Override
    final long getNativeHandle() {
        // Passed to TouchWrapper, so the drawer must outlive the touch wrapper built from it.
        return drawer;
    }

    /**
     * Call the native method to destroy the instance of NativeDrawer.
     */
    public final void destroy() {
        // After this, drawAugmentations, setupGl and cleanupGL must not be called.
        destroyNative();
    }

    /**
     * Necessary GL initializations before we can draw augs.
     *
     * @param surfaceWidth the GL surface width
     * @param surfaceHeight the GL surface height
     * @param cameraAspectRatio the camera aspect ratio
     * @param rotation the user defined rotation value
     */
    public final void setupGl(int surfaceWidth, int surfaceHeight, AspectRatio cameraAspectRatio,
            int rotation) {
        // AspectRatio is split into width and height because only primitives cross to native.
        setupGlCamera(surfaceWidth, surfaceHeight, cameraAspectRatio.width, cameraAspectRatio
                .height, rotation);
    }

    /**
     * Destroy native drawer.
     */
    private native void destroyNative();

    /**
     * Draw augmentations.
     *
     * @param time the time
     * @param forceDraw a forcing flag
     *
     * @return true if there are still augmentations to be drawn, false is drawing has finished
     */
    public native boolean drawAugmentations(int time, boolean forceDraw);

    /**
     * Cleans up GL resources.
     */
    public native void cleanupGL();

    /** Sets up GL state */
    private native void setupGlCamera(int surfaceWidth, int surfaceHeight, int cameraAspectWidth,
                                      int cameraAspectHeight, int rotation);

    /**
     * Gets the ids of augmentations that have been drawn.
     *
     * @return augmentation ids
     */
    public native List<String> getDrawnAuraIds();

    /**
     * Argument order must match the native signature: view tracker, tracker container, camera,
     * queue, restaurant.
     */
    private native void init(long viewTracker, long trackerContainer, long camera, long queue,
                             long restaurant);
}
