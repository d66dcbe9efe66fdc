package com.rentatix.aurasmasdk.jni.interfaces;

import com.rentatix.aurasmasdk.augmentationevents.AugmentationEvent;

/** Called by the engine with each augmentation event. */
public interface AugmentationEventHandler {
    void onAugmentationEvent(AugmentationEvent augmentationEvent);
}
