package com.rentatix.aurasmasdk.jni;

import android.graphics.Bitmap;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/**
 * Class the wraps an OpenGL-ES latest frame bitmap diagnostic viewer for JNI
 */
@JniWrapper
public class GLESHelper extends JniBase {

    /**
     * Draws latest frame that went through tracker processing into a bitmap
     *
     * @param width    desired bitmap width
     * @param height   desired bitmap height
     * @param rotation rotation of the frame
     * @return         the created bitmap
     */
    public static native Bitmap drawLatestBitmap(int width, int height, int rotation);

}
