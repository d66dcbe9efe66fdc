package com.rentatix.aurasmasdk.tracking;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rentatix.aurasmasdk.ARController;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;

/**
 * Renderer for android versions that do not support video recording.
 * Recording requests are answered with an error.
 */

@SuppressLint("NewApi")
public final class NoVideoRenderer extends GLRenderer { // NO_UCD
  /**
   * The callback of the last recording request.
   */
  private ResultCallback<String> recordCallback;

  /**
   * Initialise a new instance of the GLRenderer.
   * 
   * @param controller The instance of the controller to use
   * @param context The Android {@link Context} the renderer will be working with
   * @throws RentatixException When an error is encountered while initialising the SDK
   */
  public NoVideoRenderer(ARController controller, Context context)
      throws RentatixException {
    // One framebuffer, so no encoder framebuffer is reserved.
    super(controller, context);

  }

  @Override
  public final void startRecording(ResultCallback<String> callback) {
    // Kept so that stopRecording can answer the same callback.
    recordCallback = callback;
    RentatixException error = new RentatixException(
        "This devices android version id too low for video recording", null,
        RentatixErrorType.VIDEO_RECORD_NOT_SUPPORTED_ANDROID_VERSION);
    // The callback runs at once on the caller's thread, with a null result.
    callback.onResult(null, error);
  }

  @Override
  public final void stopRecording() {
    // stopRecording before any startRecording does nothing. After one, every call reports the same
    // error again.
    if (recordCallback != null) {
      RentatixException error = new RentatixException(
          "This devices android version id too low for video recording", null,
          RentatixErrorType.VIDEO_RECORD_NOT_SUPPORTED_ANDROID_VERSION);
      recordCallback.onResult(null, error);
    }
  }

  /**
   * No extra work per frame, since there is no encoder to feed.
   */
  @Override
  protected final void onFramesRendered() {
  }

  @Override
  protected final int getSurfaceCount() {
    // A single framebuffer for screen drawing.
    return 1;
  }

}
