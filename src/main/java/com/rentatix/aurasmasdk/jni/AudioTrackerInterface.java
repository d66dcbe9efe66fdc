package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** Interface to the native tracker that detects auras from microphone audio. */
@JniWrapper
public class AudioTrackerInterface extends JniHandle {
    /** Never written from Java; it is 0 until native init stores the pointer. */
    private long audioTrackerInterface;

    /**
     * @param eventHandler              receives the tracker events
     * @param triggerStore              native interface to the store of reference data
     * @param auraStore                 native interface to a list of known Auras
     * @param poseCalculator            native interface to pose calculation from matches
     * @param bufferingBackgroundDrawer native interface to buffered camera frame handler
     */
    public AudioTrackerInterface(TrackerEventHandlerContainer eventHandler,
                                 TriggerStore triggerStore,
                                 AuraStore auraStore,
                                 PoseCalculator poseCalculator,
                                 BufferingBackgroundDrawer bufferingBackgroundDrawer) {
        init(eventHandler.getNativeHandle(),
                triggerStore.getNativeHandle(),
                auraStore.getNativeHandle(),
                poseCalculator.getNativeHandle(),
                bufferingBackgroundDrawer.getNativeHandle());
    }

    @Override
    final long getNativeHandle() {
        return audioTrackerInterface;
    }

    /** After this, updateAudioTracker must not be called. */
    public final void destroy() {
        destroyNative();
    }

    /**
     * Passes recorded audio to the native tracker.
     *
     * @param audio     16 kHz mono 16-bit PCM bytes
     * @param length    number of valid bytes in audio
     * @param timeStamp time of the recording in seconds
     */
    public native void updateAudioTracker(byte[] audio, int length, double timeStamp);

    public native void setDetachingAurasAvailability(boolean canDetach);

    public native void stopDetachedAura();

    private native void init(long eventHandler,
                             long triggerStore,
                             long auraStore,
                             long poseCalculator,
                             long bufferingBackgroundDrawer);

    private native void destroyNative();
}
