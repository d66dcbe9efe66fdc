package com.rentatix.aurasmasdk.tracking;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/** The video encoder's input Surface as an EGL window surface the renderer draws into. */
final class InputSurface {

    private final Surface surface;
    private final EGLSurface eglSurface;

    InputSurface(Surface surface, EGL10 egl, EGLDisplay display, EGLConfig config) {
        this.surface = surface;
        this.eglSurface = egl.eglCreateWindowSurface(display, config, surface, null);
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed, error code: " + egl.eglGetError());
        }
    }

    final void makeCurrent(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    /**
     * Swaps buffers, which hands the drawn frame to the encoder, and leaves no surface current.
     */
    final void releaseCurrent(EGL10 egl, EGLDisplay display) {
        egl.eglSwapBuffers(display, eglSurface);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    }

    final void release(EGL10 egl, EGLDisplay display) {
        egl.eglDestroySurface(display, eglSurface);
        surface.release();
    }
}
