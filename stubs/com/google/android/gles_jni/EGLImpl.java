/*
 * Stand-in for the device's EGL (the platform's com.google.android.gles_jni.EGLImpl, whose natives
 * are missing on the JVM): a plain EGL that hands out one display, a config, contexts and window
 * surfaces, keeps which of them are live, and fails with the EGL error codes on dead ones. Nothing
 * is drawn (GLES20 calls are Robolectric's no-ops); a swap hands the buffer to the surface's native
 * window when that window takes buffers (the video encoder stand-in's input surface).
 *
 * It is a replacement class, not a Robolectric shadow, and lives in the platform's package: the
 * javax.microedition.khronos.egl classes (EGLContext.getEGL, EGL10's constants) are never loaded
 * inside Robolectric's sandbox, so they and this class come from the plain class path, where the
 * test classes come before android-all.
 */
package com.google.android.gles_jni;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    private static final long DISPLAY = 1;
    private final Set<Long> contexts = new HashSet<Long>();
    private final Set<Long> surfaces = new HashSet<Long>();
    /** The native window of each window surface, which takes the buffers swapped onto it. */
    private final Map<Long, Object> windows = new HashMap<Long, Object>();
    private long nextId = 2;
    private final ThreadLocal<Integer> error = new ThreadLocal<Integer>();
    private final ThreadLocal<EGLContext> current = new ThreadLocal<EGLContext>();

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return new EGLDisplayImpl(DISPLAY);
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (!isDisplay(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        if (version != null) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        if (!isDisplay(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        if (configs != null && size > 0) {
            configs[0] = new EGLConfigImpl(1);
        }
        count[0] = 1;
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attributes) {
        if (!isDisplay(display)) {
            fail(EGL_BAD_DISPLAY);
            return EGL_NO_CONTEXT;
        }
        return new EGLContextImpl(create(contexts));
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow,
            int[] attributes) {
        if (!isDisplay(display)) {
            fail(EGL_BAD_DISPLAY);
            return EGL_NO_SURFACE;
        }
        if (nativeWindow == null) {
            fail(EGL_BAD_NATIVE_WINDOW);
            return EGL_NO_SURFACE;
        }
        long id = create(surfaces);
        synchronized (this) {
            windows.put(id, nativeWindow);
        }
        return new EGLSurfaceImpl(id);
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        return isDisplay(display) ? new EGLSurfaceImpl(create(surfaces)) : EGL_NO_SURFACE;
    }

    @Override
    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
            EGLContext context) {
        if (!isDisplay(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        long contextId = ((EGLContextImpl) context).mEGLContext;
        if (contextId != 0 && !contexts.contains(contextId)) {
            return fail(EGL_BAD_CONTEXT);
        }
        if (contextId != 0 && (!surfaces.contains(id(draw)) || !surfaces.contains(id(read)))) {
            return fail(EGL_BAD_SURFACE);
        }
        current.set(contextId == 0 ? null : context);
        return true;
    }

    /**
     * A window that is a Runnable (the video encoder stand-in's input surface) takes each swapped
     * buffer as a frame; the platform's windows here (SurfaceTextures) need nothing.
     */
    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object window;
        synchronized (this) {
            if (!surfaces.contains(id(surface))) {
                return fail(EGL_BAD_SURFACE);
            }
            window = windows.get(id(surface));
        }
        if (window instanceof Runnable) {
            ((Runnable) window).run();
        }
        return true;
    }

    @Override
    public synchronized boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        windows.remove(id(surface));
        return surfaces.remove(id(surface)) || fail(EGL_BAD_SURFACE);
    }

    @Override
    public synchronized boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return contexts.remove(((EGLContextImpl) context).mEGLContext) || fail(EGL_BAD_CONTEXT);
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return isDisplay(display) || fail(EGL_BAD_DISPLAY);
    }

    @Override
    public int eglGetError() {
        Integer last = error.get();
        error.remove();
        return last == null ? EGL_SUCCESS : last;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        EGLContext context = current.get();
        return context == null ? EGL_NO_CONTEXT : context;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return current.get() == null ? EGL_NO_DISPLAY : new EGLDisplayImpl(DISPLAY);
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public boolean eglReleaseThread() {
        current.remove();
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap,
            int[] attributes) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    private synchronized long create(Set<Long> live) {
        long id = nextId++;
        live.add(id);
        return id;
    }

    private static long id(EGLSurface surface) {
        return ((EGLSurfaceImpl) surface).mEGLSurface;
    }

    private static boolean isDisplay(EGLDisplay display) {
        return display instanceof EGLDisplayImpl && ((EGLDisplayImpl) display).mEGLDisplay == DISPLAY;
    }

    private boolean fail(int code) {
        error.set(code);
        return false;
    }
}
