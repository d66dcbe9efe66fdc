package com.rentatix.aurasmasdk.jni;

/**
 * Struct to perform repeated updates of native geo tracker at fixed intervals, separate thread
 * required so as not to stall drawing.
 */
final class GeoTrackerUpdater implements Runnable {
    /**
     * Runs on the single-thread scheduler owned by the tracker, not on the drawing thread.
     */
    final GeographicTrackerInterface tracker;

    GeoTrackerUpdater(GeographicTrackerInterface tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // Shares the tracker's lock with onLocation, so it waits while a location update is
        // running.
        tracker.updateTracker();
    }
}
