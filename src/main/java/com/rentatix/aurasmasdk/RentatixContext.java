/*
 * Creates and owns everything one SDK session uses: native stores and the native session, an HTTP
 * client, a local cache database with a restored matching cache, a usage tracker, a task pool, a
 * connectivity receiver and a scheduled database cleanup. The full constructor builds these so
 * each piece exists before the piece that takes it, then may start overlay preloading. close()
 * tears them down, persisting the matching cache before closing the database, and marks the
 * context closed so later preloads do nothing.
 */
package com.rentatix.aurasmasdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.rentatix.rentatix4.organiser.AuraLoadCallback;
import com.rentatix.aurasmasdk.annotations.Keep;
import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.HttpClient;
import com.rentatix.aurasmasdk.jni.AuraStore;
import com.rentatix.aurasmasdk.jni.CoreDownloadManager;
import com.rentatix.aurasmasdk.jni.DataEventHandler;
import com.rentatix.aurasmasdk.jni.OverlayStore;
import com.rentatix.aurasmasdk.jni.TriggerStore;
import com.rentatix.aurasmasdk.jni.interfaces.ErrorHandler;
import com.rentatix.aurasmasdk.matching.MatchingCache;
import com.rentatix.aurasmasdk.sensorsmeasurements.LocationTracker;
import com.rentatix.aurasmasdk.sync.DatabaseCleanupTask;
import com.rentatix.aurasmasdk.tracking.SurfaceVideoRecorder;
import com.rentatix.aurasmasdk.usage.UsageTracker;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.aurasmasdk.util.db.CacheDatabase;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds the stores, database and services of one SDK session.
 * It also contains the native methods that handle the object lifecycle
 */
@KeepBasicSDK
public final class RentatixContext {
    private static Logger log = new Logger("RentatixContext");

    /**
     * Neither this field nor errorHandler is read or written by the Java code in this class.
     */
    @Keep
    private long loggerCallback;

    @Keep
    private long errorHandler;

