package com.rentatix.aurasmasdk;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Catches what an SDK call hands to its ResultCallback (on a worker thread), with a bounded wait. */
public final class Outcome<T> implements ResultCallback<T> {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T result;
    private volatile Throwable error;

    @Override
    public void onResult(T result, Throwable error) {
        this.result = result;
        this.error = error;
        done.countDown();
    }

    /** Waits for the callback, then runs what it posted to the main looper. */
    public Outcome<T> await() throws InterruptedException {
        assertTrue("no callback within 10 s", done.await(10, TimeUnit.SECONDS));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The result, failing with the error when there is one. */
    public T get() throws Exception {
        await();
        if (error != null) {
            throw new AssertionError("call failed", error);
        }
        return result;
    }

    public Throwable error() throws InterruptedException {
        await();
        return error;
    }
}
