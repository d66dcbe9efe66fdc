/*
 * Writes one decoded sync response into the database. New auras, triggers and overlays are
 * inserted first, then the ids listed as inactive and as deleted are removed by id. setResults
 * must be called before run, because run reads the field with no null check.
 */
package com.rentatix.aurasmasdk.sync;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.Overlay;
import com.rentatix.aurasmasdk.Trigger;
import com.rentatix.aurasmasdk.util.Logger;

import java.sql.SQLException;

public final class DatabaseUpdateTask implements Runnable {
    private static final Logger logger = new Logger("UpdateDatabaseTask");
    private final RentatixContext context;
    /**
     * Null until setResults is called; run throws NullPointerException if it is still null, or if
     * any list inside it is null.
     */
    private SyncResults results;

    public DatabaseUpdateTask(RentatixContext context) {
        this.context = context;
    }

    public final void setResults(SyncResults results) {
        this.results = results;
    }

    @Override
    public final void run() {
        // Inserts come before removals, so an id sent both as new content and as inactive or
        // deleted ends up absent. A SQLException on any row skips every row after it and is only
        // logged.
        try {
            for (Aura aura : results.auras) {
                context.getDatabase().insert(Aura.class, aura);
            }
            for (Trigger trigger : results.triggers) {
                context.getDatabase().insert(Trigger.class, trigger);
            }
            for (Overlay overlay : results.overlays) {
                context.getDatabase().insert(Overlay.class, overlay);
            }

            for (String id : results.inactive.auras) { context.getDatabase().deleteById(Aura.class, id); }
            for (String id : results.inactive.triggers) { context.getDatabase().deleteById(Trigger.class, id); }
            for (String id : results.inactive.overlays) { context.getDatabase().deleteById(Overlay.class, id); }

            for (String id : results.deleted.auras) { context.getDatabase().deleteById(Aura.class, id); }
            for (String id : results.deleted.triggers) { context.getDatabase().deleteById(Trigger.class, id); }
            for (String id : results.deleted.overlays) { context.getDatabase().deleteById(Overlay.class, id); }
        }
        catch (SQLException e) {
            logger.error("Updating database from sync response failed. ", e);
        }
    }
}
