/*
 * Lists the augmentation event kinds; per its comment, AugmentationActionFullscreen carries both
 * the fullscreen action and its cancel.
 */
package com.rentatix.aurasmasdk.augmentationevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** Kinds of augmentation event the engine sends. */
@JniObject
public enum AugmentationEventType {
    AUGMENTATION_ACTION_FULLSCREEN,
    AUGMENTATION_ACTION_FULLSCREEN_CANCEL,
    AUGMENTATION_STARTED,
    AUGMENTATION_ACTION_INFO_PANE,
    AUGMENTATION_ACTION_LOAD_URL,
    AUGMENTATION_ERROR_EVENT
}
