package com.rentatix.aurasmasdk;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A caller's ResultCallback whose own handling fails: it records each call, then throws. */
public final class ThrowingCallback<T> implements ResultCallback<T> {

    private final List<Object> calls = Collections.synchronizedList(new ArrayList<Object>());

    @Override
    public void onResult(T result, Throwable error) {
        calls.add(error == null ? result : error);
        throw new IllegalStateException("the caller's handler failed");
    }

    /** Waits (bounded) for the first call and a moment more for any other; returns every call. */
    public List<Object> calls() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty()) {
            assertTrue("no callback within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(300);
        return new ArrayList<Object>(calls);
    }
}
