/*
 * Periodic flush run by UsageTracker's executor. It loads and deletes every stored usage in one
 * database transaction through UsageLoadTask, sends them in a single UsageSendRequest and blocks
 * until the request finishes. Because the rows are deleted before sending, failures that are
 * network errors put them back through resaveUsages; other send failures and interruptions leave
 * them deleted.
 */
package com.rentatix.aurasmasdk.usage;

import com.rentatix.aurasmasdk.errors.RentatixException;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

final class UsageFlushTask implements Runnable {
    final UsageTracker tracker;

    UsageFlushTask(UsageTracker tracker){
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        try {
            List usages = this.tracker.context.getDatabase().callInTransaction(new UsageLoadTask(this));
            // With nothing stored, the periodic schedule is cancelled until recordUsage or
            // resaveUsages calls scheduleFlush again.
            if(usages.size() <= 0) {
                this.tracker.cancelFlush();
            } else {
                Future future = this.tracker.context.getHttpClient().submit(new UsageSendRequest((Usage[])usages.toArray(new Usage[usages.size()])));

                boolean isNetworkError;
                try {
                    future.get();
                } catch (ExecutionException ex) {
                    UsageTracker.LOG.warn("Unable to send usges due to ", ex, new Object[0]);
                    // The request's own exception arrives wrapped as the cause of the
                    // ExecutionException.
                    isNetworkError = ex.getCause() instanceof RentatixException && ((RentatixException)ex.getCause()).isNetworkError();
                    if(isNetworkError) {
                        this.tracker.resaveUsages(usages);
                    }
                }
            }
        } catch (SQLException ex) {
            UsageTracker.LOG.error("Unable to process usages due to ", ex, new Object[0]);
        } catch (InterruptedException ex) {
            UsageTracker.LOG.warnMessage("Interrupted processing usages. Some usages may not be sent.");
        }

    }
}
