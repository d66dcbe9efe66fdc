/*
 * Stand-in for the AR engine's native buffering background drawer: plain, it counts the camera frames it is
 * handed.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.BufferingBackgroundDrawer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BufferingBackgroundDrawer.class)
public class ShadowBufferingBackgroundDrawer {

    @RealObject
    BufferingBackgroundDrawer realWrapper;

    /** Camera frames handed to the drawer. */
    public int frames;

    @Implementation
    protected void init(long bkgdDrawerManagerGL) {
        NativeHandles.register(realWrapper, "bufferingBackgroundDrawer");
    }

    @Implementation
    protected void destroyNative() {
    }

    @Implementation
    protected void updateTracker(byte[] image, int xSize, int ySize, boolean rotation, double timeStamp) {
        frames++;
    }
}
