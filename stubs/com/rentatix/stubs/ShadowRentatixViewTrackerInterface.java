/*
 * Stand-in for the AR engine's native view tracker, which combines the trackers added to it: plain, it
 * keeps the trackers and counts its updates.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.RentatixViewTrackerInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(RentatixViewTrackerInterface.class)
public class ShadowRentatixViewTrackerInterface {

    @RealObject
    RentatixViewTrackerInterface realWrapper;

    /** The trackers added, as their Java wrappers. */
    public final List<Object> trackers = new ArrayList<Object>();
    /** Tracker updates run. */
    public int updates;

    @Implementation
    protected void init(long poseCalculator) {
        NativeHandles.register(realWrapper, "viewTrackerInterface");
    }

    @Implementation
    protected void destroyNative() {
    }

    @Implementation
    protected void addTrackerNative(long tracker) {
        trackers.add(NativeHandles.get(tracker));
    }

    @Implementation
    protected void updateTracker(double timeStamp) {
        updates++;
    }
}
