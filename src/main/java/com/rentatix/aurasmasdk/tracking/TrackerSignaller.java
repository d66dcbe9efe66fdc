/*
 * Converts native tracker events into tracking-state changes, listener callbacks and usage
 * records. World-found and attachment events for a world with no running aura are queued per
 * world. They are recorded when an aura starts on that world, with the trigger tag refreshed at
 * that moment, while a world-dropped event discards the queue instead. An aura start records a
 * start entry right away and stores a matching finish entry. That entry is recorded when the
 * world's aura finishes or when reset is called.
 */
package com.rentatix.aurasmasdk.tracking;

import com.rentatix.aurasmasdk.RentatixListener;
import com.rentatix.aurasmasdk.TrackingState;
import com.rentatix.aurasmasdk.jni.interfaces.TrackerEventHandler;
import com.rentatix.aurasmasdk.trackerevents.AttachmentEvent;
import com.rentatix.aurasmasdk.trackerevents.AuraFinished;
import com.rentatix.aurasmasdk.trackerevents.AuraStarted;
import com.rentatix.aurasmasdk.trackerevents.AuraStateChangeEvent;
import com.rentatix.aurasmasdk.trackerevents.TrackerEvent;
import com.rentatix.aurasmasdk.trackerevents.WorldDropped;
import com.rentatix.aurasmasdk.trackerevents.WorldFound;
import com.rentatix.aurasmasdk.usage.UsageTracker;
import com.rentatix.aurasmasdk.util.KeyValue;
import com.rentatix.aurasmasdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerSignaller implements TrackerEventHandler {
    private static final Logger log = new Logger("Tracker Event Handler");

    private final UsageTracker usageReporter;

    /**
     * Starts as Detecting and changes only through setTrackingState.
     */
    private TrackingState trackingState;
    private TrackingStateListener stateListener;

    /**
     * Package-visible HashSets. auraIds holds aura IDs that have started and not yet finished.
     * listeners holds the callbacks for state changes and for aura starts and finishes.
     */
    Set<RentatixListener> listeners;
    Set<String> auraIds;

    /**
     * Per world ID, the usage records waiting for an aura to start on that world, each kept as a
     * stat ID paired with its params, in arrival order.
     */
    private final HashMap<String, List<KeyValue<Integer, JSONObject>>> pendingEvents;
    /**
     * Per world ID, the prebuilt finish record for the aura last started on it. A second start on
     * the same world replaces the first entry.
     */
    private final HashMap<String, JSONObject> pendingAuraFinished;

    /**
     * Worlds with a started and not yet finished aura. Events for these worlds are recorded
     * immediately instead of queued.
     */
    private final Set<String> activeWorldIds;


    public TrackerSignaller(TrackingStateListener stateListener, UsageTracker usageReporter){
        this.stateListener = stateListener;
        this.listeners = new HashSet<RentatixListener>();
        this.auraIds = new HashSet<String>();

        this.usageReporter = usageReporter;
        this.trackingState = TrackingState.Detecting;

        this.pendingEvents = new HashMap<String, List<KeyValue<Integer, JSONObject>>>();
        this.activeWorldIds = new HashSet<String>();
        this.pendingAuraFinished = new HashMap<String, JSONObject>();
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

    private void flushPendingEvents(String worldId){

        // The tag is read once and written into every queued record, replacing the triggerEventId
        // stored when the event was queued.
        String triggerTag = usageReporter.getTag(worldId);
        // Removing the list means each queue is flushed at most once, and later events for an
        // active world bypass the queue.
        List<KeyValue<Integer, JSONObject>> events = pendingEvents.remove(worldId);

        if(events == null){
            log.warn("No events for trigger id: " + worldId);
        }else {
            for (KeyValue<Integer, JSONObject> eventParams : events) {
                JSONObject params = eventParams.value;
                try {
                    params.put("triggerEventId", triggerTag);
                } catch (JSONException e) {
                    log.error("Error adding triggereventId to JSON object:", e);
                }

                // Records go out in the order they were queued, each under its own stored stat ID.
                usageReporter.recordUsage(eventParams.key, params.toString(), false);
            }
        }
    }

    private void queuePendingEvent(String worldId, int statID, JSONObject value){
        // The list is created on the first queued event for a world.
        if(!pendingEvents.containsKey(worldId))  {
            pendingEvents.put(worldId, new ArrayList<KeyValue<Integer, JSONObject>>());
        }

        pendingEvents.get(worldId).add(new KeyValue<Integer, JSONObject>(statID, value));
    }

    @Override
    public void onTrackerEvent(TrackerEvent trackerEvent) {
        switch(trackerEvent.getTrackerEventType()){
            case ANYTHING_STARTED:
                // Only lifts Detecting to Tracking, and leaves a Detached or Fullscreen state
                // untouched.
                if(TrackingState.Detecting == trackingState) {
                    setTrackingState(TrackingState.Tracking);
                }
                break;
            case EVERY_AURA_FINISHED:
                // Forces Detecting from any state.
                setTrackingState(TrackingState.Detecting);
                break;
            case STARTED_DETACHING:
                // Attachment events record under the stat IDs given here. Only the
                // finished-detaching and finished-attaching cases also change the tracking state.
                sendAttachmentEvent(1010, (AttachmentEvent)trackerEvent);
                break;
            case FINISHED_DETACHING:
                sendAttachmentEvent(1011, (AttachmentEvent)trackerEvent);
                setTrackingState(TrackingState.Detached);
                break;
            case STARTED_FULLSCREEN:
                setTrackingState(TrackingState.Fullscreen);
                break;
            case STARTED_ATTACHING:
                sendAttachmentEvent(1012, (AttachmentEvent)trackerEvent);
                break;
            case FINISHED_ATTACHING:
                sendAttachmentEvent(1013, (AttachmentEvent)trackerEvent);
                setTrackingState(TrackingState.Tracking);
                break;
            case AURA_STATE_CHANGE:

                // Recorded immediately under 1009 whether or not the world is active. A null state
                // list produces an empty state array.
                final JSONObject params = new JSONObject();
                JSONArray currStates = new JSONArray();
                try {
                    params.put("auraId", ((AuraStateChangeEvent)trackerEvent).getAuraID());


                    params.put("triggerEventId", usageReporter.getTag(((AuraStateChangeEvent) trackerEvent).getWorldId()));

                    //put in the states
                    if(((AuraStateChangeEvent) trackerEvent).getState() != null) {
                        for (AuraStateChangeEvent.AuraStateElement curr : ((AuraStateChangeEvent) trackerEvent).getState()) {
                            JSONObject state = new JSONObject();
                            state.put("overlayId", curr.getOverlayId());
                            state.put("linkId", curr.getLinkId());

                            currStates.put(state);
                        }
                    }

                    params.put("state", currStates);
                } catch (JSONException e) {
                    log.error("Error creating JSON object:", e);
                }

                usageReporter.recordUsage(1009, params.toString(), false);

                break;
            case WORLD_FOUND:
                String foundWorld = ((WorldFound)trackerEvent).getWorldId();
                final JSONObject foundParams = new JSONObject();

                try {
                    foundParams.put("worldId", foundWorld);
                    foundParams.put("triggerEventId", usageReporter.getTag(foundWorld));
                } catch (JSONException e) {
                    log.error("Error creating JSON object:", e);
                }

                // Example: a world found before any aura starts on it is queued, and is recorded
                // only once AURA_STARTED for that world flushes it.
                if(activeWorldIds.contains(foundWorld)) {
                    usageReporter.recordUsage(1005, foundParams.toString(), false);
                }
                else {
                    queuePendingEvent(foundWorld, 1005, foundParams);
                }

                break;
            case WORLD_DROPPED:

                // Only the queue is discarded. The world's active flag and its stored finish
                // record are not touched.
                String worldId = ((WorldDropped)trackerEvent).getWorldId();

                //remove all pending values, that aren't valid
                pendingEvents.remove(worldId);

                break;
            case AURA_STARTED:
                String startedWorld = ((AuraStarted)trackerEvent).getWorldId();
                // The session is started before any tag is read, so the start record, the stored
                // finish record and the flushed records all use a tag read after startSession.
                usageReporter.startSession(startedWorld);

                //report the started event
                String auraId = ((AuraStarted)trackerEvent).getAuraId();

                String triggerTag = usageReporter.getTag(startedWorld);

                final JSONObject startedParams = new JSONObject();
                try {
                    startedParams.put("worldId", startedWorld);
                    startedParams.put("auraId", auraId);
                    startedParams.put("triggerEventId", triggerTag);
                } catch (JSONException e) {
                    log.error("Error creating JSON object:", e);
                }

                usageReporter.recordUsage(1007, startedParams.toString(), false);

                final JSONObject startedFinishedParams = new JSONObject();
                try {
                    startedFinishedParams.put("auraId", auraId);
                    startedFinishedParams.put("worldId", startedWorld);
                    startedFinishedParams.put("triggerEventId", triggerTag);
                } catch (JSONException e) {
                    log.error("Error creating JSON object:", e);
                }

                //keep the finished event to send when the aura finishes
                pendingAuraFinished.put(startedWorld, startedFinishedParams);

                // When nothing was queued for this world, the flush only logs a warning.
                flushPendingEvents(startedWorld);

                //mark the world as active
                activeWorldIds.add(startedWorld);

                // Listeners are told last, after every usage record for the start has been
                // written.
                notifyAuraStarted((AuraStarted)trackerEvent);

                break;
            case AURA_FINISHED:
                String finishedWorld = ((AuraFinished)trackerEvent).getWorldId();

                // The finish record is sent before endSession, so it is written while the session
                // is still open, as the start record is.
                sendAuraFinished(finishedWorld);

                usageReporter.endSession(finishedWorld);

                //mark the world as inactive
                activeWorldIds.remove(finishedWorld);

                notifyAuraFinished((AuraFinished)trackerEvent);

                break;
            default:
                break;
        }
    }

    private void sendAuraFinished(String worldId){
        // Removing the entry means a second finish for the same world sends nothing and only logs
        // a warning.
        JSONObject finishedParams = pendingAuraFinished.remove(worldId);
        if(finishedParams != null) {
            usageReporter.recordUsage(1006, finishedParams.toString(), false);
        }
        else {
            log.warn("No aura finished event found for world");
        }
    }

    /**
     * Sends every stored finish record and ends each of those sessions, then clears the active
     * worlds and known aura IDs. Queued pending events and the tracking state are left as they
     * are, and listeners are not told of these finishes.
     */
    public final void reset() {

        //force an update of all pending events; iterate a copy since sendAuraFinished removes entries
        for(String tempId : new ArrayList<String>(pendingAuraFinished.keySet())) {
            sendAuraFinished(tempId);
            usageReporter.endSession(tempId);
        }

        activeWorldIds.clear();
        auraIds.clear();
    }

    private void sendAttachmentEvent(int attachmentEvent, AttachmentEvent attachmentEventObject){
        final JSONObject attachingParams = new JSONObject();
        String triggerId = attachmentEventObject.getTriggerId();
        try {
            attachingParams.put("auraId", attachmentEventObject.getAuraId());
            attachingParams.put("worldId", triggerId);
            attachingParams.put("triggerEventId", usageReporter.getTag(attachmentEventObject.getTriggerId()));
        } catch (JSONException e) {
            log.error("Error creating JSON object:", e);
        }

        // Same queue-or-record rule as WORLD_FOUND, keyed by the event's trigger ID.
        if(activeWorldIds.contains(triggerId)) {
            usageReporter.recordUsage(attachmentEvent, attachingParams.toString(), false);
        }
        else {
            queuePendingEvent(triggerId, attachmentEvent, attachingParams);
        }

    }

    /**
     * Notifies the state listener and then every RentatixListener, even when the state has not
     * changed.
     */
    public final void setTrackingState(TrackingState state) {
        trackingState = state;
        stateListener.onTrackingStateChanged(state);

        for (RentatixListener listener : listeners) {
            listener.onTrackingState(state);
        }
    }

    private void notifyAuraStarted(AuraStarted auraStarted) {
        final String auraId = auraStarted.getAuraId();

        // A repeat start is only logged. Listeners are still notified, and the set keeps one
        // entry, so a single finish clears it.
        if (auraIds.contains(auraId)) {
            log.warn("Aura tracking twice");
        }

        auraIds.add(auraId);

        for (RentatixListener listener : listeners) {
            listener.onStringResult(auraId);
        }
    }

    private void notifyAuraFinished(AuraFinished auraFinished) {
        final String auraId = auraFinished.getAuraId();

        // Example: start A twice, then finish A twice. The first finish calls onEvent and removes
        // A, and the second only logs a warning.
        if (!auraIds.contains(auraId)) {
            log.warn("Aura " + auraId + "finished but no record of aura starting");
        } else {
            for (RentatixListener listener : listeners) {
                listener.onEvent();
            }
            auraIds.remove(auraId);
        }
    }


}
