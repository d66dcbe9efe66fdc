package com.rentatix.aurasmasdk.jni.interfaces;

import com.rentatix.aurasmasdk.trackerevents.TrackerEvent;

/** Called by the engine with each tracker event. */
public interface TrackerEventHandler {
    void onTrackerEvent(TrackerEvent trackerEvent);
}
