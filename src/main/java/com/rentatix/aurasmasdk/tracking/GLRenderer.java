package com.rentatix.aurasmasdk.tracking;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Pair;

import com.rentatix.aurasmasdk.ARController;
import com.rentatix.aurasmasdk.Screenshot;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.ScreenshotInfo;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.jni.ShaderCache;
import com.rentatix.aurasmasdk.util.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Contains all the logic required for managing the EGL connection needed for
 * rendering the aurarip.
 * Base of the renderers: owns the GL thread, its executor and the locks it shares with callers.
 */
public abstract class GLRenderer { // NO_UCD # See subclass ... VideoRenderer and NoVideoRenderer
  /**
   * Held by the render loop for a whole pass, and by anything that reads or changes surface or
   * context state outside it.
   */
  static final Object stateLock = new Object();
  /**
   * Notified by each pass after its tasks have run and the render state was read.
   */
  final Object renderLock = new Object();
  /**
   * Notified by each pass that reached drawing.
   */
  final Object drawLock = new Object();

  final ARController controller;
  final Context context;
  /**
   * The viewport size last reported by a view; the encoder is sized from it.
   */
  int width;
  int height;

  final GLThread glThread;
  /**
   * Runs glThread on its own thread; shut down when the renderer closes or the context is lost.
   */
  final ExecutorService executor;
  /**
   * Set when glThread was handed to the executor.
   */
  private boolean started;

  /**
   * The logger used by this renderer.
   */
  static final Logger log = new Logger("GLRenderer");

  /**
   * The EGL used by this renderer.
   */
  protected EGL10 egl;
  /**
   * The display connection we are using.
   */
  protected EGLDisplay eglDisplay;
  /**
   * The config we are using to create the display.
   */
  protected EGLConfig eglConfig;
  /**
   * The current EGL Context.
   */
  protected EGLContext eglContext;
  /**
   * A different list of the surfaces. This will be updated when a layers is
   * registered.
   */
  final List<SurfaceSlot> surfaces;
  /**
   * A different list of the surfaces. This will be updated when a layers is
   * registered.
   */
  final Map<Integer, SurfaceSlot> surfaceIndex;
  /**
   * The EGL config chooser.
   */
  EglConfigChooser configChooser;

  /**
   * The OpenGL Framebuffer IDs.
   */
  protected int[] framebufferIds;

  /**
   * Initialise a new instance of the GLRenderer.
   * 
   * @param controller The instance of the controller to use
   * @param context The Android {@link Context} the renderer will be working with
   * @throws RentatixException When an error is encountered while initialising the SDK
   */
  public GLRenderer(ARController controller, Context context)
      throws RentatixException {
    this.controller = controller;
    this.context = context;
    this.glThread = new GLThread(this);
    this.executor = Executors.newSingleThreadExecutor();
    this.surfaces = new LinkedList<>();
    // Concurrent because caller threads check it in attachSurface and onSurfaceDestroyed while the
    // GL thread writes it.
    this.surfaceIndex = new ConcurrentHashMap<>();
    this.configChooser = new EglConfigChooser();
    // getSurfaceCount is called during construction, so implementations must return a constant and
    // not read subclass fields.
    framebufferIds = new int[getSurfaceCount()];
  }

  public abstract void startRecording(ResultCallback<String> callback);

  public abstract void stopRecording();

  /**
   * Nothing to do here: a surface's end reaches the renderer through onSurfaceDestroyed.
   */
  final void detachSurface(int uniqueViewId) {
  }

  /**
   * Nothing to do here: a surface's end reaches the renderer through onSurfaceDestroyed.
   */
  final void unregisterSurface(int uniqueViewId) {
  }

  /**
   * Takes the new size for the next pass, which then recreates the surfaces and reports the size
   * to the controller.
   */
  final void setViewport(int width, int height) {
    synchronized (stateLock) {
      if (width != this.width || height != this.height) {
        this.width = width;
        this.height = height;
        glThread.viewportWidth = width;
        glThread.viewportHeight = height;
        glThread.needsRedraw = true;
      }
    }
  }

