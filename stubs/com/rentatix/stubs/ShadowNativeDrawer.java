/*
 * Stand-in for the AR engine's native augmentation drawer: the plain renderer. It draws nothing,
 * reports that drawing may go on (drawAugmentations true), has drawn no aura, and keeps the GL
 * surface size it was set up with.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.NativeDrawer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(NativeDrawer.class)
public class ShadowNativeDrawer {

    @RealObject
    NativeDrawer realWrapper;

    /** The GL surface size last set up, or 0. */
    public volatile int surfaceWidth;
    public volatile int surfaceHeight;
    /** Draw calls run. */
    public volatile int draws;

    @Implementation
    protected void init(long viewTracker, long trackerContainer, long camera, long queue, long restaurant) {
        NativeHandles.register(realWrapper, "drawer");
    }

    @Implementation
    protected void destroyNative() {
    }

    @Implementation
    protected boolean drawAugmentations(int time, boolean forceDraw) {
        draws++;
        return true;
    }

    @Implementation
    protected void cleanupGL() {
    }

    @Implementation
    protected void setupGlCamera(int surfaceWidth, int surfaceHeight, int cameraAspectWidth, int cameraAspectHeight,
            int rotation) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
    }

    @Implementation
    protected List<String> getDrawnAuraIds() {
        return new ArrayList<String>();
    }
}
