/*
 * Stand-in for the native CPU feature probe of the AR engine: the stand-in device has NEON.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.CpuFeatures;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CpuFeatures.class)
public class ShadowCpuFeatures {

    @Implementation
    protected static boolean hasNeon() {
        return true;
    }
}
