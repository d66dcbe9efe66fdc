package com.rentatix.aurasmasdk.jni;

/**
 *
 * A class which has a method that allows subclasses to get the pointer to
 * the underlying JNI interface of a native class. The pointer is used as a
 * handle to the object in more advanced JNI usages ie getting this pointer
 * to use when calling other jni methods taking this object as a parameter.
 * Note: The signature of the method is a package local visibility.
 */

public abstract class NativeHandleHolder extends JniBase {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    NativeHandleHolder() {
    }

    /**
     * Package-private so raw native pointers are only passed between wrappers in this package. A
     * wrapper whose native init has not run returns 0.
     */
    abstract long getNativeHandle();
}
