package com.rentatix.aurasmasdk.sync;

import android.content.Context;
import android.util.Pair;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.Channel;
import com.rentatix.aurasmasdk.Link;
import com.rentatix.aurasmasdk.Overlay;
import com.rentatix.aurasmasdk.Trigger;
import com.rentatix.aurasmasdk.util.CachedEntity;
import com.rentatix.aurasmasdk.util.Logger;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The file is checked against two thresholds so that cleanup does not restart after every small
 * write. Cleanup starts above 104857600 bytes and runs until the file is at or under 83886080
 * bytes.
 */
public final class DatabaseCleanupTask implements Runnable {
    // hard limit -> the cleanup starts only once the database file is over this size
    private static final long HARD_LIMIT = 100 * 1024 * 1024;
    // soft limit -> once started, the cleanup goes on until the database file is under this size
    private static final long SOFT_LIMIT = 80 * 1024 * 1024;
    private static final Logger logger = new Logger("CapDatabaseSizeTask");
    private final RentatixContext context;
    private String pendingTriggerId = null;
    private ArrayList<String> pendingOverlayIds = new ArrayList<String>();

    public DatabaseCleanupTask(RentatixContext context) {
        this.context = context;
    }

    /**
     * Caps the size of the database file.
     * Once the file is over the hard limit, content is deleted until it is under the soft limit.
     */
    @Override
    public final void run() {
        File databaseFile = getDatabaseFile();
        // Taken once per run, so every pass of the loop compares expiry against the same moment.
        Date now = new Date(System.currentTimeMillis());
        if (isOverHardLimit(databaseFile)) {

            // An interrupt, from RentatixContext.close, ends the run before the database closes.
            while (isOverSoftLimit(databaseFile) && !Thread.currentThread().isInterrupted()) {
                boolean hasDeletedSomething = false;

                // Each step is called before its result is combined, so all five steps run on
                // every pass. The aura step runs first because it fills the pending trigger and
                // overlay ids that the overlay and trigger steps fall back to.
                hasDeletedSomething = deleteOneExpiredAura() ? true : hasDeletedSomething;
                hasDeletedSomething = deleteExpiredOverlays(now) ? true : hasDeletedSomething;
                hasDeletedSomething = deleteExpiredTriggers(now) ? true : hasDeletedSomething;
                hasDeletedSomething = deleteExpiredChannels(now) ? true : hasDeletedSomething;
                hasDeletedSomething = deleteExpiredCachedEntities(now) ? true : hasDeletedSomething;

                // The loop ends when the file size drops, so the last resort is to clear a whole
                // table. With no rows left to clear, the file cannot shrink further and the run ends.
                if (!hasDeletedSomething) {
                    // none of the steps deleted anything, so a whole table is cleared
                    if (!dropSmallestTable()) {
                        break;
                    }
                }
            }
        }
    }

    private File getDatabaseFile() {
        String databaseName = context.getDatabase().getDatabaseName();
        Context androidContext = context.getContext();
        return new File(androidContext.getDatabasePath(databaseName).getPath());
    }

    private static boolean isOverHardLimit(File databaseFile) {
        return databaseFile.length() > HARD_LIMIT;
    }

    private static boolean isOverSoftLimit(File databaseFile) {
        return databaseFile.length() > SOFT_LIMIT;
    }

    /*
     * Cleanup steps.
     * Each step tries to clean up garbage, and then reports whether it deleted anything.
     */

    /**
     * Tries to find the aura with the earliest expire time and remove it.
     * Also saves the triggerId scheduled to be removed by aura and overlayIds needed to remove links from the aura.
     *
     * @return true if an aura was found and deleted, false otherwise
     */
    private boolean deleteOneExpiredAura() {
        // The aura with the smallest expireTime is taken whether or not that time has already
        // passed.
        boolean hasDeletedSomething = false;
        try {
            QueryBuilder<Aura, String> query = context.getDatabase().getDaoFor(Aura.class).queryBuilder();
            query.orderBy("expireTime", true);
            Aura aura = query.queryForFirst();
            if (aura != null) {
                // Only the latest aura's trigger id is kept, because each deletion overwrites it.
                // Overlay ids instead accumulate across passes until the overlay step uses them.
                pendingTriggerId = aura.getTriggerId();
                Link[] links = aura.getLinks();
                if (links != null) {
                    for (Link link : links) {
                        pendingOverlayIds.add(link.getOverlayId());
                    }
                }
                hasDeletedSomething = true;
                context.getDatabase().delete(Aura.class, aura);
            }
        } catch (SQLException e) {
            logger.error("Error while trying to delete an aura, started by cleanup step.");
        }
        return hasDeletedSomething;
    }

