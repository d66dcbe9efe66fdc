/*
 * Stand-in for the AR engine's native shader cache: plain, it only knows whether it is set up.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.ShaderCache;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ShaderCache.class)
public class ShadowShaderCache {

    /** Whether a shader cache is set up now. */
    public static volatile boolean active;

    @Implementation
    protected static void init() {
        active = true;
    }

    @Implementation
    protected static void shutdown() {
        active = false;
    }
}
