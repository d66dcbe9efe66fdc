package com.rentatix.aurasmasdk.trackerevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** An event from the engine's trackers; the engine fills the fields, there are no setters. */
@JniObject
public abstract class TrackerEvent {
    private TrackerEventType trackerEventType;

    public TrackerEventType getTrackerEventType() {
        return trackerEventType;
    }
}
