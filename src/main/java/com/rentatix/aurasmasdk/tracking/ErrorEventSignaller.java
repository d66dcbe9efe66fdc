/*
 * Handles only augmentation error events. It logs the message, tells every registered
 * ToggleListener to enable or disable itself according to whether the error is permanent, and
 * records a usage entry holding the event's link and aura IDs. Any other event type passed in is
 * ignored, and no record is written for it.
 */
package com.rentatix.aurasmasdk.tracking;

import com.rentatix.aurasmasdk.ToggleListener;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationErrorEvent;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationEvent;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationEventType;
import com.rentatix.aurasmasdk.jni.interfaces.AugmentationEventHandler;
import com.rentatix.aurasmasdk.usage.UsageTracker;
import com.rentatix.aurasmasdk.util.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEventSignaller implements AugmentationEventHandler {
    private static final Logger log = new Logger("ErrorEventSignaller");

    /**
     * A HashSet, so a listener added twice is notified once.
     */
    private final Set<ToggleListener> errorListeners;

    private final UsageTracker usageReporter;

    public ErrorEventSignaller(UsageTracker usageReporter){
        errorListeners = new HashSet<ToggleListener>();

        this.usageReporter = usageReporter;
    }

    /**
     * Add a listener to be notified for errors
     *
     * @param listener the listener to be notified for errors
     */
    public final void addErrorListener(ToggleListener listener) {
        errorListeners.add(listener);
    }


    @Override
    public void onAugmentationEvent(AugmentationEvent augmentationEvent) {
        if(augmentationEvent.getAugmentationEventTypeType() == AugmentationEventType.AUGMENTATION_ERROR_EVENT) {
            final JSONObject eventParams = new JSONObject();

            putEventIds(eventParams, augmentationEvent);

            // Listeners are toggled before the usage record is written, so a listener that throws
            // stops the record from being written.
            reportError((AugmentationErrorEvent)augmentationEvent);

            usageReporter.recordUsage(augmentationEvent.getType(), eventParams.toString(), false);
        }
    }

    /**
     * Put the linkId and auraId into the event
     * @param eventParams the json object to add the values to
     * @param augmentationEvent the event that generated the values
     */
    private static void putEventIds(JSONObject eventParams, AugmentationEvent augmentationEvent) {
        // auraId is left out when it is null, and a JSON failure is logged, leaving the object
        // partly filled.
        try {
            eventParams.put("linkId", augmentationEvent.getLinkID());
            if(augmentationEvent.getAuraID() != null) {
                eventParams.put("auraId", augmentationEvent.getAuraID());
            }
        } catch (JSONException e) {
            log.error("Error creating JSON object:", e);
        }
    }

    private void reportError(AugmentationErrorEvent augmentationErrorEvent) {
        log.error("AugmentationErrorEvent: " + augmentationErrorEvent.getMessage());
        for (ToggleListener listener : errorListeners) {
            // Every listener receives the same value: true for a permanent error, false for a
            // transient one.
            listener.setEnabled(augmentationErrorEvent.isPermanent());
        }
    }
}
