package com.rentatix.aurasmasdk;

/**
 * Scheduler interface so SyncService can customize the scheduling of
 * the SyncTask in the background
 */
interface SyncScheduler {

    /**
     * Schedules the next sync; the delay depends on the implementation and on
     * whether the last sync brought no changes.
     */
    void scheduleNext(boolean isIdleUpdate);

    /**
     * Schedules a retry after a failed sync
     */
    void scheduleRetry();

    /**
     * Returns immediately while sync is running, otherwise waits until
     * sync is started again.
     */
    void awaitReady() throws InterruptedException;
}
