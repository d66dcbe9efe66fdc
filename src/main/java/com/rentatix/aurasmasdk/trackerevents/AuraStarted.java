/*
 * Event object for AURA_STARTED. Native code fills worldId and auraId, and there are no Java
 * setters.
 */
package com.rentatix.aurasmasdk.trackerevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** AURA_STARTED: an aura started on a world. */
@JniObject
public class AuraStarted extends TrackerEvent {
    private String worldId;
    private String auraId;

    public String getWorldId() {
        return worldId;
    }

    public String getAuraId() {
        return auraId;
    }
}
