/*
 * Stand-in for the AR engine's native latest-frame reader (GLESHelper.drawLatestBitmap): the plain
 * renderer draws nothing, so the frame read back is a blank bitmap of the size asked for.
 */
package com.rentatix.stubs;

import android.graphics.Bitmap;

import com.rentatix.aurasmasdk.jni.GLESHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLESHelper.class)
public class ShadowGLESHelper {

    @Implementation
    protected static Bitmap drawLatestBitmap(int width, int height, int rotation) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
