/*
 * Holds a load-URL action's trigger id beside the URL and event fields inherited from
 * AugmentationAction.
 */
package com.rentatix.aurasmasdk.augmentationevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** AUGMENTATION_ACTION_LOAD_URL: load the URL. */
@JniObject
public class AugmentationActionLoadURL extends AugmentationAction {
    private String triggerID;

    public String getTriggerID() {
        return triggerID;
    }
}
