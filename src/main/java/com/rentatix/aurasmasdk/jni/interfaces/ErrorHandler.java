package com.rentatix.aurasmasdk.jni.interfaces;

/** Receives errors reported by the native engine. */
public interface ErrorHandler {
    void onError(int code, int subCode, String result, String message);
}
