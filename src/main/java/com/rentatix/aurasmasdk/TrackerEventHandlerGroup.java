package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.jni.interfaces.TrackerEventHandler;
import com.rentatix.aurasmasdk.trackerevents.TrackerEvent;

import java.util.ArrayList;
import java.util.List;

/** Forwards each tracker event to every handler in the order they were added. */
final class TrackerEventHandlerGroup implements TrackerEventHandler {
    final List<TrackerEventHandler> handlers = new ArrayList<TrackerEventHandler>();

    @Override
    public void onTrackerEvent(TrackerEvent trackerEvent) {
        for (TrackerEventHandler handler : handlers) {
            handler.onTrackerEvent(trackerEvent);
        }
    }
}
