package com.rentatix.aurasmasdk.util;

import android.hardware.Camera;

/** A frame size in pixels, such as the camera's preview size. */
public final class AspectRatio {
    public final int width;
    public final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public AspectRatio(Camera.Size size) {
        this(size.width, size.height);
    }
}