  /**
   * @return a new token for one view's surface. The first call starts the GL thread, once the
   *         subclass fields it reads exist.
   */
  public final synchronized GLToken getSharedContext() {
    if (!started) {
      started = true;
      executor.execute(glThread);
    }
    return new GLToken(this);
  }

  /**
   * @return whether the GL thread has ended.
   */
  public final boolean isClosed() {
    return executor.isTerminated();
  }

  /**
   * Interrupts the GL thread, which releases EGL on its way out, and waits for it to end.
   *
   * @param timeoutMillis the longest wait in milliseconds
   * @throws InterruptedException when interrupted while waiting
   */
  public final void awaitClose(long timeoutMillis) throws InterruptedException {
    executor.shutdownNow();
    executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS);
  }

  /**
   * Nothing is left to record once every aura has finished, so a running recording ends.
   */
  public final void onEveryAuraFinished() {
    stopRecording();
  }

  synchronized final void registerSurface(int uniqueViewId) {
    // The slot becomes visible in surfaces and surfaceIndex only after the GL thread runs the
    // task.
    SurfaceSlot slot = new SurfaceSlot();
    glThread.queueTask(new RegisterSurfaceTask(this, slot, uniqueViewId));
  }

  protected final void clearSurfaces() {
    surfaces.clear();
    surfaceIndex.clear();
  }

  protected final int getFramebufferId() {
    // Screen drawing always uses framebuffer 0. VideoRenderer uses index 1 for the encoder.
    return this.framebufferIds[0];
  }

  synchronized final void attachSurface(
      Integer uniqueViewId, SurfaceTexture texture) throws IllegalArgumentException {

    // An unknown id may just be a registration still queued. Each loop pass notifies renderLock
    // after its tasks have run, so one pass is enough.
    if (!surfaceIndex.containsKey(uniqueViewId)) {

      synchronized (renderLock) {
        try {
          renderLock.wait(1000); // awaits rendering
        } catch (InterruptedException e) {
          throw new RuntimeException(
              "Unable to await gl thread preprocessing complete" +
              " checking for token validity.");
        }
      }
      // The wait returns after one second even without a notify, so a still-unknown id throws
      // here.
      if (!surfaceIndex.containsKey(uniqueViewId)) {
        throw new IllegalArgumentException("Surface created for view not created by renderer for GLToken. Only create a GLContainer with the right GLToken");
      }
    }

    // The texture is bound on the GL thread. The task also requests surface creation for the next
    // pass.
    glThread.queueTask(new SetSurfaceTextureTask(this, uniqueViewId, texture));
  }


  synchronized final void onSurfaceDestroyed(Integer uniqueViewId) throws IllegalArgumentException {
    // Once the executor is shut down after a lost context, destroy requests are ignored silently.
    if (executor.isShutdown()) {
      return;
    }
    if (!surfaceIndex.containsKey(uniqueViewId)) {
      throw new IllegalArgumentException("Surface created for view not created by renderer for GLToken. Only create a GLContainer with the right GLToken");
    }
    // The task runs before getRenderState in the next pass, which then destroys the EGL surface in
    // that same pass, before drawLock is notified.
    glThread.queueTask(new MarkSurfaceReadyTask(this, uniqueViewId));

    // Blocks the caller for at most one second. If no pass reaches drawing, this returns after the
    // timeout with the surface possibly still alive.
    synchronized (drawLock) {
      try {
        drawLock.wait(1000); // awaits rendering
      } catch (InterruptedException e) {
        throw new RuntimeException(
            "Unable to await gl thread rendering complete" +
            " waiting for surface destroy.");
      }
    }
    return;
  }

  /**
   * Draw the latest player screenshot into the GLContext and return the result
   * via the asyncresultcallback.
   * 
   * @param layerIndex The layer to draw the {@link Screenshot} of
   * @param info The information about the {@link Screenshot}
   * @param callback The callback to pass the result to
   * @throws ExecutionException On error while drawing the screenshot
   * @throws InterruptedException On error while interrupted
   */
  public final synchronized void drawScreenshot(final int layerIndex, final ScreenshotInfo info,
      final ResultCallback<Screenshot> callback) throws ExecutionException, InterruptedException {
    // The result is delivered later through the callback, on the GL thread.
    if (executor.isShutdown()) {
      throw new IllegalStateException("Unable to draw screenshot when gl thread is shutdown.");
    }
    DrawScreenshotTask drawScreenshotTask = new DrawScreenshotTask(this, layerIndex, info, callback);
    glThread.queueTask(drawScreenshotTask);
  }

  /**
   * Draws all current surfaces. A surface whose buffers could not be swapped
   * is marked as faulty.
   * 
   * @param core The core to use to draw the individual frames.
   * @return False if the EGL context was lost, otherwise true.
   */
  protected final boolean drawSurfaces(GLThread core) {
    // Counts skipped slots too, so the index passed to drawFrame is the slot's position in
    // surfaces.
    int i = -1;
    boolean success = false;
    for (SurfaceSlot slot : surfaces) {
      i++;
      if (!slot.hasValidSurface()) {
        // Nothing to render into, missing both screen and offscreen surface
        continue;
      }
      // clear restore point from GLES instance to defaults.
      boolean set = egl.eglMakeCurrent(eglDisplay, slot.surface, slot.surface, eglContext);
      if (!set) {
        log.error("failure in gl thread: " + GLRenderer.formatEglError("eglMakeCurrent", egl.eglGetError()));
        continue;
      }
      // draw the actual frame
      success |= core.drawFrame(i);
      int error = swapBuffers(slot.surface);
      GLThread.finishGl();
      // The context is released after each slot, so the next slot or a queued task makes its own
      // surface current.
      egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      if (error == EGL10.EGL_SUCCESS) {
        continue;
      } else if (error == EGL11.EGL_CONTEXT_LOST) {
        // A lost context stops at once. The remaining slots and onFramesRendered are skipped, and
        // GLThread then shuts down the executor.
        return false;
      } else {
        // getRenderState on the next pass turns this into a recreation request, or a destroy if
        // the view is gone.
        slot.state = SurfaceSlot.FAULT_INJECTED;
      }
    }
    if (success) {
      onFramesRendered();
    }
    return true;
  }
  protected abstract void onFramesRendered();

  /**
   * Creates any surfaces required before render call.
   * @throws RentatixException When creating surfaces cause errors
   */
  protected final void createPendingSurfaces() throws RentatixException {
    for (SurfaceSlot slot : surfaces) {
      if (slot.state == SurfaceSlot.SURFACE_REQUESTED) {
        // Only slots in SURFACE_REQUESTED are (re)created. PRESERVE slots keep their current
        // surface.
        createSurface(slot);
      }
    }
  }

  /**
   * Sets the surface to requested if needed for re-draw.
   * @param redraw Whether a redraw must be done
   * @throws RentatixException When setting up the GL Render state causes errors
   */
  protected final void setNeedsRedraw(boolean redraw) throws RentatixException {
    // EGL is created lazily on the first renderable pass, and again after terminateEgl or a failed
    // init has left the context null.
    if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
      initEgl();
    }
    if (redraw) {
      for (SurfaceSlot slot : surfaces) {
        // Slots whose view was destroyed are never requested again.
        if (!slot.destroyed) {
          slot.state = SurfaceSlot.SURFACE_REQUESTED;
        }
      }
    }
  }

  /**
   * Calculates the render state for booleans.
   * @return A pair where the first value indicates if the rendering surface is
   *         ready and second indicates if any surface needs to be created.
   */
  protected final Pair<Boolean, Boolean> getRenderState() {
    boolean hasValidSurface = false;
    boolean needsRedraw = false;
    for (SurfaceSlot slot : surfaces) {
      // FAULT_INJECTED and AWAITING_DESTROY are resolved here, on the GL thread under stateLock. A
      // live slot is recreated, and a destroyed one is torn down and left in PRESERVE.
      if (slot.state == SurfaceSlot.FAULT_INJECTED || slot.state == SurfaceSlot.AWAITING_DESTROY) {
        if (!slot.destroyed) {
          slot.state = SurfaceSlot.SURFACE_REQUESTED;
        } else {
          destroySurface(slot);
        }
      }
      // A requested slot counts as valid so the loop goes on to create it. For example, one slot
      // with no surface but requested gives (true, true).
      hasValidSurface = hasValidSurface
          || slot.hasValidSurface() || slot.state == SurfaceSlot.SURFACE_REQUESTED;
      needsRedraw = needsRedraw
          || slot.state == SurfaceSlot.SURFACE_REQUESTED;
    }
    return new Pair<Boolean, Boolean>(hasValidSurface, needsRedraw);
  }

  /**
   * The final EGL release method.
   */
  protected final void releaseEgl() {

    // destroy all surfaces, done behind lock to allow render core to continue
    synchronized (GLRenderer.stateLock) {
      // Runs under stateLock, the same lock the render loop and DrawScreenshotTask take.
      destroyAllSurfaces();
      try {
        terminateEgl();
      } catch (RentatixException e) {
        log.error("Error in finishing EGL: ", e, new Object[0]);
        // This is thrown from GLThread.run's finally block, so it leaves the thread.
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Initialises Egl as required for Steps 2.2.
   * @throws RentatixException When initialising Egl Context causes errors
   */
  private void initEgl() throws RentatixException {

    // 1 : get the display & initialize
    egl = (EGL10) EGLContext.getEGL();
    // Paired with ShaderCache.release() in terminateEgl.
    ShaderCache.initialize();
    eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
      throw new RentatixException(null, null, RentatixErrorType.EGL_GET_DISPLAY_FAILED);
    }
    // eglInitialize fills in the major and minor EGL version.
    int[] version = new int[2];
    if (!egl.eglInitialize(eglDisplay, version)) {
      throw new RentatixException(null, null, RentatixErrorType.EGL_INITIALIZE);
    }
    // 2 : choose an egl config
    eglConfig = configChooser.chooseConfig(egl, eglDisplay);

    // 3 : create an EGL context, which is the thing that contains state
    int[] attrib_list = {
        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
        EGL10.EGL_NONE
    };
    eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
    if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
      // Reset to null so the next setNeedsRedraw tries the whole init again.
      eglContext = null;
      throw createEglError("createContext");
    }

    // One framebuffer name per getSurfaceCount: 1 for NoVideoRenderer and 2 for VideoRenderer.
    GLES20.glGenFramebuffers(getSurfaceCount(), this.framebufferIds, 0);

    // 4: request rendering on all registered surfaces
    for (SurfaceSlot slot : surfaces) {
      // Slots that already had a surface and texture are requested again, so they get surfaces for
      // the new context.
      if (slot.hasValidSurface() && slot.texture != null) {
        slot.state = SurfaceSlot.SURFACE_REQUESTED;
      }
    }
  }

  /**
   * Creates an Egl surface and if created successfully, will track restore
   * point.
   * 
   * @param slot The surface slot to set up
   * @throws RentatixException When there is a problem creating the surface
   */
  private void createSurface(SurfaceSlot slot) throws RentatixException {
    if (egl == null) {
      throw new RentatixException(null, null, RentatixErrorType.EGL_NOT_INITIALISED);
    }
    if (eglDisplay == null) {
      throw new RentatixException(null, null, RentatixErrorType.EGL_DISPLAY_NOT_INITIALISED);
    }
    if (eglConfig == null) {
      throw new RentatixException(null, null, RentatixErrorType.EGL_CONFIG_NOT_INITIALISED);
    }
    // Any old surface is destroyed first, so a slot never holds two.
    destroySurface(slot);
    try {
      slot.surface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, slot.texture, null);
      // If creation returns EGL_NO_SURFACE, the slot is still set to PRESERVE and is not retried
      // until the next redraw.
      slot.state = SurfaceSlot.PRESERVE;
    } catch (IllegalArgumentException e) {
      log.error("eglCreateWindowSurface ", e, new Object[0]);
    }
    if (slot.surface == null || slot.surface == EGL10.EGL_NO_SURFACE) {
      int error = egl.eglGetError();
      switch (error) {
        case EGL10.EGL_BAD_NATIVE_WINDOW:
          log.error("createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
          break;
        default:
          break;
      }
    }
  }

  /**
   * Swaps front and back buffers using the Egl connection. If equals to
   * EGL_CONTEXT_LOST, then the context is lost and all textures must be
   * recreated (or at least glContext must not be reused).
   * 
   * @param surface The surface to swap buffers on
   * @return The egl error code if any
   */
  private int swapBuffers(EGLSurface surface) {
    // Returns EGL_SUCCESS on success, otherwise the EGL error code read right after the failed
    // swap.
    if (!egl.eglSwapBuffers(eglDisplay, surface)) {
      return egl.eglGetError();
    }
    return EGL10.EGL_SUCCESS;
  }

  /**
   * Destroys the EGL surface of the given slot, if it has one. For the first
   * slot the framebuffer is cleared and the controller's GL resources are
   * released as well.
   * 
   * @param slot The surface slot to destroy
   */
  private void destroySurface(SurfaceSlot slot) {
    if (slot.surface != null && slot.surface != EGL10.EGL_NO_SURFACE) {
      egl.eglMakeCurrent(eglDisplay, slot.surface, slot.surface, eglContext);
      // Destroying slot 0 also releases the controller's GL resources and deletes all
      // framebuffers, which affects every slot. The transparent clear and swap leave the view
      // blank rather than showing the last frame.
      if (surfaces.indexOf(slot) == 0) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClearDepthf(1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        swapBuffers(slot.surface);
        GLES20.glFinish();
        controller.releaseGL();
        GLES20.glDeleteFramebuffers(getSurfaceCount(), framebufferIds, 0);
      }
      egl.eglDestroySurface(eglDisplay, slot.surface);
      slot.surface = null;
      // A destroyed slot reads PRESERVE with no surface, so hasValidSurface() is false.
      slot.state = SurfaceSlot.PRESERVE;
    }
  }

  /**
   * Attempts to cleanly destroy all surfaces gl reference.
   */
  private void destroyAllSurfaces() {
    for (SurfaceSlot slot : surfaces) {
      destroySurface(slot);
    }
  }

  /**
   * Final cleanup.
   * 
   * @throws RentatixException When the EGL context could not be destroyed.
   */
  private void terminateEgl() throws RentatixException {
    ShaderCache.release();
    RentatixException error = null;

    // destroy surfaces done in other method

    // destroy context if possible
    if (eglContext != null) {
      // A failed context destroy still lets the display be terminated. The error is thrown only at
      // the end.
      if (!egl.eglDestroyContext(eglDisplay, eglContext)) {
        error = createEglError("eglDestroyContex");
      }
      eglContext = null;
    }

    // destroy display
    if (eglDisplay != null) {
      egl.eglTerminate(eglDisplay);
      eglDisplay = null;
    }

    if (error != null) {
      throw error;
    }
  }

  /**
   * Gets the EGL error code and a marker for where it went wrong.
   * 
   * @param function_name
   *            The function name in which the error occurred.
   */
  private RentatixException createEglError(String function_name) {
    // eglGetError reports and resets the last error on this thread, so it must follow the failing
    // call directly.
    return GLRenderer.buildEglError(function_name, egl.eglGetError());
  }

  /**
   * Build the error based on EGL error code.
   * 
   * @param operation The desired operation
   * @param errorCode EGL error code
   * @return new rentatix exception
   */
  private static RentatixException buildEglError(String operation, int errorCode) {
    String formattedMessage = GLRenderer.formatEglError(operation, errorCode);
    return new RentatixException(formattedMessage, null, RentatixErrorType.EGL_ERROR);
  }

  /**
   * Format the EGL error message.
   * 
   * @param message The fixed message prefix
   * @param errorCode The error code to format the message with
   * @return The formatted error message
   */
  private static String formatEglError(String message, int errorCode) {
    // For example, ("eglMakeCurrent", 12) gives "eglMakeCurrent failed, error code: 12".
    return message + " failed, error code: " + errorCode;
  }

  /**
   * The number of framebuffers to generate. It is called from the constructor.
   */
  protected abstract int getSurfaceCount();

}
