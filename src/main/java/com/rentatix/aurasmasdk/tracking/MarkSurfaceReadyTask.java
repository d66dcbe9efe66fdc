/*
 * Marks the slot registered under viewId as destroyed and awaiting destruction, when run as a
 * queued task; an unknown id only logs a warning and changes nothing.
 */
package com.rentatix.aurasmasdk.tracking;

final class MarkSurfaceReadyTask implements Runnable {
  
  private final Integer viewId;
  private final GLRenderer renderer;
  
  MarkSurfaceReadyTask(GLRenderer glRenderer, Integer viewId) {
    this.renderer = glRenderer;
    this.viewId = viewId;
  }
  
  @Override
  public final void run() {
    if (renderer.surfaceIndex.get(viewId) != null) {
      renderer.surfaceIndex.get(viewId).state = SurfaceSlot.AWAITING_DESTROY;
      renderer.surfaceIndex.get(viewId).destroyed = true;
    } else {
      GLRenderer.log.warn(
          "surfaceIndex.get(uniqueViewId) is null for: " + viewId);
    }
  }
  
}
