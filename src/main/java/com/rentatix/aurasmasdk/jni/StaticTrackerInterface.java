package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** This class is used to reference the native tracker interface for the JNI **/
@JniWrapper
public class StaticTrackerInterface extends JniHandle{

    /**
     * There is no constructor or init here; the field is 0 unless native code sets it.
     */
    private long staticTrackerInterface;

    @Override
    final long getNativeHandle() {
        // Returns 0 until native code stores a pointer.
        return staticTrackerInterface;
    }
}
