/*
 * Stand-in for the AR engine's native geographic tracker: it offers the aura ids it was built
 * with; starting one of them, location updates and tracker updates are recorded, nothing is
 * looked up.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.GeographicTrackerInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(GeographicTrackerInterface.class)
public class ShadowGeographicTrackerInterface {

    @RealObject
    GeographicTrackerInterface realWrapper;

    private List<String> ids;
    /** The geo auras started, in order. */
    public final List<String> started = new ArrayList<String>();
    /** The last location given: latitude, longitude, accuracy; or null. */
    public double[] location;
    /** Whether auras may detach. */
    public boolean canDetach;

    @Implementation
    protected void init(long containerHandle, long triggerStoreHandle, long auraStoreHandle,
            long poseCalculatorHandle, long bufferingBackgroundDrawer, List<String> ids) {
        NativeHandles.register(realWrapper, "geographicTrackerInterface");
        this.ids = new ArrayList<String>(ids);
    }

    @Implementation
    protected void destroyNative() {
    }

    @Implementation
    protected List<String> getAvailableGeographicAuras() {
        return new ArrayList<String>(ids);
    }

    @Implementation
    protected void startGeographicAuraNative(String location) {
        started.add(location);
    }

    @Implementation
    protected void updateGeographicLocation(double latitude, double longitude, double accuracy) {
        location = new double[] {latitude, longitude, accuracy};
    }

    @Implementation
    protected void updateGeographicTrackerNative() {
    }

    @Implementation
    protected void setDetachingAurasAvailability(boolean canDetach) {
        this.canDetach = canDetach;
    }

    @Implementation
    protected void stopDetachedAura() {
    }
}
