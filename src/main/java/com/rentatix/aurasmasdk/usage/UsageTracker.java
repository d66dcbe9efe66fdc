/*
 * Records usage events and gets them to the server along two paths. With sendImmediately,
 * UsageSaveTask creates and deletes the row in a transaction and sends it alone, with
 * UsageSendCallback handling failure. Otherwise the row is stored, and a periodic UsageFlushTask
 * sends all stored rows in one batch. The flush runs on a single-thread scheduler every 20
 * seconds, first 20 seconds after construction. flushFuture is null while no flush is scheduled,
 * and scheduleFlush and cancelFlush synchronize on this tracker to change it. A separate map keeps
 * a random tag per engine session.
 */
package com.rentatix.aurasmasdk.usage;

import android.location.Location;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.AuthService;
import com.rentatix.aurasmasdk.sensorsmeasurements.LocationTracker;
import com.rentatix.aurasmasdk.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class UsageTracker {
    static final Logger LOG = new Logger("Usages");
    final RentatixContext context;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Runnable flushTask = new UsageFlushTask(this);
    private final Map<String, String> sessionTags;
    private String currentTag;
    private LocationTracker locationSensor;
    /**
     * Null means no flush is scheduled; set by scheduleFlush and cleared by cancelFlush.
     */
    private ScheduledFuture flushFuture;

    public UsageTracker(RentatixContext context, LocationTracker tracker) {
        this.context = context;
        this.sessionTags = new HashMap();
        this.locationSensor = tracker;
        // Location updates start here so recordUsage can attach the latest location, which may be
        // null.
        this.locationSensor.startUpdates();
        this.flushFuture = this.executor.scheduleAtFixedRate(this.flushTask, 20L, 20L, TimeUnit.SECONDS);
    }

    /**
     * Falls back to "unknownUser" for both name and id when the auth service can't be obtained. A
     * database error is logged and the event is dropped.
     */
    public final void recordUsage(int eventType, String eventData, boolean sendImmediately) {
        String username;
        String userId;

        try {
            AuthService authService = AuthService.getInstance(this.context);
            username = authService.getUsername();
            userId = authService.getUserId();
        } catch (RentatixException ex) {
            LOG.error("Error getting Auth service: " + ex.getErrorMessage(), ex, new Object[0]);
            username = "unknownUser";
            userId = "unknownUser";
        }

        Location location = this.locationSensor.getLocation();
        Usage usage = new Usage(eventType, eventData, username, userId, location);

        try {
            if(sendImmediately) {
                this.context.getDatabase().callInTransaction(new UsageSaveTask(this, usage));
            } else {
                this.context.getDatabase().create(Usage.class, usage);
                // The stored row will be picked up by the next flush; a flush that was cancelled
                // is rescheduled.
                this.scheduleFlush();
            }
        } catch (SQLException ex) {
            LOG.warn("Usage database error.", ex, new Object[0]);
        }

    }

    private synchronized void scheduleFlush() {
        if(this.flushFuture == null) {
            this.flushFuture = this.executor.scheduleAtFixedRate(this.flushTask, 20L, 20L, TimeUnit.SECONDS);
        }

    }

    final synchronized void cancelFlush() {
        this.flushFuture.cancel(false);
        this.flushFuture = null;
    }

    /**
     * Called after network failures to put sent usages back in the table. A database error stops
     * at the failing usage and skips rescheduling.
     */
    void resaveUsages(List<Usage> usages) {
        try {
            for (Usage u : usages) {
                this.context.getDatabase().create(Usage.class, u);
            }

            this.scheduleFlush();
        } catch (SQLException ex) {
            LOG.error("Unable to re-save usage after failed send: ", ex, new Object[0]);
        }
    }

    public final void startSession(String engineName) {
        // The tag is 32 hex characters: a random UUID with its dashes removed. Starting a session
        // for an engine replaces any earlier tag for it and makes the new tag current.
        String tag = UUID.randomUUID().toString().replaceAll("-", "");
        this.sessionTags.put(engineName, tag);
        this.currentTag = tag;
    }

    /**
     * Clears the current tag even if another engine's session set it.
     */
    public final void endSession(String engineName) {
        this.sessionTags.remove(engineName);
        this.currentTag = null;
    }

    /**
     * Example: after startSession("A") gives a and startSession("B") gives b, getTag("B") returns
     * "b", getTag("A") returns "a:b", and an unknown engine gets "unknown:b". After
     * endSession("B") the current tag is null, so getTag("A") returns "a:null".
     */
    public final String getTag(String engineName) {
        String sessionTag = this.sessionTags.get(engineName);
        return sessionTag == null?"unknown:" + this.currentTag:(sessionTag.equals(this.currentTag)?this.currentTag:sessionTag + ":" + this.currentTag);
    }
}
