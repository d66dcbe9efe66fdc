/*
 * Exercises the SDK's clean-up paths on a context built by TestSdk. RentatixContext.runAsync must
 * empty the aura, trigger and overlay stores, and RentatixSdk.destroy must save the matching cache
 * for the next context to read. DatabaseCleanupTask must trim the cache database. Models are built
 * from JSON with the SDK's shared mapper and inserted straight into the CacheDatabase so the task
 * finds them. The size tests fill the database past 100 MiB and check both that a run ends and
 * what survives it.
 */
package com.rentatix.aurasmasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentatix.aurasmasdk.http.request.RentatixRequest;
import com.rentatix.aurasmasdk.sync.DatabaseCleanupTask;
import com.rentatix.aurasmasdk.util.CachedEntity;
import com.rentatix.aurasmasdk.util.db.CacheDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CleanupTest {

    /**
     * Each aura ties to its own trigger through triggerId and its own overlay through a link's
     * overlayId, so removing one aura can be checked against its trigger and overlay while the
     * other chain stays.
     */
    private static final String AURA1 = "{\"id\":\"a1\",\"rev\":\"1\",\"triggerId\":\"t1\",\"links\":[{\"id\":\"l1\",\"overlayId\":\"o1\"}]}";
    private static final String AURA2 = "{\"id\":\"a2\",\"rev\":\"1\",\"triggerId\":\"t2\",\"links\":[{\"id\":\"l2\",\"overlayId\":\"o2\"}]}";

    private RentatixContext context;

    @Before
    public void setUp() throws Exception {
        context = TestSdk.createContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void runAsyncEmptiesTheStores() throws Exception {
        context.getAuraStore().add(json(AURA1, Aura.class));
        context.getTriggerStore().add(json("{\"id\":\"t1\",\"rev\":\"1\"}", Trigger.class));
        context.getOverlayStore().add(json("{\"id\":\"o1\",\"rev\":\"1\"}", Overlay.class));
        // Outcome waits up to 10 s for the callback, and get rethrows any error it received as an
        // AssertionError.
        Outcome<Void> done = new Outcome<Void>();
        context.runAsync(done);
        done.get();
        assertTrue(context.getAuraStore().getAllIds().isEmpty());
        assertTrue(context.getTriggerStore().getAllIds().isEmpty());
        assertTrue(context.getOverlayStore().getAllIds().isEmpty());
    }

    @Test
    public void matchingCacheSavedOnDestroyIsRestoredByTheNextContext() throws Exception {
        context.getMatchingCache().addMatch("a1");
        RentatixSdk.destroy(context);
        // A second context built after destroy must find a1 in its matching cache.
        assertNotNull(TestSdk.createContext(RuntimeEnvironment.getApplication()).getMatchingCache().get("a1"));
    }

    @Test
    public void cleanupEndsWhenOnlyContentItMayNotDeleteFillsTheDatabase() throws Exception {
        CacheDatabase db = context.getDatabase();
        // A fresh char array is all '\0', so the replace yields 1048576 'x' characters; 105 owners
        // with such names push the database past 100 MiB.
        String name = new String(new char[1024 * 1024]).replace('\0', 'x');
        for (int i = 0; i < 105; i++) {
            db.insert(Owner.class, new Owner("p" + i, "1", name));
        }
        Thread run = new Thread(new DatabaseCleanupTask(context));
        run.start();
        // The join is bounded so that a run that never ends fails the assert below instead of
        // hanging the suite.
        run.join(10000);
        assertFalse("the cleanup run did not end", run.isAlive());
        assertEquals(105, db.queryForAll(Owner.class).size());
    }

    @Test
    public void oversizedDatabaseIsCutBackExpiredContentFirst() throws Exception {
        CacheDatabase db = context.getDatabase();
        Aura first = json(AURA1, Aura.class);
        // a1 expires one second after insertion; the first run must keep it, and after the large
        // inserts the second run is expected to remove it with trigger t1 and overlay o1.
        first.setExpireTime(new Date(System.currentTimeMillis() + 1000));
        db.insert(Aura.class, first);
        db.insert(Aura.class, json(AURA2, Aura.class));
        for (String id : new String[] {"1", "2"}) {
            db.insert(Trigger.class, json("{\"id\":\"t" + id + "\",\"rev\":\"1\"}", Trigger.class));
            db.insert(Overlay.class, json("{\"id\":\"o" + id + "\",\"rev\":\"1\"}", Overlay.class));
        }
        new DatabaseCleanupTask(context).run();
        // With a small database the first run removes nothing, so both auras remain.
        assertEquals(2, db.queryForAll(Aura.class).size());

        for (int i = 0; i < 105; i++) {
            CachedEntity entity = new CachedEntity("e" + i, "etag", new byte[1024 * 1024]);
            // Entries 0 to 59 expired a second ago and 60 to 104 expire in an hour; 105 blobs of 1
            // MiB take the file over 100 MiB.
            entity.setExpiration(new Date(System.currentTimeMillis() + (i < 60 ? -1000 : 3600000)));
            db.insert(CachedEntity.class, entity);
        }
        File file = RuntimeEnvironment.getApplication().getDatabasePath(db.getDatabaseName());
        assertTrue(file.length() > 100 * 1024 * 1024);
        new DatabaseCleanupTask(context).run();
        // Removing the 60 expired blobs brings the file to 80 MiB or less, so the 45 live ones
        // (105 − 60) all stay.
        assertTrue(file.length() <= 80 * 1024 * 1024);
        assertEquals(45, db.queryForAll(CachedEntity.class).size());
        assertNull(db.queryForId(Aura.class, "a1"));
        assertNull(db.queryForId(Trigger.class, "t1"));
        assertNull(db.queryForId(Overlay.class, "o1"));
        assertNotNull(db.queryForId(Aura.class, "a2"));
        assertNotNull(db.queryForId(Trigger.class, "t2"));
        assertNotNull(db.queryForId(Overlay.class, "o2"));
    }

    private static <T> T json(String json, Class<T> type) throws Exception {
        return RentatixRequest.mapper.readValue(json, type);
    }
}
