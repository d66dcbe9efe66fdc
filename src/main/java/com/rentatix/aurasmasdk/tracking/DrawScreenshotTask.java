/*
 * Captures a screenshot by drawing every layer into the renderer's first surface, reading a bitmap
 * back and passing it to the callback. Under the shared state lock it makes the first slot's EGL
 * surface current, binds framebuffer 0, sets the viewport to the GL thread's size and clears
 * colour and depth before the controller draws. If drawing succeeds, it reads the bitmap for
 * layerIndex and unbinds the context. If drawing fails, it reports an error instead.
 */
package com.rentatix.aurasmasdk.tracking;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.Screenshot;
import com.rentatix.aurasmasdk.ScreenshotInfo;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.jni.GLESHelper;

import javax.microedition.khronos.egl.EGL10;

final class DrawScreenshotTask implements Runnable {
  
  private final int layerIndex;
  private final ScreenshotInfo info;
  private final ResultCallback callback;
  private final GLRenderer renderer;
  
  DrawScreenshotTask(GLRenderer glRenderer, int layer, ScreenshotInfo info, ResultCallback callback) {
    this.renderer = glRenderer;
    this.layerIndex = layer;
    this.info = info;
    this.callback = callback;
  }
  
  @Override
  public final void run() {
    RentatixException controllerError = null;
    Screenshot result = null;
    // Only slot 0 is used, and an empty list or a slot without a usable EGL surface fails before
    // any GL call.
    if (renderer.surfaces.size() > 0 && renderer.surfaces.get(0).hasValidSurface()) {
      synchronized (GLRenderer.stateLock) {
        renderer.egl.eglMakeCurrent(renderer.eglDisplay, renderer.surfaces.get(0).surface,
            renderer.surfaces.get(0).surface, renderer.eglContext);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderer.framebufferIds[0]);
        GLES20.glViewport(0, 0, renderer.glThread.viewportWidth, renderer.glThread.viewportHeight);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClearDepthf(1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (renderer.controller.drawAll()) {
          Bitmap bitmap = GLESHelper.drawLatestBitmap(renderer.glThread.viewportWidth,
              renderer.glThread.viewportHeight, layerIndex);
          GLES20.glFinish();
          renderer.egl.eglMakeCurrent(renderer.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
              EGL10.EGL_NO_CONTEXT);
          result = new Screenshot(bitmap, info);
        } else {
          controllerError = new RentatixException(null, null, RentatixErrorType.CANNOT_DRAW_SCREENSHOT);
        }
      }
    } else {
      controllerError = new RentatixException(null, null, RentatixErrorType.NO_LAYERS_TO_DRAW_SCREENSHOT);
    }
    // Runs outside the lock once per run, with exactly one of result and controllerError set.
    callback.onResult(result, controllerError);
  }
  
}
