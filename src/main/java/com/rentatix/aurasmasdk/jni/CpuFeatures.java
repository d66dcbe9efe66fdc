package com.rentatix.aurasmasdk.jni;

/** The processor features the native engine needs. */
public final class CpuFeatures {

    private CpuFeatures() {
    }

    public static native boolean hasNeon();
}
