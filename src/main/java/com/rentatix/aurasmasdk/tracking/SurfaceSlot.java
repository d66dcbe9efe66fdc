package com.rentatix.aurasmasdk.tracking;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Wrapper class for any surface that can be rendered to.
 */
final class SurfaceSlot {
  /** State of a slot whose surface was created or destroyed. */
  static final int PRESERVE = 0;
  /** State of a slot whose view destroyed its surface. */
  static final int AWAITING_DESTROY = 1;
  /** State of a slot that needs its EGL surface (re)created. */
  static final int SURFACE_REQUESTED = 2;
  /** State of a slot whose buffers could not be swapped. */
  static final int FAULT_INJECTED = 3;

  /**
   * The surface texture this slot renders onto.
   */
  public SurfaceTexture texture;
  /**
   * The EGL window surface created for the texture.
   */
  public EGLSurface surface;
  /**
   * The preserve state for this surface.
   */
  public int state;
  /**
   * Whether the view of this slot has destroyed its surface.
   */
  public boolean destroyed;

  /**
   * A new slot starts in PRESERVE with no surface. It becomes requested once a texture is set.
   */
  SurfaceSlot() {
    state = PRESERVE;
    destroyed = false;
  }
  
  /**
   * Checks only the EGL surface, not the texture.
   */
  public final boolean hasValidSurface() {
    return surface != null && surface != EGL10.EGL_NO_SURFACE;
  }
}
