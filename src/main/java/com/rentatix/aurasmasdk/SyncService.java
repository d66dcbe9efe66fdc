package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.sensorsmeasurements.LocationTracker;
import com.rentatix.aurasmasdk.sync.DatabaseUpdateTask;
import com.rentatix.aurasmasdk.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * The main entry point of the sync service which is responsible for updating auras, overlays,
 * and triggers.
 * </p>
 * To call sync manually do:
 * <code>
 *     SyncService.getInstance(RentatixContext).requestSync()
 * </code>
 * To stop sync:
 * <code>
 *     <pre>
 * try {
 * SyncService.getInstance(RentatixContext).stopSync();
 * }catch (InterruptedException e){
 * //Sync thread could not be stopped.
 * }
 *      </pre>
 * </code>
 */
@KeepBasicSDK
public final class SyncService  {

    /**
     * Logger
     */
    static final Logger log = new Logger("SyncService");

    /**
     * List of instances of this class
     */
    private static Map<RentatixContext, SyncService> instances = new HashMap<RentatixContext, SyncService>();

    /**
     * Holds sync tasks back while sync is stopped
     */
    CountDownLatch readyLatch = new CountDownLatch(0);
    /**
     * Tracks whether this is the first sync.
     */
    boolean initialSync = true;
    /**
     * Executor to run sync task
     */
    ScheduledExecutorService executor;
    /**
     * The context of the current user
     */
    final RentatixContext context;
    /**
     * The DatabaseUpdateTask stores the results of
     * a sync request into the on device cache.
     */
    DatabaseUpdateTask syncStore;
    /**
     * Provides access to the location tracker to get last known location
     */
    LocationTracker sensors;
    /**
     * Boolean indicating whether the sync scheduler was started or not.
     */
    private boolean running = false;
    /**
     * the scheduler controlling when syncs are executed
     */
    private SyncScheduler scheduler = new DefaultSyncScheduler(this);

    /**
     * Creates an instance of this class.
     *
     * @param rentatixContext rentatix context
     */
    private SyncService(RentatixContext rentatixContext) {
        this.context = rentatixContext;
        // The store and location tracker are created once per service and shared by every SyncTask
        // it schedules.
        this.syncStore = new DatabaseUpdateTask(rentatixContext);
        this.sensors = LocationTracker.getInstance(rentatixContext.getContext());
    }

    /**
     * Retrieves an instance of SyncService
     *
     * @param rentatixContext rentatix context
     * @return an instance of SyncService
     * @throws RentatixException
     */
    @KeepBasicSDK
    public static synchronized SyncService getInstance(RentatixContext rentatixContext) throws RentatixException {
        // Synchronized so that concurrent callers for the same context get a single instance.
        if (rentatixContext != null) {
            SyncService service = instances.get(rentatixContext);
            if (service == null) {
                service = new SyncService(rentatixContext);
                instances.put(rentatixContext, service);
            }
            return service;
        } else {
            throw new RentatixException(null, new NullPointerException("rentatixContext is null"), RentatixErrorType.RENTATIX_CONTEXT_IS_NULL);
        }
    }


    /**
     * Checks the scheduler to see if it is running.
     *
     * @return true if the scheduler is running false otherwise
     */
    @KeepBasicSDK
    private boolean isRunning() {
        return running;
    }

    /**
     * Manually request a sync. If the scheduler is not running, it is started instead.
     */
    @KeepBasicSDK
    public synchronized void requestSync() {
        // Check if the scheduler is running; one whose stop timed out has a shut-down executor and
        // is started again
        if (!isRunning() || executor.isShutdown()) {
            // scheduler not running start it and exit the method
            startSync();
            // startSync already schedules an immediate task. Scheduling here as well would run two
            // syncs.
            return;
        }

        // Schedule new sync since scheduler is indeed running
        executor.schedule(new SyncTask(
                context,
                scheduler,
                syncStore,
                sensors,
                initialSync),
                0,
                TimeUnit.SECONDS);
    }

    /**
     * Starts syncing if it is not already running.
     */
    @KeepBasicSDK
    private synchronized void startSync() {
        // initial sync if there are no settings or no sync has completed before
        initialSync = (context.getSettings() == null || !context.getSettings().hasSynced());
        // initialize and start a sync task if it
        // is not already running, or if a timed-out stop left its executor shut down
        if (!isRunning() || executor.isShutdown()) {
            running = true;
            // A fresh executor replaces one shut down by stopSync, since a shut-down executor
            // rejects new tasks.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadScheduledExecutor();
            }
            executor.schedule(new SyncTask(
                    context,
                    scheduler,
                    syncStore,
                    sensors,
                    initialSync),
                    0,
                    TimeUnit.SECONDS);

            // Location updates start together with sync, so SyncTask can send the latest position.
            sensors.startUpdates();
            // Releases tasks blocked in awaitReady after a stopSync. The latch starts at 0, so on
            // the first start this has no effect.
            readyLatch.countDown();
        }
    }

    /**
     * Checks the sync scheduler to see it is running and if so stops it from running. Synchronised
     * with startSync in order to keep the internal scheduler state consistent.
     *
     * @return {@code true} if sync was not running or the executor terminated,
     * {@code false} otherwise
     * @throws InterruptedException
     */
    @KeepBasicSDK
    public synchronized boolean stopSync() throws InterruptedException {
        boolean res = true;
        if (isRunning()) {
            // A latch with count 1 makes any SyncTask that reaches awaitReady wait until startSync
            // counts it down.
            readyLatch = new CountDownLatch(1);
            if (executor == null || executor.isShutdown()) {
                // Running with no live executor reports false and leaves running set.
                res = false;
            } else {
                // shutdownNow interrupts the running task. SyncTask checks the interrupt after its
                // blocking request returns.
                executor.shutdownNow();
                // Waits at most 500 ms. On timeout, false is returned and running stays true; the
                // executor is shut down all the same, so a later startSync replaces it.
                res = executor.awaitTermination(500, TimeUnit.MILLISECONDS);
            }
            // Location updates stop even when termination timed out.
            sensors.stopUpdates();
            if (res) {
                running = false;
            }
        }
        return res;
    }

}
