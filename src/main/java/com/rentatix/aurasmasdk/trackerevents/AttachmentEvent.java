package com.rentatix.aurasmasdk.trackerevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** Start or end of detaching or attaching an aura. */
@JniObject
public class AttachmentEvent extends TrackerEvent {
    private String triggerId;
    private String auraId;

    public String getTriggerId() {
        return triggerId;
    }

    public String getAuraId() {
        return auraId;
    }
}
