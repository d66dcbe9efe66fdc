package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.jni.interfaces.DetectionHandler;
import com.rentatix.aurasmasdk.util.AspectRatio;

/**
 * <p>Class that handles the interface to the Rentatix Core, responsible for the Aura
 * detection on the native side. </p>
 */
@JniWrapper
public class VisualTrackerInterface extends JniHandle {
    /**
     * Never written from Java; it is 0 until native init stores the pointer.
     */
    private long visualTrackerInterface;
    /**
     * Need a reference here to ensure that the server request queue persists with the interface
     */
    private long serverDetectionRequestHandler;

    /**
     * Instantiates native tracker interface held by this class. It is the matches of detection in
     * this native interface that are used to render the augmentation events in the Aura.
     *
     * @param eventHandler - interface for handling asset downloading events and Aura detection
     *                     events between SDK and Rentatix core
     * @param aspectRatio  - default device camera preview size
     * @param triggerStore - native interface to the store of reference data
     * @param auraStore    - native interface to a list of known Auras
     * @param poseCalculator - native interface to pose calculation from matches
     * @param bufferingBackgroundDrawer - native interface to buffered camera frame handler
     */
    public VisualTrackerInterface(TrackerEventHandlerContainer eventHandler,
                                  AspectRatio aspectRatio,
                                  TriggerStore triggerStore,
                                  AuraStore auraStore,
                                  PoseCalculator poseCalculator,
                                  BufferingBackgroundDrawer bufferingBackgroundDrawer) {

        // The camera only exists long enough to give native init the aspect ratio.
        NativeCamera camera = new NativeCamera(aspectRatio);
        // Argument order must match the native signature. The tracker mode is the int 1, placed
        // between the pose calculator and the background drawer handles.
        init(eventHandler.getNativeHandle(),
                camera.getNativeHandle(),
                triggerStore.getNativeHandle(),
                auraStore.getNativeHandle(),
                poseCalculator.getNativeHandle(),
                // TODO: Make this configurable
                1, //NORMAL TRACKER MODE, to be migrated
                bufferingBackgroundDrawer.getNativeHandle());
        // The camera wrapper is released once init returns and is not kept by this object.
        camera.destroy();
    }

    @Override
    final long getNativeHandle() {
        // Passed to NativeDrawer and TouchWrapper through the view tracker, so this interface must
        // outlive them.
        return visualTrackerInterface;
    }

    /**
     * After this, updateTracker, the sensor setters and cleanupGL must not be called.
     */
    public final void destroy() {
        destroyNative();
    }

    public native void setDetachingAurasAvailability(boolean canDetach);

    public native void stopDetachedAura();

    /** Passes acceleration readings to the native tracker */
    public native void setAccelerationInMPerS(double accX, double accY, double accZ, double time);

    /** Passes location readings to the native tracker */
    public native void setLocationInDegrees(double latitudeInDegrees,
                                            double longitudeInDegrees,
                                            double altitudeInMeters,
                                            double horizontalAccuracyInMeters);

    /** Passes rotation readings to the native tracker */
    public native void setRotationInRadians(double angleXInRadians,
                                            double angleYInRadians,
                                            double angleZInRadians,
                                            double time);

    /**
     * Sets up native's detection request handling
     * @param detectionHandler - handler class that pushes handling out to jni interfaces in
     *                           Rentatix Core
     */
    public native void setServerDetectionRequestHandler(DetectionHandler detectionHandler);

    /** Calls native tracker update, a serious CPU hit and if called from a GLThread it will stall
     * that thread from consuming other events. This method should be called the lowest possible
     * frequency which is acceptable; mostly influenced by how often new camera data is available
     * */
    public native void updateTracker(byte[] image, int xSize, int ySize, boolean rotation, double timeStamp);

    /** This must be invoked only from a thread attached to the appropriate GL context */
    public native void cleanupGL();

    private native void init(long eventHandler,
                             long camera,
                             long triggerStore,
                             long auraStore,
                             long poseCalculator,
                             int trackerMode, long bufferingBackgroundDrawer);

    private native void destroyNative();


}
