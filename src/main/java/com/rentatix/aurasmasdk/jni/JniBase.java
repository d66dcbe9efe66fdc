package com.rentatix.aurasmasdk.jni;

/** Base of the classes that wrap native code. */
public abstract class JniBase {
}
