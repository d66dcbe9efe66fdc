package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.http.ServerType;
import com.rentatix.aurasmasdk.http.request.PostFormRequest;
import com.rentatix.aurasmasdk.matching.ServerMatcher;
import com.rentatix.aurasmasdk.sensorsmeasurements.LocationTracker;
import com.rentatix.aurasmasdk.sync.DatabaseUpdateTask;
import com.rentatix.aurasmasdk.sync.SyncResults;
import com.rentatix.aurasmasdk.sync.SyncResultsApplier;
import com.rentatix.aurasmasdk.util.BasicCouchObject;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.List;

import org.json.JSONObject;

/**
 * Runnable that owns the code for one iteration of pulling data from the server.
 */
public final class SyncTask implements Runnable {


    /**
     * The context of the current user
     */
    final RentatixContext context;

    /**
     * The DatabaseUpdateTask stores the results of
     * a sync request into the on device cache.
     */
    private DatabaseUpdateTask store;
    /**
     * Schedules the next run
     */
    private SyncScheduler scheduler;

    private LocationTracker sensors;

    /**
     * Whether this is the first sync; overlays are preloaded only then.
     */
    boolean initialSync;

    /**
     * Creates a new Runnable that syncs with the service once.
     *
     * @param context     the {@link RentatixContext} object that owns this sync task
     * @param scheduler   {@link SyncScheduler} used to schedule the next sync
     * @param store       The class responsible to store the data received from the server
     * @param sensors     Sensor instance to get most recent location information
     * @param initialSync Boolean indicating if it is the first sync
     * @see DatabaseUpdateTask
     */
    protected SyncTask(RentatixContext context,
                       SyncScheduler scheduler,
                       DatabaseUpdateTask store,
                       LocationTracker sensors,
                       boolean initialSync) {
        this.context = context;
        this.store = store;
        this.scheduler = scheduler;
        this.sensors = sensors;
        this.initialSync = initialSync;
    }

    /**
     * Syncs with the server in order to update auras, triggers and overlays, then asks the
     * scheduler for the next sync, or for a retry if an exception occurred.
     */
    public final void run() {
        try {
            // blocking latch, should usually return immediately
            scheduler.awaitReady();

            // The local id/rev pairs tell the server what the device already holds. Each pair is
            // sent below as one form field.
            List<BasicCouchObject> idsAuras = context.getAuraStore().getAllIdRevs();
            List<BasicCouchObject> idsTriggers = context.getTriggerStore().getAllIdRevs();
            List<BasicCouchObject> idsOverlays = context.getOverlayStore().getAllIdRevs();
            // blocking latch, only blocks if stopSync() was
            // called after initialization of the above variables.
            scheduler.awaitReady();

            PostFormRequest<SyncResults> request = new PostFormRequest<SyncResults>(TypeFactory.defaultInstance().uncheckedSimpleType(SyncResults.class));
            request.setServerType(ServerType.PHONE);
            request.setPath("/phone/activeData");
            request.addParam("includeModelData", "true");
            request.addParam("includeDocs", "true");
            request.addParam("includeThumbnails", "false");
            request.addParam("includeOverlays", "true");
            // Supers are requested for every client name except exactly "Rentatix". A null name
            // also yields "true".
            request.addParam("includeSupers", !"Rentatix".equals(context.getClientName()) ? "true" : "false");
            request.addParam("limit", "20");

            // Location fields are added only when a fix exists. The distance is always 0.015.
            if (sensors != null && sensors.getLocation() != null) {
                request.addParam("latitude", Double.toString(sensors.getLocation().getLatitude()));
                request.addParam("longitude", Double.toString(sensors.getLocation().getLongitude()));
                request.addParam("distance", "0.015");
            }

            JSONObject targetValues = TargetValuesStore.loadTargetValues(this.context);
            if (targetValues != null) {
                request.addParam("segment", targetValues.toString());
            }

            // Keys are prefixed by kind: "a_" for auras, "t_" for triggers, "o_" for overlays. For
            // example, aura abc at rev 2-x is sent as a_abc=2-x.
            for (BasicCouchObject s : idsAuras) {
                request.addParam(String.format("a_%1$s", s.getId()), s.getRev());
            }
            for (BasicCouchObject s : idsTriggers) {
                request.addParam(String.format("t_%1$s", s.getId()), s.getRev());
            }
            for (BasicCouchObject s : idsOverlays) {
                request.addParam(String.format("o_%1$s", s.getId()), s.getRev());
            }

            // Blocks this executor thread until the response arrives.
            SyncResults results = context.getHttpClient().submit(request).get();
            // stopSync interrupts this thread through shutdownNow. Checking here keeps results
            // from being applied after a stop.
            if (Thread.interrupted()) {
                throw new InterruptedException("Interrupted after sync response.");
            }
            // update the matching cache with the inactive triggers
            ServerMatcher.refreshCache(context.getMatchingCache(), results.inactive);
            // update the matching cache with the deleted triggers
            ServerMatcher.refreshCache(context.getMatchingCache(), results.deleted);
            // Results are applied first and persisted afterwards by store.run(). The listener
            // preloads overlays only on an initial sync.
            SyncResultsApplier applier = new SyncResultsApplier(context, results, new PreloadOverlayListener(this));
            applier.run();
            // persist the new state
            store.setResults(results);
            store.run();
            if (context.getSettings() != null) {
                context.getSettings().setSynced();
            }

            // Any new aura, trigger or overlay triggers an immediate follow-up sync. An empty
            // result waits the idle interval instead.
            if (results.auras.size() > 0 || results.triggers.size() > 0 || results.overlays.size() > 0) {
                scheduler.scheduleNext(false);
            } else {
                scheduler.scheduleNext(true);
            }
        } catch (Exception e) {
            // Any failure, including an interrupt, is logged and leads to a retry.
            SyncService.log.error("SyncService exception", e);
            if (scheduler != null) {
                scheduler.scheduleRetry();
            }
        }
    }

}
