/*
 * Drives the repeating sync loop. Each method schedules a new SyncTask on the service's single
 * executor, built from the service's context, store, location tracker and current initial-sync
 * flag. This scheduler is passed into each task, so a finished task calls back here to schedule
 * its successor or a retry.
 */
package com.rentatix.aurasmasdk;

import java.util.concurrent.TimeUnit;

/**
 * the default scheduler
 */
final class DefaultSyncScheduler implements SyncScheduler {

    /**
     * Outer {@link SyncService} class
     */
    final SyncService service;

    DefaultSyncScheduler(SyncService service) {
        this.service = service;
    }

    @Override
    public final void scheduleNext(boolean inactive) {
        if (inactive) {
            // nothing changed, sync again after 300s
            service.executor.schedule(new SyncTask(
                    service.context,
                    this,
                    service.syncStore,
                    service.sensors,
                    service.initialSync),
                    300,
                    TimeUnit.SECONDS);
        } else {
            // changes arrived, sync again right away
            service.executor.schedule(new SyncTask(
                    service.context,
                    this,
                    service.syncStore,
                    service.sensors,
                    service.initialSync),
                    0,
                    TimeUnit.SECONDS);
        }
    }

    @Override
    public final void scheduleRetry() {
        // 60s interval
        service.executor.schedule(new SyncTask(
                service.context,
                this,
                service.syncStore,
                service.sensors,
                service.initialSync),
                60,
                TimeUnit.SECONDS);
    }

    @Override
    public final void awaitReady() throws InterruptedException {
        // Returns at once while the count is zero. stopSync swaps in a count-one latch, which
        // blocks tasks until startSync counts it down.
        service.readyLatch.await();
    }
}
