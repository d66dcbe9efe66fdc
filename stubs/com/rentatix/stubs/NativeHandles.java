/*
 * Stand-in for the AR engine's native object table: native init stores a pointer in the wrapper's
 * handle field; here it stores a fresh number and remembers which Java wrapper it stands for, so
 * that stand-in natives given a handle can reach that wrapper.
 */
package com.rentatix.stubs;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class NativeHandles {

    private static final Map<Long, Object> OBJECTS = new HashMap<Long, Object>();
    private static long next = 1;

    private NativeHandles() {
    }

    /** Gives the wrapper a handle in its long field, as native init does, and returns it. */
    static synchronized long register(Object wrapper, String handleField) {
        long handle = next++;
        OBJECTS.put(handle, wrapper);
        try {
            Field field = wrapper.getClass().getDeclaredField(handleField);
            field.setAccessible(true);
            field.setLong(wrapper, handle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return handle;
    }

    static synchronized Object get(long handle) {
        return OBJECTS.get(handle);
    }
}
