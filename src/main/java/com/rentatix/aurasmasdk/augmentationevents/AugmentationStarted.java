package com.rentatix.aurasmasdk.augmentationevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** AUGMENTATION_STARTED: an augmentation started on a trigger. */
@JniObject
public class AugmentationStarted extends AugmentationEvent {
    private String triggerID;

    public String getTriggerID() {
        return triggerID;
    }
}
