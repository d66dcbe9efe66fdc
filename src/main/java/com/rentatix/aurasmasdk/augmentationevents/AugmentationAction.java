package com.rentatix.aurasmasdk.augmentationevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** An action a user triggered on an augmentation, with the URL it carries. */
@JniObject
public abstract class AugmentationAction extends AugmentationEvent {
    private String url;

    public String getURL() {
        return url;
    }
}
