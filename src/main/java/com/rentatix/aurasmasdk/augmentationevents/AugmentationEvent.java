package com.rentatix.aurasmasdk.augmentationevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** An event from an augmentation; the engine fills the fields, there are no setters. */
@JniObject
public abstract class AugmentationEvent {
    private AugmentationEventType augmentationEventType;
    private String linkID;
    private String auraID;
    /** The usage statistic id the event is recorded under. */
    private int type;

    public AugmentationEventType getAugmentationEventTypeType() {
        return augmentationEventType;
    }

    public String getLinkID() {
        return linkID;
    }

    public String getAuraID() {
        return auraID;
    }

    public int getType() {
        return type;
    }
}
