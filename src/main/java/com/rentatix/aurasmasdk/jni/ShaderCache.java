package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Class the wraps an OpenGL-ES shader cache for JNI
 */
@JniWrapper
public class ShaderCache extends JniBase {

    /** Only one shader cache may be active at a time */
    private static final Semaphore semaphore = new Semaphore(1);

    /**
     * Tells native to create the renderer without attaching to the current GL context
     * This blocks the thread until native has successfully loaded all shaders
     * This method will throw if shader are unable to compile or maybe occur if, <br>
     * -an old ShaderCache instance has not released its resources.
     * -the thread was interrupted.
     */
    public static void initialize() throws RentatixException {
        // Waits up to 2000 ms for a previous cache to call release. The class lock is not held
        // while waiting, so that release can run.
        try {
            boolean acquired = semaphore.tryAcquire(2000, TimeUnit.MILLISECONDS);

            if (!acquired) {
                // Timing out means another cache still holds the single permit.
                throw new RentatixException("Unable to create a shader cache whilst another shader cache is active. Timed out waiting for destruction.",
                                           null, RentatixErrorType.TRACKER_NOT_RELEASED);
            }

        } catch (InterruptedException interruptedEx) {
            // Interruption is reported with the same error type as a timeout.
            throw new RentatixException("Exception thrown getting shader cache.",
                                       interruptedEx,
                                       RentatixErrorType.TRACKER_NOT_RELEASED);
        }

        //we successfully acquired the semaphore so we drain any remaining permits now
        semaphore.drainPermits();

        // Permits are drained to 0 because release() adds one each time it is called. Example: two
        // release calls leave 2 permits, and without draining a second initialize would succeed
        // while this cache is still active.
        try {
            init(); //throws if something went wrong initialising the shader cache
        } catch (Exception ex) {
            // If native init throws, the permit stays taken, so release() is still needed before
            // the next initialize can succeed.
            throw new RentatixException(ex.getMessage(),
                                       ex,
                                       RentatixErrorType.TRACKER_NOT_RELEASED);
        }
    }

    /**
     * Releases the native renderer and any GL resources it consumed
     * This blocks the thread until native has successfully destructed all shaders
     */
    public static synchronized void release() {
        // Native shutdown comes first, then the permit is returned, so a waiting initialize only
        // proceeds after the old resources are gone.
        shutdown();
        semaphore.release();
    }

    /** Declaration of native initialiser, it throws an Exception if something goes wrong */
    private static native void init() throws Exception;

    /** Native Shutdown */
    private static native void shutdown();
}
