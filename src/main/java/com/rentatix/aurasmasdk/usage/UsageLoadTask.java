/*
 * Transaction body for UsageFlushTask: it reads every Usage row and deletes exactly those rows,
 * returning the list so that the caller holds the only copy of them.
 */
package com.rentatix.aurasmasdk.usage;

import java.util.List;
import java.util.concurrent.Callable;

final class UsageLoadTask implements Callable {
    final UsageFlushTask flushTask;

    UsageLoadTask(UsageFlushTask flushTask){
        this.flushTask = flushTask;
    }

    @Override
    public final Object call() throws Exception {
        List usages = this.flushTask.tracker.context.getDatabase().queryForAll(Usage.class);
        this.flushTask.tracker.context.getDatabase().deleteAll(Usage.class, usages);
        return usages;
    }
}
