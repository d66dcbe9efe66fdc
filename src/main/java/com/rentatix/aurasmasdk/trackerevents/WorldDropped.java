package com.rentatix.aurasmasdk.trackerevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** WORLD_DROPPED: a trigger (world) was lost. */
@JniObject
public class WorldDropped extends TrackerEvent {
    private String worldId;

    public String getWorldId() {
        return worldId;
    }
}
