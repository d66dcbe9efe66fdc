package com.rentatix.aurasmasdk.tracking;

import android.opengl.GLES20;
import android.util.Pair;

import com.rentatix.aurasmasdk.view.FrameRateLimiter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A thread responsible for all rentatix rendering. This thread will create the gl
 * settings and contexts needed to render the aurabuilds.
 */
final class GLThread implements Runnable {

  /**
   * The rendered we will working with.
   */
  final GLRenderer renderer;
  
  /**
   * The width of the viewport to configure GL with.
   */
  protected int viewportWidth;
  /**
   * The height of the viewport to configure GL with.
   */
  protected int viewportHeight;
  
  /**
   * The frame timer to govern redraw speed.
   */
  private FrameRateLimiter frameTimer;
  
  /**
   * Whether the viewport needs to be reported with next render.
   */
  boolean needsRedraw;
  
  /**
   * A list pending tasks to run on the rendering thread.
   */
  List<Runnable> pendingTasks;
  
  /**
   * Create an instance of the GLThread, only to be called from the
   * {@link GLRenderer}.
   * 
   * @param renderer The {@link GLRenderer} to work with
   */
  GLThread(GLRenderer renderer) {
    // Tasks queued before run() starts are kept and run on the first loop pass.
    this.renderer = renderer;
    pendingTasks = new LinkedList<Runnable>();
    // Need initial redraw on launch
    needsRedraw = true;
  }

  /**
   * The gl run method.
   */
  @Override
  public final void run() {
    // set up timing
    frameTimer = new FrameRateLimiter(TimeUnit.MILLISECONDS);
    
    // use exceptions to facilitate clean exiting
    try {
      // The loop leaves only by exception. An interrupt is rethrown to here, and any other
      // exception is logged and ends it.
      this.renderLoop();
    } catch (InterruptedException e) {
      // interrupted! (exited GLThread)
    } finally {
      // EGL is released on every exit path, on this thread, so surfaces and the context are
      // destroyed by the thread that used them.
      renderer.releaseEgl();
    }
  }

  /**
   * The method used to handle the egl changes and drawing.
   * 
   * @throws InterruptedException Will throw exception so it can be used to exit thread
   */
  private void renderLoop() throws InterruptedException {
    boolean shouldTerminate = false;
    try {
      while (true) { 
        // The whole batch runs while holding the list lock, so queueTask callers block until it
        // finishes. Tasks run before the state is read, so a registration or texture bind is seen
        // in the same pass.
        synchronized (pendingTasks) {
          for (Iterator<Runnable> i = pendingTasks.iterator(); i.hasNext(); ) {
            Runnable task = i.next();
            task.run();
            i.remove();
          }
        }
        // Set when the previous pass lost the EGL context. After this, onSurfaceDestroyed returns
        // at once and drawScreenshot throws.
        if (shouldTerminate) {
          renderer.executor.shutdownNow();
        }
        synchronized (GLRenderer.stateLock) {
          // step 1: find out what we need to do
          Pair<Boolean, Boolean> state = renderer.getRenderState();
          boolean hasValidSurface = state.first;
          boolean surfaceRequiresRecreation = state.second;
  
          // Checked under stateLock. Thread.interrupted() clears the flag, so the exception is the
          // only record of the interrupt.
          if (Thread.interrupted()) {
            throw new InterruptedException("GLThread interrupted");
          }
  
          // step 2 update gl context
          boolean canRender =
              hasValidSurface
              && viewportWidth > 0
              && viewportHeight > 0;
  
          // setNeedsRedraw also creates the EGL context if none exists, so EGL is set up only once
          // a surface and a non-zero viewport exist.
          if (canRender) {
            renderer.setNeedsRedraw(needsRedraw);
            if (needsRedraw) {
              // A pending viewport report forces every live slot to get a new EGL surface.
              surfaceRequiresRecreation = true;
            }
          }
  
          // step 2.2 sync with anybody waiting on this update (usually the
          // client callback job)
          synchronized (renderer.renderLock) {
            // Wakes attachSurface, which waits for a pass after its registration task has run.
            renderer.renderLock.notifyAll();
          }
  
          // step 3: wait until we should wake up
          if (!canRender) {
            // can't render now -- wait until we can
            shouldTerminate = false;
            // Returns straight to running tasks and reading state again. Nothing is drawn and
            // drawLock is not notified.
            continue;
          }
  
          // limit frame rate
          this.frameTimer.waitForNextFrame();
  
          // step 4: actually draw stuff
          
          if (surfaceRequiresRecreation) {
            // Surfaces are created before the viewport is reported and before drawing, so
            // drawSurfaces sees the new surfaces.
            renderer.createPendingSurfaces();
          }
  
          if (needsRedraw) {
            // Cleared only after the report, so a failure before this point repeats the report on
            // the next pass.
            reportViewport();
            needsRedraw = false;
          }
  
          // only continue if everything draws fine
          shouldTerminate = !renderer.drawSurfaces(GLThread.this);
  
          // step 5: tell any waiting jobs we're done
          synchronized (renderer.drawLock) {
            // Wakes onSurfaceDestroyed. Only passes that reach drawing notify here.
            renderer.drawLock.notifyAll();
          }
        } // end of synchronized block on stateLock
      }
    } catch (InterruptedException e) {
      // This interrupt is thrown safely by ourselves, passes it along
      // so that the runnable is terminated cleanly.
      throw e;
    } catch (Exception e) {
      // any other error ends the render loop; it is logged, and the executor is shut down so
      // later requests see a stopped renderer rather than queue tasks that never run
      GLRenderer.log.error("GL thread stopped by an error: ", e);
      renderer.executor.shutdownNow();
    }
  }
  
  /**
   * Called whenever the viewport changes (rotate or orientation change). This
   * will cause the viewport of the tracking library to be udpated.
   */
  private void reportViewport() {
    // Runs only on the GL thread, inside stateLock.
    renderer.controller.setSurfaceSize(viewportWidth, viewportHeight);
  }

  /**
   * Call the glFinish method. This delays operation until operation until all
   * pending OpenGL ES commands complete.
   */
  static void finishGl() {
    // Blocks until all queued GL commands for the current context have completed.
    GLES20.glFinish();
  }

  /**
   * Draws a frame to the surface. Expects the correct EGLSurface is already
   * used as the drawing target.
   * 
   * @param index
   *            The index of the indexed surface (slot) to draw.
   * @return Returns false if unable to draw this frame.
   */
  final boolean drawFrame(int index) {
    // Uses the renderer's framebuffer, which is always index 0 for screen slots. An unpack
    // alignment of 1 allows tightly packed pixel rows. The clear gives transparent black with
    // depth 1.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderer.getFramebufferId());
    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
    GLES20.glClearColor(0f, 0f, 0f, 0f);
    GLES20.glClearDepthf(1f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

    // Returns the controller's result unchanged. False counts as a frame not drawn for this slot.
    return renderer.controller.drawFrame(index);
  }

  /**
   * Adds a task to be run on the rendering thread.
   * 
   * @param task The task to add.
   */
  public final void queueTask(Runnable task) {
    // Safe from any thread. The task runs at the start of the next render-loop pass.
    synchronized (pendingTasks) {
      pendingTasks.add(task);
    }
  }

}
