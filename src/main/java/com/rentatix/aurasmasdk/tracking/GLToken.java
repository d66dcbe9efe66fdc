package com.rentatix.aurasmasdk.tracking;

import android.graphics.SurfaceTexture;

import com.rentatix.aurasmasdk.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Connects a view's surface to a {@link GLRenderer}. The token identifies its
 * surface to the renderer by its hash code.
 *
 */
public final class GLToken {
  /**
   * Logger for this class.
   */
  private static final Logger LOG = new Logger("GLToken");
  /**
   * The represented renderer core for this surface token.
   */
  private final WeakReference<GLRenderer> rendererRef;
  
  /**
   * Used to construct a gl rendering token that handle only rendering logic
   * for a surface.
   * 
   * @param renderer The {@link GLRenderer} for this token to render with.
   */
  GLToken(GLRenderer renderer) {
    // A weak reference, so the token does not keep the renderer alive. Every method becomes a
    // no-op once the renderer is collected.
    this.rendererRef = new WeakReference<>(renderer);
  }

  /**
   * Registers the surface of this token with the renderer.
   */
  public final void requestRender() {
    final GLRenderer renderer = rendererRef.get();
    if (renderer == null) {
      return;
    }
    // The token's hashCode is its id, so register, attach and destroy must all go through the same
    // token.
    renderer.registerSurface(hashCode());
  }
  
  /**
   * Called whenever the provided surface is now invalid. Any subsequent calls
   * in the renderer to this surface will not be executed but wont throw any
   * exceptions.
   */
  public final void detachSurface() {
    GLRenderer renderer = rendererRef.get();
    if (renderer == null) {
      return;
    }
    renderer.detachSurface(hashCode());
  }

  /**
   * Called per surface whenever this surface should not be rendered upon until
   * a new surface texture has been created.
   */
  public final void suspendRender() {
    final GLRenderer renderer = rendererRef.get();
    if (renderer == null) {
      return;
    }
    renderer.unregisterSurface(hashCode());
  }

  /**
   * Called whenever the position/size of this component is adjusted. This
   * method requires to be called for rendering to take place onto the output
   * surface.
   * 
   * @param width The width of the surface.
   * @param height The height of the surface.
   */
  public final void setViewportSize(int width, int height) {
    final GLRenderer renderer = rendererRef.get();
    if (renderer == null) {
      return;
    }
    // The viewport size is set on the renderer as a whole, not per token.
    renderer.setViewport(width, height);
  }

  /**
   * Used to pass the surface texture of the activity to the GL Renderer.
   * @param texture The texture view's surface texture to render onto
   */
  public final void attachSurface(SurfaceTexture texture) {
    final GLRenderer renderer = rendererRef.get();
    if (renderer == null) {
      return;
    }
    try {
      // May block up to one second while registration completes. A token the renderer does not
      // know attaches nothing.
      renderer.attachSurface(hashCode(), texture);
    } catch (IllegalArgumentException e) {
      // do nothing ... the renderer does not know this token
    }
  }

  /**
   * When the client is done with the associated textureview it must call this
   * method. The renderer marks the surface for destruction and waits for the
   * gl thread.
   */
  public final void onSurfaceDestroyed() {
    GLRenderer renderer = rendererRef.get();
    if (renderer == null) {
      return;
    }
    try {
      // Blocks up to one second for a draw pass. Unknown tokens are ignored, but an interrupt
      // while waiting surfaces as a RuntimeException.
      renderer.onSurfaceDestroyed(hashCode());
    } catch (IllegalArgumentException e) {
      // do nothing ... the renderer does not know this token
    }
  }
}
