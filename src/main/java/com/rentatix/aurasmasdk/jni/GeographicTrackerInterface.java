package com.rentatix.aurasmasdk.jni;

import android.location.Location;

import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.sensorsmeasurements.LocationCallback;
import com.rentatix.aurasmasdk.sensorsmeasurements.LocationTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>Class that handles the interface to the Rentatix Core, responsible for the Aura
 * detection on the native side for geographic Aura requests. </p>
 */
@JniWrapper
public class GeographicTrackerInterface extends JniHandle implements LocationCallback {
    private long geographicTrackerInterface;
    private LocationTracker locationSource;
    private ScheduledExecutorService updateExecutor;

    /**
     * Seconds between scheduled native geo updates.
     */
    private static final int GEOUPDATE_INTERVAL = 5;


    /**
     * Responsible for instantiating native geo tracker
     *  @param eventHandlerContainer - interface for handling asset downloading events and Aura
     *                             detection events between SDK and Rentatix core
     * @param tracker - sensor measurements tracker class
     * @param triggerStore - native interface to the store of reference data
     * @param auraStore - native interface to a list of known Auras
     * @param poseCalculator - native interface to pose calculation from matches
     * @param bufferingBackgroundDrawer - native interface to buffered camera frame handler
     * @param ids - ids of auras for the tracker to use
     */
    public GeographicTrackerInterface(TrackerEventHandlerContainer eventHandlerContainer,
                                      LocationTracker tracker,
                                      TriggerStore triggerStore,
                                      AuraStore auraStore,
                                      PoseCalculator poseCalculator,
                                      BufferingBackgroundDrawer bufferingBackgroundDrawer,
                                      List<String> ids) {

        // A null id list becomes an empty list, so native always receives a list.
        init(eventHandlerContainer.getNativeHandle(),
                triggerStore.getNativeHandle(),
                auraStore.getNativeHandle(),
                poseCalculator.getNativeHandle(),
                bufferingBackgroundDrawer.getNativeHandle(),
                ids == null ? new ArrayList<String>(0) : ids);
        // The listener and the scheduler are set up only after init, because both call native
        // methods on this object at any time after this point.
        locationSource = tracker;
        locationSource.setListener(this);

        // Updates native with last location, last accuracy and current time so that native can
        // decide if detecting is required, it is called repeatedly with the same location data
        // since the gps update rate is lower than native detects at. This prevents unnecessary
        // cpu usage, changing GEOUPDATE_INTERVAL is best done to match the fastest gps update
        // rate the location manager is being updated at
        updateExecutor = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay means the next run starts 5 seconds after the previous one finishes.
        // Example: if a run takes 1 s and starts at 5 s, the next starts at about 11 s. The first
        // run is after 5 s.
        updateExecutor.scheduleWithFixedDelay(new GeoTrackerUpdater(this),
                GEOUPDATE_INTERVAL, GEOUPDATE_INTERVAL, TimeUnit.SECONDS);
    }

    /** @see NativeHandleHolder#getNativeHandle() */
    @Override
    final long getNativeHandle() {
        return geographicTrackerInterface;
    }

    /** Destroys native geo tracker interface, under the lock of the native calls on other threads. */
    public synchronized final void destroy() {
        // Stops further scheduled updates before the native side is destroyed.
        updateExecutor.shutdownNow();
        // Detaches from the location source so no later onLocation reaches a destroyed native
        // tracker.
        locationSource.setListener(null);
        destroyNative();
    }

    /** Callback from external location source, use this to update this class and
     * native tracker */
    @Override
    public synchronized final void onLocation(Location candidateLocation) {
        // Synchronized with updateTracker so a location change and the scheduled update never run
        // the native calls at the same time. Altitude is not passed, only latitude, longitude and
        // accuracy.
        updateGeographicLocation(candidateLocation
                .getLatitude(), candidateLocation.getLongitude(),
                candidateLocation.getAccuracy());
        updateTracker();
    }

    public native void setDetachingAurasAvailability(boolean canDetach);

    public native void stopDetachedAura();

    /**
     * Calls native for triggering the information needed for retrieving Auras from Rentatix servers
     * @param location - location string associated with the country, region, city and in some case
     *                 Rentatix server-specific 4 to 5 digit codes
     */
    public final void startGeographicAura(String location) {
        // Runs one tracker update at once instead of waiting up to GEOUPDATE_INTERVAL seconds for
        // the scheduler.
        startGeographicAuraNative(location);
        updateTracker();
    }

    public native List<String> getAvailableGeographicAuras();

    /** Calls native geo tracker to update with the last location if necessary. Since native has
     * to perform this function at a high rate, the method in native returns quickly. If a location
     * has not been set by {@link #updateGeographicLocation(double, double, double)}, native
     * immediately removes all geo triggers to save itself repeatedly churning through the same
     * stale geo trigger data. If native has enough location to perform a look up, then it first
     * runs checks to deterimine if another lookup is necessary for the current location and age of
     * the previous lookup. If all is well, the lookup proceeds in a background thread and this
     * method returns. */
    public synchronized final void updateTracker() {
        // Called from the scheduler thread, from onLocation and from startGeographicAura; the lock
        // serialises them.
        updateGeographicTrackerNative();
    }


    private native void startGeographicAuraNative(String location);

    private native void destroyNative();

    private native void updateGeographicLocation(double latitude, double longitude, double accuracy);

    private native void updateGeographicTrackerNative();

    private native void init(long containerHandle,
                             long triggerStoreHandle,
                             long auraStoreHandle,
                             long poseCalculatorHandle,
                             long bufferingBackgroundDrawer,
                             List<String> ids);
}
