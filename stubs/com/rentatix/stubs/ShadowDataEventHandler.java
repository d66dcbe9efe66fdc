/*
 * Stand-in for the AR engine's native side of DataEventHandler: init registers the handler so the
 * engine's download manager can ask it for data.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.DataEventHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(DataEventHandler.class)
public class ShadowDataEventHandler {

    @RealObject
    DataEventHandler realHandler;

    @Implementation
    protected void init() {
        NativeHandles.register(realHandler, "dataEventHandler");
    }

    @Implementation
    protected void destroyNative() {
    }
}
