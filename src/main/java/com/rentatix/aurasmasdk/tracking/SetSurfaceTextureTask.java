package com.rentatix.aurasmasdk.tracking;

import android.graphics.SurfaceTexture;

/**
 * Task for binding a given surfacetexture to the represented surface
 * within the underlying renderer.
  */
final class SetSurfaceTextureTask implements Runnable {
  
  private final Integer viewId;
  private final SurfaceTexture texture;
  private final GLRenderer renderer;
  
  SetSurfaceTextureTask(GLRenderer glRenderer, Integer viewId, SurfaceTexture texture) {
    this.renderer = glRenderer;
    this.viewId = viewId;
    this.texture = texture;
  }
  
  @Override
  public final void run() {

    // Marking the slot requested makes the next loop pass create an EGL window surface for this
    // texture.
    renderer.surfaceIndex.get(viewId).texture = texture;
    renderer.surfaceIndex.get(viewId).state = SurfaceSlot.SURFACE_REQUESTED;
  }
  
}
