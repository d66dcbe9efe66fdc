package com.rentatix.aurasmasdk.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;

import com.rentatix.aurasmasdk.ARController;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;

/**
 * Contains all the logic required for managing the EGL connection needed for
 * rendering the aurarip.
 */
@SuppressLint("NewApi")
public final class VideoRenderer extends GLRenderer { // NO_UCD
  /**
   * Instance of the surface video recorder.
   */
  private SurfaceVideoRecorder encoder;
  /**
   * Used to determine if the recorder is running.
   */
  private boolean recording;
  /**
   * Used to lock down methods while using variables.
   */
  private static final Object LOCK = new Object();
  /**
   * The recording callback.
   */
  private ResultCallback<String> recordCallback;
  
  /**
   * Initialise a new instance of the GLRenderer.
   * 
   * @param controller The instance of the controller to use
   * @param context The Android {@link Context} the renderer will be working with
   * @throws RentatixException When an error is encountered while initialising the SDK
   */
  public VideoRenderer(ARController controller, Context context)
      throws RentatixException {
    super(controller, context);
  }

  @Override
  public final void startRecording(ResultCallback<String> callback) {
    recordCallback = callback;
    // The encoder is sized from the renderer's width and height.
    encoder = new SurfaceVideoRecorder(width, height);
    try {
      // Uses the renderer's EGL display and config, which exist only after the render loop has
      // initialised EGL.
      encoder.startRecording(context, egl, eglDisplay, eglConfig);
      // Set only after startRecording succeeds, so onFramesRendered never feeds a half-started
      // encoder.
      synchronized (VideoRenderer.LOCK) {
        recording = true;
      }
    } catch (IllegalStateException e) {
      // cleanup
      encoder.release(egl, eglDisplay);
      // send warning callback
      RentatixException recErr = new RentatixException("MediaCodec cannot be initialised", e,
          RentatixErrorType.VIDEO_RECORD_CODEC_EXCEPTION);
      callback.onResult(null, recErr);
    } catch (Exception e) {
      // cleanup
      encoder.release(egl, eglDisplay);
      RentatixException recErr = new RentatixException("Cannot start recording", e,
          RentatixErrorType.VIDEO_RECORD_CODEC_EXCEPTION);
      callback.onResult(null, recErr);
    }

  }

  @Override
  public final void stopRecording() {
    // The flag is cleared under LOCK before draining, so the GL thread stops drawing into the
    // encoder. A second stop returns here.
    synchronized (VideoRenderer.LOCK) {
      if (recording) {
        recording = false;
      } else {
        return;
      }
    }
    try {
      try {
        // true signals end of stream, so the final frames are flushed.
        encoder.drainEncoder(true);
      } finally {
        // The encoder is released even when draining fails.
        encoder.release(egl, eglDisplay);
      }
    } catch (IllegalStateException e) {
      // A drain or release failure reports an empty recording and no path.
      if (recordCallback != null) {
        RentatixException recErr = new RentatixException("Recording is empty", e,
            RentatixErrorType.VIDEO_RECORD_EXCEPTION);
        recordCallback.onResult(null, recErr);
      }
      return;
    }

    if (recordCallback != null) {
      // Success reports the output file path with a null error.
      recordCallback.onResult(encoder.getOutputPath(), null);
    }
  }

  @Override
  protected final void onFramesRendered() {
    // step 4.5 record the surface to file
    synchronized (VideoRenderer.LOCK) {
      // Runs on the GL thread after all slots have drawn, and at most once per pass.
      if (recording) {

        // yep, this looks like same step, but it's on a different
        // surface
        encoder.inputSurface.makeCurrent(egl, eglDisplay, eglContext);
        encoder.drainEncoder(false);
        // Framebuffer 1 is reserved for the encoder. Framebuffer 0 stays for the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[1]);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glViewport(0, 0, encoder.getWidth(), encoder.getHeight());
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        controller.drawAll();
        // Releases the encoder surface so the next pass starts with no current surface.
        encoder.inputSurface.releaseCurrent(egl, eglDisplay);
      }

    }
  }

  @Override
  protected final int getSurfaceCount() {
    // Two framebuffers: index 0 for the screen and index 1 for the encoder.
    return 2;
  }

}
