/*
 * TextureView that hands its SurfaceTexture to a GLToken renderer and routes touches to a
 * GLTouchListener. The surface callbacks attach the texture, pass each size as the viewport and
 * report when the surface is destroyed. Detaching from the window and finalization both suspend
 * rendering. The constructor also asks for a first render and adds a layout-change listener tied
 * to this view and the renderer.
 */
package com.rentatix.aurasmasdk.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.rentatix.aurasmasdk.ARController;
import com.rentatix.aurasmasdk.tracking.GLToken;

public final class TouchTextureView extends TextureView implements TextureView.SurfaceTextureListener {

  private final GLToken renderer;
  private final GLTouchListener touchListener;

  public TouchTextureView(ARController controller, Context context, GLToken r,
      RentatixViewOrientation orientation) {
    super(context);

    renderer = r;
    renderer.requestRender();
    touchListener = new GLTouchListener(controller, orientation);
    setOnTouchListener(touchListener);
    // Touches start enabled.
    setIgnoreTouches(false);
    setSurfaceTextureListener(this);
    addOnLayoutChangeListener(
        new TextureLayoutChangeListener(this, r));
    // A non-opaque view lets whatever lies behind it show through transparent pixels.
    setOpaque(false);
  }

  /**
   * This forwards to the listener's setSuspended, while setIgnoreTouches forwards to setDisabled;
   * these are two separate flags.
   */
  public final void setTouchDisabled(boolean b) {
    touchListener.setSuspended(b);
  }

  public final void setIgnoreTouches(boolean b) {
    touchListener.setDisabled(b);
  }

  @Override
  protected final void finalize() throws Throwable {
    try {
      // The call sits in try so that super.finalize runs even if suspending rendering throws.
      renderer.suspendRender();
    } finally {
      super.finalize();
    }
  }

  @Override
  public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    renderer.attachSurface(surfaceTexture);
    // The size-changed callback is not fired for the first size, so the viewport must be set here
    // as well.
    renderer.setViewportSize(width, height);
  }

  @Override
  public final void onSurfaceTextureSizeChanged(
      SurfaceTexture surfaceTexture, int width, int height) {
    renderer.setViewportSize(width, height);
  }

  @Override
  public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    renderer.onSurfaceDestroyed();
    // Returning true lets TextureView release the SurfaceTexture itself after this callback.
    return true;
  }

  @Override
  public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }

  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();
    renderer.detachSurface();
  }

  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    renderer.suspendRender();
  }

  @Override
  public final void layout(int l, int t, int r, int b) {
    super.layout(l, t, r, b);
  }

  public final void setTouchBounds(int left, int top, int right, int bottom) {
    // These bounds go only to the touch listener and do not change the view's own layout.
    touchListener.setViewport(left, top, right, bottom);
  }
}
