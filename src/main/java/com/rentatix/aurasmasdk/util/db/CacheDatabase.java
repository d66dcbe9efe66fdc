package com.rentatix.aurasmasdk.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.Channel;
import com.rentatix.aurasmasdk.Overlay;
import com.rentatix.aurasmasdk.Owner;
import com.rentatix.aurasmasdk.Trigger;
import com.rentatix.aurasmasdk.matching.MatchingDBObject;
import com.rentatix.aurasmasdk.usage.Usage;
import com.rentatix.aurasmasdk.util.CachedEntity;
import com.rentatix.aurasmasdk.util.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/** The SDK's local cache: one SQLite file per client, one table per cached model class. */
public final class CacheDatabase extends OrmLiteSqliteOpenHelper {

    private static final Logger log = new Logger("CacheDatabase");

    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {
            Aura.class, Channel.class, Owner.class, Overlay.class, Trigger.class,
            CachedEntity.class, MatchingDBObject.class, Usage.class
    };

    /**
     * The file is named after the client, keeping only its letters and digits.
     */
    public CacheDatabase(Context context, String clientName) {
        super(context, "cache-" + clientName.replaceAll("[^A-Za-z0-9]", "") + ".db", null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            log.error("Unable to create the cache tables", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Everything here can be fetched again, so an old cache is dropped and rebuilt.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            log.error("Unable to drop the cache tables", e);
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }

    public final <T> Dao<T, String> getDaoFor(Class<T> table) throws SQLException {
        return getDao(table);
    }

    public final <T> T queryForId(Class<T> table, String id) throws SQLException {
        return getDaoFor(table).queryForId(id);
    }

    public final <T> List<T> queryForAll(Class<T> table) throws SQLException {
        return getDaoFor(table).queryForAll();
    }

    /**
     * Creates the row, or updates it when its id is already stored; a null row is ignored.
     */
    public final <T> void insert(Class<T> table, T row) throws SQLException {
        getDaoFor(table).createOrUpdate(row);
    }

    /**
     * Creates the row; a generated id is set on it.
     */
    public final <T> void create(Class<T> table, T row) throws SQLException {
        getDaoFor(table).create(row);
    }

    public final <T> void update(Class<T> table, T row) throws SQLException {
        getDaoFor(table).update(row);
    }

    public final <T> void delete(Class<T> table, T row) throws SQLException {
        getDaoFor(table).delete(row);
    }

    public final <T> void deleteById(Class<T> table, String id) throws SQLException {
        getDaoFor(table).deleteById(id);
    }

    public final <T> void deleteAll(Class<T> table, Collection<T> rows) throws SQLException {
        getDaoFor(table).delete(rows);
    }

    public final void clearTable(Class<?> table) throws SQLException {
        TableUtils.clearTable(getConnectionSource(), table);
    }

    /**
     * Runs the callable in one transaction and returns its result. The callers pass raw
     * Callables, so the result type is taken from the assignment.
     */
    @SuppressWarnings("unchecked")
    public final <R> R callInTransaction(Callable callable) throws SQLException {
        return (R) TransactionManager.callInTransaction(getConnectionSource(), callable);
    }
}
