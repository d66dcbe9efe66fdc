/*
 * Adds a slot to the renderer's surface list and maps it under index in surfaceIndex, so later
 * tasks can look it up by that id.
 */
package com.rentatix.aurasmasdk.tracking;

final class RegisterSurfaceTask implements Runnable {
  
  private final SurfaceSlot slot;
  private final int index;
  private final GLRenderer renderer;
  
  RegisterSurfaceTask(GLRenderer glRenderer, SurfaceSlot slot, int index) {
    this.renderer = glRenderer;
    this.slot = slot;
    this.index = index;
  }
  
  @Override
  public final void run() {
    renderer.surfaces.add(slot);
    renderer.surfaceIndex.put(index, slot);
  }
  
}
