package com.rentatix.aurasmasdk.trackerevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** GL_VIEWS_REQUIRED: the number of GL views the augmentations need. */
@JniObject
public class GLViewsRequired extends TrackerEvent {
    private int numViewsRequired;

    public int getNumViewsRequired() {
        return numViewsRequired;
    }
}