    RentatixContext(Context context, String storeId, String databasePath,
        DetectionSettings detectionSettings, String clientKey,
        String apiRequestSuffix, String clientName, boolean trackingEnabled,
        boolean usePreloadApi, boolean cacheEnabled, boolean offlineEnabled,
        boolean sensorsEnabled, boolean analyticsEnabled)
        throws RentatixException
    {
        this.storeId = storeId;
        // The databasePath argument is kept only as sessionKey; the CacheDatabase below is opened
        // from context and clientName.
        this.sessionKey = databasePath;
        this.settings = detectionSettings;

        // Native init runs before any store or service is created, and the handler passed to it
        // ignores every error it receives.
        init(new ErrorHandler() {
            @Override
            public void onError(int i, int subCode, String result, String message) {
            }
        });

        auraStore = new AuraStore(storeId);
        overlayStore = new OverlayStore(storeId);
        triggerStore = new TriggerStore(storeId);
        dataEventHandler = new DataEventHandler(this);
        // The download manager takes the overlay store and event handler built just above, so both
        // must exist first.
        downloadManager = new CoreDownloadManager(overlayStore, dataEventHandler);

        this.context = context;
        httpClient = new HttpClient(this, clientKey, apiRequestSuffix, clientName);
        database = new CacheDatabase(context, clientName);
        matchingCache = new MatchingCache();
        // Restore reads the saved matching cache from the database opened on the line above, and
        // close() writes it back with persist.
        matchingCache.restore(database);
        SurfaceVideoRecorder.clearCachedVideos(context);

        usageTracker = new UsageTracker(this, LocationTracker.getInstance(context));
        this.clientName = clientName;

        this.trackingEnabled = trackingEnabled;
        this.preloadEnabled = usePreloadApi;
        this.cacheEnabled = cacheEnabled;
        this.offlineEnabled = offlineEnabled;
        this.sensorsEnabled = sensorsEnabled;
        this.analyticsEnabled = analyticsEnabled;

        executor = new LoggingThreadPoolExecutor();
        // Preloading starts here only when pre-download is not disabled and the device is on
        // Wi-Fi; closed is still false at this point.
        preloadOverlays(context);

        connectivityReceiver = new ContextBroadcastReceiver(this);
        // The receiver is registered on the application context, which is also where close()
        // unregisters it.
        context.getApplicationContext().registerReceiver(
                connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // One background thread runs the first cleanup 60 seconds after construction, then starts
        // each later run 300 seconds after the previous one finishes.
        scheduler.scheduleWithFixedDelay(
                new DatabaseCleanupTask(this),
                60L, 300L, TimeUnit.SECONDS);
    }

    private final DetectionSettings settings;

    private final String storeId;
    final AuraStore auraStore;
    final OverlayStore overlayStore;
    final TriggerStore triggerStore;
    private final DataEventHandler dataEventHandler;
    private final CoreDownloadManager downloadManager;
    private final Context context;
    private HttpClient httpClient;
    private final CacheDatabase database;
    private final MatchingCache matchingCache;
    private final UsageTracker usageTracker;
    private final String clientName;
    private final boolean trackingEnabled;
    private final boolean preloadEnabled;
    private final boolean cacheEnabled;
    private final boolean offlineEnabled;
    private final boolean sensorsEnabled;
    private final boolean analyticsEnabled;
    private final BroadcastReceiver connectivityReceiver;
    private final ExecutorService executor;
    private ScheduledExecutorService scheduler;

    private final String sessionKey;

    private boolean closed;

    // Creates a context without native stores, database or services
    RentatixContext(Context context, String storeId, String sessionKey, DetectionSettings detectionSettings) {
        this.storeId = storeId;
        this.sessionKey = sessionKey;
        this.settings = detectionSettings;

        // Because every service is null, getters such as getDatabase and getOverlayStore return
        // null, and close() skips its scheduler, executor, matching-cache and database steps.
        this.auraStore = null;
        this.overlayStore = null;
        this.triggerStore = null;
        dataEventHandler = null;
        downloadManager = null;
        this.context = context;
        this.httpClient = null;
        this.database = null;
        matchingCache = null;
        usageTracker = null;
        clientName = null;
        trackingEnabled = false;
        preloadEnabled = false;
        cacheEnabled = false;
        offlineEnabled = false;
        sensorsEnabled = false;
        analyticsEnabled = false;
        connectivityReceiver = null;
        executor = null;
        scheduler = null;
    }

    /**
     * init is the first call in the full constructor, and destroyNative is the last step of the
     * native teardown in close().
     */
    private native void init(ErrorHandler handler);
    private native void destroyNative();

    /**
     * Runs a CacheCleanupTask for this context on a new thread
     */
    public final void runAsync(ResultCallback<Void> callback) {
        // Each call starts its own thread outside the pooled executor, so shutting down the pool
        // or scheduler in close() does not stop it.
        new Thread(new CacheCleanupTask(this, callback)).start();
    }
    /**
     * Close the RentatixContext
     */
    final void close() {
        // When RentatixSdk.DEBUG_JVM is set, the receiver and all native resources are left alone
        // and only the Java-side resources below are shut down.
        if (!RentatixSdk.DEBUG_JVM) {
            if (connectivityReceiver != null) {
                this.context.getApplicationContext().unregisterReceiver(connectivityReceiver);
            }
            // The stores and the event handler are destroyed before destroyNative tears down the
            // native session.
            auraStore.destroy();
            overlayStore.destroy();
            triggerStore.destroy();
            dataEventHandler.destroy();
            this.destroyNative();
        }
        // shutdownNow stops further cleanup runs and interrupts one in progress, which is awaited
        // before the database closes. The task pool is shut down too, so no task submitted later
        // runs against the closed database.
        if (scheduler != null) {
            scheduler.shutdownNow();
            try {
                scheduler.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller still sees the interruption, and
                // teardown continues.
                Thread.currentThread().interrupt();
            }
        }
        if (executor != null) {
            executor.shutdown();
        }
        if (matchingCache != null) {
            try {
                // This runs before database.close() because it writes through this database; a
                // failure is logged and the rest of close() still runs.
                matchingCache.persist(database);
            } catch (SQLException e) {
                log.error("Error writing matching cache", e);
            }
        }
        if (database != null) {
            database.close();
        }
        // This is set last; preloadOverlays checks it and returns without doing anything once the
        // context is closed.
        closed = true;
    }

    final void preloadOverlays(Context context) {
        // This local flag shadows the field: preloading is on unless settings exist and disable
        // pre-download, so null settings counts as enabled.
        boolean preloadEnabled = settings == null || !settings.isPreDownloadDisabled();
        // All three checks must pass: the context is open, pre-download is allowed, and
        // AuraLoadCallback reports Wi-Fi.
        if (closed || !preloadEnabled || !AuraLoadCallback.isOnWifi(context)) {
            return;
        }

        // Preload every stored overlay
        for (String overlayId : this.overlayStore.getAllIds()) {
            // Each id the overlay store returns is passed to the download manager for preloading.
            this.downloadManager.preloadOverlay(overlayId);
        }
    }

    /**
     * Get the local db for this context
     *
     * @return local db
     */
    public final CacheDatabase getDatabase() {
        // This returns null for a context built by the four-argument constructor, as do the other
        // service getters.
        return database;
    }

    public final DetectionSettings getSettings() {
        return settings;
    }

    /**
     * Get the AuraStore for this context
     *
     * @return AuraStore
     */
    public final AuraStore getAuraStore() {
        return auraStore;
    }

    /**
     * Get the OverlayStore for this context
     *
     * @return OverlayStore
     */
    public final OverlayStore getOverlayStore() {
        return overlayStore;
    }


    public final TriggerStore getTriggerStore() {
        return triggerStore;
    }

    /**
     * Get the DownloadManager for this context
     *
     * @return CoreDownloadManager
     */
    public final CoreDownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Get the UsageTracker for this context
     *
     * @return UsageTracker
     */
    public final UsageTracker getUsageTracker() {
        return usageTracker;
    }

    /**
     * Get the MatchingCache for this context
     *
     * @return MatchingCache
     */
    public final MatchingCache getMatchingCache() {
        return matchingCache;
    }

    public final Context getContext() { return context; }

    /**
     * Get the HttpClient for this context
     *
     * @return HttpClient
     */
    public final HttpClient getHttpClient() {
        return httpClient;
    }

    final String getClientName() { return clientName; }

    public final boolean isSensorsEnabled() { return sensorsEnabled; }

    public final void submit(Runnable runnable) {
        // The task goes to the pool that the full constructor creates and close() shuts down.
        executor.submit(runnable);
    }
}
