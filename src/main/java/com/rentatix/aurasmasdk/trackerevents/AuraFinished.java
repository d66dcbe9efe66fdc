/*
 * Event object for AURA_FINISHED. Native code fills both ids, and Java only reads them through the
 * getters.
 */
package com.rentatix.aurasmasdk.trackerevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** AURA_FINISHED: an aura finished on a world. */
@JniObject
public class AuraFinished extends TrackerEvent {
    private String worldId;
    private String auraId;

    public String getWorldId() {
        return worldId;
    }

    public String getAuraId() {
        return auraId;
    }
}
