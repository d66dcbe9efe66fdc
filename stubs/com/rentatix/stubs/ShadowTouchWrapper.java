/*
 * Stand-in for the AR engine's native touch handling (TouchWrapper): plain, it records each gesture
 * call it is given (name and coordinates) in order.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.TouchWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each gesture method funnels into record, which joins the name, x, y and any extra doubles (span,
 * angle) with single spaces and appends the line to a synchronized list; init registers the
 * wrapper with NativeHandles, and destroyNative leaves the recorded gestures in place.
 */
@Implements(TouchWrapper.class)
public class ShadowTouchWrapper {

    @RealObject
    TouchWrapper realWrapper;

    /** The gestures handed to the engine, as "name x y [span] [angle]". */
    public final List<String> gestures = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected void init(long drawer, long tracker, long augmentationQueue) {
        NativeHandles.register(realWrapper, "touchWrapper");
    }

    @Implementation
    protected void destroyNative() {
    }

    @Implementation
    protected void didTap(float x, float y) {
        record("tap", x, y);
    }

    @Implementation
    protected void didDoubleTap(float x, float y) {
        record("doubleTap", x, y);
    }

    @Implementation
    protected void startSwipe(float x, float y) {
        record("startSwipe", x, y);
    }

    @Implementation
    protected void continueSwipe(float x, float y) {
        record("continueSwipe", x, y);
    }

    @Implementation
    protected void endSwipe(float x, float y) {
        record("endSwipe", x, y);
    }

    @Implementation
    protected void startRotate(float x, float y, double angle) {
        record("startRotate", x, y, angle);
    }

    @Implementation
    protected void continueRotate(float x, float y, double angle) {
        record("continueRotate", x, y, angle);
    }

    @Implementation
    protected void endRotate(float x, float y, double angle) {
        record("endRotate", x, y, angle);
    }

    @Implementation
    protected void startZoom(float x, float y, double span, double angle) {
        record("startZoom", x, y, span, angle);
    }

    @Implementation
    protected void continueZoom(float x, float y, double span, double angle) {
        record("continueZoom", x, y, span, angle);
    }

    @Implementation
    protected void endZoom(float x, float y, double span, double angle) {
        record("endZoom", x, y, span, angle);
    }

    private void record(String name, float x, float y, double... more) {
        StringBuilder gesture = new StringBuilder(name).append(' ').append(x).append(' ').append(y);
        for (double value : more) {
            gesture.append(' ').append(value);
        }
        gestures.add(gesture.toString());
    }
}
