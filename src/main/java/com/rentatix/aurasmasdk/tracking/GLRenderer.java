package com.rentatix.aurasmasdk.tracking;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Pair;

import com.rentatix.aurasmasdk.ARController;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.Screenshot;
import com.rentatix.aurasmasdk.ScreenshotInfo;
import com.rentatix.aurasmasdk.errors.RentatixException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Base of the renderers: owns the GL thread, its executor and the locks it shares with callers. */
public abstract class GLRenderer {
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

    GLRenderer(ARController controller, Context context) throws RentatixException {
        this.controller = controller;
        this.context = context;
        this.glThread = new GLThread(this);
        this.executor = Executors.newSingleThreadExecutor();
    }

    abstract void registerSurface(int uniqueViewId);

    abstract void attachSurface(Integer uniqueViewId, SurfaceTexture texture) throws IllegalArgumentException;

    abstract void onSurfaceDestroyed(Integer uniqueViewId) throws IllegalArgumentException;

    protected abstract void clearSurfaces();

    protected abstract int getFramebufferId();

    public abstract void drawScreenshot(int layerIndex, ScreenshotInfo info, ResultCallback<Screenshot> callback)
            throws ExecutionException, InterruptedException;

    public abstract void startRecording(ResultCallback<String> callback);

    public abstract void stopRecording();

    protected abstract boolean drawSurfaces(GLThread core);

    protected abstract void createPendingSurfaces() throws RentatixException;

    protected abstract void setNeedsRedraw(boolean redraw) throws RentatixException;

    protected abstract Pair<Boolean, Boolean> getRenderState();

    protected abstract void releaseEgl();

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
}
