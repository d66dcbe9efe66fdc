/*
 * Picks the EGL config used by GLRenderer.initEgl for the default display. chooseConfig asks
 * eglChooseConfig for a single match against a fixed attribute list, and throws a
 * RentatixException carrying the EGL error code when there is none.
 */
package com.rentatix.aurasmasdk.tracking;

import android.opengl.EGL14;
import android.opengl.EGLExt;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/** Chooses an RGBA8888 ES 2 config with depth that the video encoder's surface accepts too. */
final class EglConfigChooser {

    /**
     * Attribute and value pairs are read up to EGL_NONE, so that entry must stay last.
     */
    private static final int[] ATTRIBUTES = {
        EGL10.EGL_RED_SIZE, 8,
        EGL10.EGL_GREEN_SIZE, 8,
        EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_ALPHA_SIZE, 8,
        EGL10.EGL_DEPTH_SIZE, 16,
        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGLExt.EGL_RECORDABLE_ANDROID, 1,
        EGL10.EGL_NONE
    };

    final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) throws RentatixException {
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // The call can succeed with count[0] equal to 0 when nothing matches, so both cases throw.
        // Only the first config in EGL's sort order is kept.
        if (!egl.eglChooseConfig(display, ATTRIBUTES, configs, 1, count) || count[0] == 0) {
            throw new RentatixException("eglChooseConfig found no config, error code: " + egl.eglGetError(), null,
                    RentatixErrorType.EGL_ERROR);
        }
        return configs[0];
    }
}
