package com.rentatix.aurasmasdk.trackerevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** AURA_STATE_CHANGE: the overlays and links an aura now shows. */
@JniObject
public class AuraStateChangeEvent extends TrackerEvent {
    private String auraID;
    private String worldId;
    private AuraStateElement[] state;

    public String getAuraID() {
        return auraID;
    }

    public String getWorldId() {
        return worldId;
    }

    public AuraStateElement[] getState() {
        return state;
    }

    /** One overlay of the aura and the link it shows. */
    @JniObject
    public static class AuraStateElement {
        private String overlayId;
        private String linkId;

        public String getOverlayId() {
            return overlayId;
        }

        public String getLinkId() {
            return linkId;
        }
    }
}
