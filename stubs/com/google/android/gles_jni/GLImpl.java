/*
 * Stand-in for the platform's GL object behind each EGL context (com.google.android.gles_jni.GLImpl,
 * whose natives are missing on the JVM). The app draws through GLES20 and never asks a context for
 * its GL object, so this one offers nothing. A replacement class, not a shadow, for the reason
 * given in EGLImpl.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
