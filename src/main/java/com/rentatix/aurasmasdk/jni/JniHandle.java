package com.rentatix.aurasmasdk.jni;

/**
 * This abstract class is a "tag" used to mark that derived classes represent
 * proper handles for JNI.
 */
public abstract class JniHandle extends NativeHandleHolder {
}
