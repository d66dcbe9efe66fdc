package com.rentatix.aurasmasdk.usage;

import java.util.concurrent.Callable;

final class UsageSaveTask implements Callable {
    final UsageTracker tracker;
    final Usage usage;

    UsageSaveTask(UsageTracker tracker, Usage usage){
        this.tracker = tracker;
        this.usage = usage;
    }

    @Override
    public final Object call() throws Exception {
        // Creating the row assigns the usage its generated id before it is removed and sent
        this.tracker.context.getDatabase().create(Usage.class, this.usage);
        // Deleting the row inside the same transaction keeps the periodic flush from sending this
        // usage a second time.
        this.tracker.context.getDatabase().delete(Usage.class, this.usage);
        this.tracker.context.getHttpClient().submit(new UsageSendRequest(new Usage[]{this.usage})).addResponseCallback(new UsageSendCallback(this));
        return null;
    }
}
