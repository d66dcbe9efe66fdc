/*
 * Carries an augmentation failure's message and a flag for whether it is permanent, exposed only
 * through getters with no setters.
 */
package com.rentatix.aurasmasdk.augmentationevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** AUGMENTATION_ERROR_EVENT: an augmentation failed, permanently or not. */
@JniObject
public class AugmentationErrorEvent extends AugmentationEvent {
    private String message;
    private boolean permanent;

    public String getMessage() {
        return message;
    }

    public boolean isPermanent() {
        return permanent;
    }
}
