/*
 * Translates native tracker events into ARControllerListener callbacks and remembers the latest
 * number of GL views requested. That number starts at one until a GL_VIEWS_REQUIRED event arrives.
 * Any other event type is ignored.
 */
package com.rentatix.aurasmasdk.tracking;

import com.rentatix.aurasmasdk.jni.interfaces.TrackerEventHandler;
import com.rentatix.aurasmasdk.trackerevents.GLViewsRequired;
import com.rentatix.aurasmasdk.trackerevents.TrackerEvent;
import com.rentatix.aurasmasdk.trackerevents.TrackerEventType;

public class ARControllerTrackerEventHandler implements TrackerEventHandler {
    private final ARControllerListener listener;
    private int numViews;

    public ARControllerTrackerEventHandler(ARControllerListener listener) {
        this.listener = listener;
        this.numViews = 1;
    }

    public final int getNumViews() {
        return numViews;
    }

    @Override
    public void onTrackerEvent(TrackerEvent event) {
        if (event.getTrackerEventType() == TrackerEventType.GL_VIEWS_REQUIRED) {
            // Stored before the callback, so getNumViews already returns the new count while the
            // listener runs.
            numViews = ((GLViewsRequired) event).getNumViewsRequired();
            listener.onViewsRequired(numViews);
        } else if (event.getTrackerEventType() == TrackerEventType.EVERY_AURA_FINISHED) {
            listener.onEveryAuraFinished();
        }
    }
}
