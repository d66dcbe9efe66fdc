/*
 * Receives augmentation events from the native layer, turns the recognised types into JSON usage
 * records, and hands every other type to the error handler given at construction. Fullscreen
 * actions drive the FullscreenListener. Info-pane and load-URL actions also route their URL first
 * to the subscription manager, then to any registered RentatixJsonListener, and finally to an
 * external ACTION_VIEW intent if no listener claims it. The listener set is passed to the
 * subscription manager during URL handling. Each handled event except fullscreen cancel ends with
 * one recordUsage call under the event's own type.
 */
package com.rentatix.aurasmasdk.tracking;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentatix.aurasmasdk.RentatixJsonListener;
import com.rentatix.aurasmasdk.RentatixListener;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationAction;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationActionFullscreen;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationActionInfoPane;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationActionLoadURL;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationEvent;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationStarted;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.jni.interfaces.AugmentationEventHandler;
import com.rentatix.aurasmasdk.usage.UsageTracker;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.aurasmasdk.util.SubscriptionManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AugmentationSignaller implements AugmentationEventHandler {
    private static final Logger log = new Logger("AugmentationSignaller");

    private final Context context;
    private final FullscreenListener fullscreenListener;

    private final UsageTracker usageReporter;
    private final SubscriptionManager urlHandler;

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and callbacks come in no fixed
     * order.
     */
    private final Set<RentatixListener> listeners;

    /** Receives the events this signaller does not handle, such as errors. */
    private final AugmentationEventHandler errorHandler;

    public AugmentationSignaller(Context context, FullscreenListener fullscreenListener, UsageTracker usageReporter, SubscriptionManager urlHandler, AugmentationEventHandler errorHandler){
        listeners = new HashSet<RentatixListener>();
        this.context = context;
        this.fullscreenListener = fullscreenListener;

        this.usageReporter = usageReporter;
        this.urlHandler = urlHandler;
        this.errorHandler = errorHandler;
    }

    /**
     * Add a listener to receive callbacks
     *
     * @param listener the listener to be notified of callbacks
     */
    public final void addListener(RentatixListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a listener from receiving callbacks
     *
     * @param listener the listener previously added to have call backs
     */
    public final void removeListener(RentatixListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onAugmentationEvent(AugmentationEvent augmentationEvent) {
        // Filled in by the branches below and serialised once for the usage record at the end. A
        // JSON failure only drops the fields it affected, and the record is still sent.
        final JSONObject eventParams = new JSONObject();

        switch(augmentationEvent.getAugmentationEventTypeType()){
            case AUGMENTATION_ACTION_FULLSCREEN:
                // Camera position 0 gives mode 0, and any other position, negative ones included,
                // gives mode 1.
                int mode = ((AugmentationActionFullscreen)augmentationEvent).getCameraPosition() == 0 ? 0 : 1;

                fullscreenListener.setFullscreen(mode);

                putEventIds(eventParams, augmentationEvent);
                break;
            case AUGMENTATION_ACTION_FULLSCREEN_CANCEL:
                // Always returns to mode 0, whichever mode the fullscreen action set.
                fullscreenListener.setFullscreen(0);
                //no usage is recorded here, just return
                return;
            case AUGMENTATION_STARTED:
                try {
                    putEventIds(eventParams, augmentationEvent);
                    // The trigger tag comes from the usage tracker for this trigger ID at the
                    // moment the event is handled.
                    eventParams.put("triggerEventId", usageReporter.getTag(((AugmentationStarted)augmentationEvent).getTriggerID()));
                } catch (JSONException e) {
                    log.error("Error creating JSON object:", e);
                }

                //do nothing else except add the events
                break;
            case AUGMENTATION_ACTION_INFO_PANE:
                try {
                    putEventIds(eventParams, augmentationEvent);

                    // The trigger ID is stored as worldId, and handleUrl later reads worldId back
                    // out of these params for JSON listeners.
                    eventParams.put("worldId", ((AugmentationActionInfoPane)augmentationEvent).getTriggerID());
                    eventParams.put("triggerEventId", usageReporter.getTag(((AugmentationActionInfoPane)augmentationEvent).getTriggerID()));
                    eventParams.put("url", ((AugmentationActionInfoPane)augmentationEvent).getURL());
                } catch (JSONException e) {
                    log.error("Error creating JSON object:", e);
                }

                // Runs even if building the params failed, in which case JSON listeners get
                // incomplete metadata.
                handleUrl(((AugmentationAction) augmentationEvent).getURL(), eventParams);

                //report the usages here
                break;
            case AUGMENTATION_ACTION_LOAD_URL:
                try {
                    putEventIds(eventParams, augmentationEvent);

                    eventParams.put("worldId", ((AugmentationActionLoadURL)augmentationEvent).getTriggerID());
                    eventParams.put("triggerEventId", usageReporter.getTag(((AugmentationActionLoadURL)augmentationEvent).getTriggerID()));
                    eventParams.put("url", ((AugmentationActionLoadURL)augmentationEvent).getURL());
                } catch (JSONException e) {
                    log.error("Error creating JSON object:", e);
                }

                handleUrl(((AugmentationAction)augmentationEvent).getURL(), eventParams);
                //report the usages here
                break;
            // All other event types, errors among them, go on to the error handler.
            default:
                errorHandler.onAugmentationEvent(augmentationEvent);
                return;
        }

        // Reached only by the fullscreen, started, info-pane and load-URL branches, and the last
        // flag is false for every record here.
        usageReporter.recordUsage(augmentationEvent.getType(), eventParams.toString(), false);
    }

    /**
     * Put the linkId and auraId into the event
     * @param eventParams the json object to add the values to
     * @param augmentationEvent the event that generated the values
     */
    private static void putEventIds(JSONObject eventParams, AugmentationEvent augmentationEvent) {
        // linkId is always attempted, while auraId is left out entirely when it is null.
        try {
            eventParams.put("linkId", augmentationEvent.getLinkID());
            if(augmentationEvent.getAuraID() != null) {
                eventParams.put("auraId", augmentationEvent.getAuraID());
            }
        } catch (JSONException e) {
            log.error("Error creating JSON object:", e);
        }
    }

    /**
     * Handle what action to take when a url comes back from some data
     * @param url the url to handle
     * @param eventParams the associated stats
     */
    private void handleUrl(String url, JSONObject eventParams) {
        // Try to handle url as a subscription
        Uri uri = Uri.parse(url);
        // A true return from the subscription manager ends handling here, so JSON listeners and
        // the external intent are both skipped.
        try {
            if (urlHandler.handleSubscribeUrl(uri, listeners)) {
                return;
            }
        } catch (RentatixException e) {
            log.error("Error handling subscribe url", e);
            // fall through to default handling.
        }

        // Becomes true if any JSON listener claims the URL. The |= operator does not
        // short-circuit, so every JSON listener is still called after one has returned true.
        boolean handledInternally = false;
        for (RentatixListener listener : listeners) {
            if (listener instanceof RentatixJsonListener) {
                RentatixJsonListener jsonListener = (RentatixJsonListener) listener;
                // Each listener gets its own metadata object holding linkId, worldId and, when
                // present, auraId copied from the event params.
                JSONObject metadata = new JSONObject();
                try {
                    metadata.put("linkId", eventParams.getString("linkId"));
                    metadata.put("worldId", eventParams.getString("worldId"));
                    if (eventParams.has("auraId")) {
                        metadata.put("auraId", eventParams.getString("auraId"));
                    }
                } catch (JSONException e) {
                    // If linkId or worldId is missing, the listener is still called with whatever
                    // fields were copied before the failure.
                    log.warn("Error getting Json:", e);

                }
                handledInternally |= jsonListener.onJsonResult(url, metadata);
            }
        }

        // When no JSON listener is registered or none returns true, the URL goes to whatever
        // activity handles ACTION_VIEW for it. If no such activity exists, the failure is only
        // logged.
        if (!handledInternally) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                  log.error("Tried to load a url, but could not find activity to load: " + url, ex);
            }
        }
    }
}
