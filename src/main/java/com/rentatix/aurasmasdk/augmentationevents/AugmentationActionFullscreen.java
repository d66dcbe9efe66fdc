package com.rentatix.aurasmasdk.augmentationevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** AUGMENTATION_ACTION_FULLSCREEN or its cancel, with the camera position to use. */
@JniObject
public class AugmentationActionFullscreen extends AugmentationAction {
    private int cameraPosition;

    public int getCameraPosition() {
        return cameraPosition;
    }
}
