package com.rentatix.aurasmasdk.trackerevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** WORLD_FOUND: a trigger (world) was found. */
@JniObject
public class WorldFound extends TrackerEvent {
    private String worldId;

    public String getWorldId() {
        return worldId;
    }
}
