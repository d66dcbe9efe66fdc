package com.rentatix.aurasmasdk.augmentationevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** AUGMENTATION_ACTION_INFO_PANE: show the URL as an info pane. */
@JniObject
public class AugmentationActionInfoPane extends AugmentationAction {
    private String triggerID;

    public String getTriggerID() {
        return triggerID;
    }
}
