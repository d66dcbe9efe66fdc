/*
 * Stand-in for the AR engine's native audio tracker: plain, it counts the audio bytes it is handed.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.AudioTrackerInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioTrackerInterface.class)
public class ShadowAudioTrackerInterface {

    @RealObject
    AudioTrackerInterface realWrapper;

    /** Audio bytes handed to the tracker. */
    public long audioBytes;
    /** Whether auras may detach. */
    public boolean canDetach;

    @Implementation
    protected void init(long eventHandler, long triggerStore, long auraStore, long poseCalculator,
            long bufferingBackgroundDrawer) {
        NativeHandles.register(realWrapper, "audioTrackerInterface");
    }

    @Implementation
    protected void destroyNative() {
    }

    @Implementation
    protected void updateAudioTracker(byte[] audio, int length, double timeStamp) {
        audioBytes += length;
    }

    @Implementation
    protected void setDetachingAurasAvailability(boolean canDetach) {
        this.canDetach = canDetach;
    }

    @Implementation
    protected void stopDetachedAura() {
    }
}
