/*
 * Shows a CameraManager's preview on this view's surface. setCamera stores the manager and starts
 * the preview on the holder at once. The SurfaceHolder callbacks then keep the preview tied to the
 * surface: surfaceDestroyed stops it and surfaceCreated starts it again on the new surface. The
 * callbacks do nothing until a camera has been set.
 */
package com.rentatix.aurasmasdk.view;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.tracking.CameraManager;
import com.rentatix.aurasmasdk.util.Logger;

/**
 * SurfaceView that shows a CameraManager's preview and starts it again when the surface is recreated.
 */
public final class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
  private static final Logger LOG = new Logger("CameraView");
  private boolean cameraActive = false;
  private SurfaceHolder holder;
  private CameraManager camera;

  public CameraSurfaceView(Context context) {
    super(context);
    initHolder();
  }

  private void initHolder() {
    holder = getHolder();
    holder.addCallback(this);
    // Push-buffer surfaces are what camera previews needed on older Android releases; newer
    // releases ignore this call.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    // Passing false keeps this surface in the default window ordering rather than layering it
    // above other media surfaces.
    setZOrderMediaOverlay(false);
  }

  /**
   * The argument must not be null, since startPreview is called on it straight away; any
   * RentatixException from that call goes to the caller.
   */
  final void setCamera(CameraManager c) throws RentatixException {
    camera = c;
    camera.startPreview(holder);
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Log.d("CameraStuff", "Calling surfaceChanged");
  }

  @SuppressWarnings("deprecation") @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    Log.d("CameraStuff", "Calling surfaceDestroyed");
    if (camera != null) {
      // Stopping here means a preview is never left pointing at a surface that no longer exists.
      camera.stopPreview();
      cameraActive = false;
    }
  }

  public final CameraManager getCamera() {
    return camera;
  }

  // Restarts the preview on the new surface if a camera is already set
  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    if (camera != null) {
      try {
        camera.startPreview(holder);
      } catch (RentatixException e) {
        // The callback cannot throw the checked exception, so a failed restart is only logged and
        // the view stays without a preview.
        LOG.error("Error starting preview", e);
      }
    }
  }
}
