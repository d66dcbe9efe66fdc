package com.rentatix.aurasmasdk.jni.interfaces;

/** Called by the engine with a camera frame (RGB pixels) to match on the server. */
public interface DetectionHandler {
    void onDetectionRequested(int[] bitmapData, int width, int height);
}
