/*
 * Stand-in for the AR engine's native tracker event container: it keeps the Java handler it is
 * given, through which EngineEvents delivers tracker events as the engine's trackers would.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.TrackerEventHandlerContainer;
import com.rentatix.aurasmasdk.jni.interfaces.TrackerEventHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(TrackerEventHandlerContainer.class)
public class ShadowTrackerEventHandlerContainer {

    /** Containers not yet destroyed, oldest first. */
    static final List<ShadowTrackerEventHandlerContainer> LIVE = new ArrayList<ShadowTrackerEventHandlerContainer>();

    @RealObject
    TrackerEventHandlerContainer realWrapper;

    TrackerEventHandler handler;

    @Implementation
    protected void init(TrackerEventHandler eventHandler) {
        NativeHandles.register(realWrapper, "trackerEventHandler");
        handler = eventHandler;
        synchronized (LIVE) {
            LIVE.add(this);
        }
    }

    @Implementation
    protected void destroyNative() {
        synchronized (LIVE) {
            LIVE.remove(this);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (LIVE) {
            LIVE.clear();
        }
    }
}