    /**
     * Tries to find expired overlays and delete them.
     * <p/>
     * First it tries to find all overlays, that should be removed due to age.
     * If it can't find any, it tries to remove the pending overlays, scheduled to be removed due to aura deletion.
     * If any are removed the function returns true, otherwise false.
     *
     * @param now Instance of the Date object representing now.
     * @return true if expired or pending overlays were found and deleted
     */
    private boolean deleteExpiredOverlays(Date now) {
        List<Overlay> expiredOverlays;
        boolean hasDeletedSomething = false;
        try {
            // find expired overlays and delete them
            QueryBuilder<Overlay, String> query = context.getDatabase().getDaoFor(Overlay.class).queryBuilder();
            // Strictly earlier than now, so content expiring exactly now is kept. All expired
            // overlays are deleted in one pass.
            query.where().lt("expireTime", now);
            expiredOverlays = query.query();
            if (expiredOverlays != null && expiredOverlays.size() > 0) {
                hasDeletedSomething = true;
                for (Overlay overlay : expiredOverlays) {
                    context.getDatabase().delete(Overlay.class, overlay);
                }
            } else {
                // check if any of the pending overlays exist and remove them
                if (pendingOverlayIds.size() <= 0) {
                    return false;
                }
                QueryBuilder<Overlay, String> pendingOverlays = context.getDatabase().getDaoFor(Overlay.class).queryBuilder();
                pendingOverlays.where().in("id", pendingOverlayIds);
                for (Overlay overlay : pendingOverlays.query()) {
                    hasDeletedSomething = true;
                    context.getDatabase().delete(Overlay.class, overlay);
                }
                // Cleared even if none of the ids still existed, so each pending id is tried only
                // once.
                pendingOverlayIds.clear();
            }
        } catch (SQLException e) {
            logger.error("Error while trying to delete an overlay, started by cleanup step.");
        }

        return hasDeletedSomething;
    }

    /**
     * Tries to find expired triggers and delete them.
     * <p/>
     * First it tries to find the trigger, that should be removed due to age.
     * If it can't find any, it tries to remove the pending trigger, scheduled to be removed due to aura deletion.
     * If any are removed the function returns true, otherwise false.
     *
     * @param now Instance of the Date object representing now.
     * @return true if an expired or pending trigger was found and deleted
     */
    private boolean deleteExpiredTriggers(Date now) {
        boolean hasDeletedSomething = false;
        try {
            // find expired triggers and delete them
            QueryBuilder<Trigger, String> query = context.getDatabase().getDaoFor(Trigger.class).queryBuilder();
            // Only the single earliest expired trigger is deleted per pass, unlike overlays.
            query.where().lt("expireTime", now);
            query.orderBy("expireTime", true);
            Trigger trigger = query.queryForFirst();
            if (trigger != null) {
                hasDeletedSomething = true;
                context.getDatabase().delete(Trigger.class, trigger);
            } else {
                // check if the pending trigger exists and remove it
                if (pendingTriggerId == null) {
                    return false;
                }
                QueryBuilder<Trigger, String> pendingTrigger = context.getDatabase().getDaoFor(Trigger.class).queryBuilder();
                pendingTrigger.where().idEq(pendingTriggerId);
                Trigger orphanTrigger = pendingTrigger.queryForFirst();
                if (orphanTrigger != null) {
                    hasDeletedSomething = true;
                    context.getDatabase().delete(Trigger.class, orphanTrigger);
                }

                // Cleared whether or not the trigger was found, so each pending id is tried once.
                pendingTriggerId = null;
            }
        } catch (SQLException e) {
            logger.error("Error while trying to delete a trigger, started by cleanup step.");
        }

        return hasDeletedSomething;
    }

    private boolean deleteExpiredChannels(Date now) {
        boolean hasDeletedSomething = false;

        try {
            QueryBuilder<Channel, String> query = context.getDatabase().getDaoFor(Channel.class).queryBuilder();
            query.where().lt("expireTime", now);
            List<Channel> channels = query.query();
            // The result becomes true only when at least one expired row exists.
            if (channels != null) {
                for (Channel channel : channels) {
                    hasDeletedSomething = true;
                    context.getDatabase().delete(Channel.class, channel);
                }
            }
        } catch (SQLException e) {
            logger.error("Error while trying to delete an overlay, started by cleanup step.");
        }

        return hasDeletedSomething;
    }

    private boolean deleteExpiredCachedEntities(Date now) {
        boolean hasDeletedSomething = false;

        try {
            QueryBuilder<CachedEntity, String> query = context.getDatabase().getDaoFor(CachedEntity.class).queryBuilder();
            query.where().lt("expireTime", now);
            List<CachedEntity> items = query.query();
            if (items != null) {
                for (CachedEntity item : items) {
                    hasDeletedSomething = true;
                    context.getDatabase().delete(CachedEntity.class, item);
                }
            }
        } catch (SQLException e) {
            logger.error("Error while trying to delete an overlay, started by cleanup step.");
        }

        return hasDeletedSomething;
    }

    /**
     * Finds the database table with the largest record count (the first one on ties) and clears it.
     *
     * @return true if rows were cleared, false if the tables were empty or clearing failed
     */
    private boolean dropSmallestTable() {
        try {
            // The Aura table is not a candidate. The list is never empty, so the pick below is
            // always set before clearTable. With counts of 10, 3, 10 and 7, the CachedEntity table
            // is cleared because it comes first in the list.
            List<Pair<Class<?>, Long>> list = new ArrayList<Pair<Class<?>, Long>>(4);
            list.add(new Pair<Class<?>, Long>(CachedEntity.class, context.getDatabase().getDaoFor(CachedEntity.class).countOf()));
            list.add(new Pair<Class<?>, Long>(Channel.class, context.getDatabase().getDaoFor(Channel.class).countOf()));
            list.add(new Pair<Class<?>, Long>(Trigger.class, context.getDatabase().getDaoFor(Trigger.class).countOf()));
            list.add(new Pair<Class<?>, Long>(Overlay.class, context.getDatabase().getDaoFor(Overlay.class).countOf()));

            Pair<Class<?>, Long> smallest = null;
            for (Pair<Class<?>, Long> element : list) {
                smallest = smallest == null || element.second > smallest.second ? element : smallest;
            }
            context.getDatabase().clearTable(smallest.first);
            return smallest.second > 0;
        } catch (SQLException e) {
            logger.error("Error while trying to drop a table, started by cleanup step.");
        }
        return false;
    }
}
