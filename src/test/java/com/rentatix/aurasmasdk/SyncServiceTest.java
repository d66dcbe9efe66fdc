package com.rentatix.aurasmasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentatix.aurasmasdk.util.db.CacheDatabase;
import com.rentatix.stubs.ContentServer;
import com.rentatix.stubs.ShadowCoreDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private ContentServer server;
    private RentatixContext context;
    private SyncService sync;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        server.put("aura", "{\"id\":\"a1\",\"rev\":\"1-a\",\"triggerId\":\"t1\",\"links\":[{\"id\":\"l1\",\"overlayId\":\"o1\"}]}");
        server.put("trigger", "{\"id\":\"t1\",\"rev\":\"1-t\",\"type\":\"visual\",\"status\":\"complete\"}");
        server.put("overlay", "{\"id\":\"o1\",\"rev\":\"1-o\",\"type\":\"image\",\"status\":\"complete\"}");
        // The model data shares the trigger's id t1; the stored trigger later shows its signature
        // sig-t1.
        server.put("modelData", "{\"id\":\"t1\",\"rev\":\"1-t\",\"signature\":\"sig-t1\",\"data\":\"AQID\"}");
        context = TestSdk.createContext(RuntimeEnvironment.getApplication());
        TestSdk.logIn(context, server.addUser("ann"));
        sync = SyncService.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        // stopSync runs before server.stop, so sync is stopped while the server is still up.
        sync.stopSync();
        server.stop();
    }

    @Test
    public void syncFillsTheStoresAndTheDatabaseAndLaterRemovesDeletedContent() throws Exception {
        sync.requestSync();
        // The wait ends once o1 is in the database; the asserts after it expect the aura and
        // trigger to be stored by then.
        awaitTrue(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return context.getDatabase().queryForId(Overlay.class, "o1") != null;
            }
        });
        assertEquals("1-a", context.getAuraStore().getById("a1").getRev());
        assertEquals(Collections.singletonList("t1"), context.getTriggerStore().getAllIds());
        assertEquals(Collections.singletonList("o1"), context.getOverlayStore().getAllIds());
        CacheDatabase db = context.getDatabase();
        assertEquals("1-a", db.queryForId(Aura.class, "a1").getRev());
        // The trigger row is checked through its toString, which carries the signature taken from
        // the model data.
        assertTrue(db.queryForId(Trigger.class, "t1").toString().contains("dataSignature: sig-t1"));

        // For the second pass, a1 is deleted and o1 moves to rev 2-o on the server.
        server.remove("aura", "a1");
        server.put("overlay", "{\"id\":\"o1\",\"rev\":\"2-o\",\"type\":\"image\",\"status\":\"complete\"}");
        sync.requestSync();
        awaitTrue(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return context.getDatabase().queryForId(Aura.class, "a1") == null;
            }
        });
        assertNull(context.getAuraStore().getById("a1"));
        // o1 is the only overlay on the server, so the first id-rev entry is its own and must show
        // the new rev.
        assertEquals("2-o", context.getOverlayStore().getAllIdRevs().get(0).getRev());
    }

    @Test
    public void onlyTheFirstSyncOnWifiPreloadsTheOverlaysItBrings() throws Exception {
        // The active network is set to a connected Wi-Fi network before the first sync.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowCoreDownloadManager.SUCCEEDED.clear();
        ShadowCoreDownloadManager.PRELOADED.clear();
        sync.requestSync();
        awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowCoreDownloadManager.SUCCEEDED.contains("o1");
            }
        });
        // The first sync on Wi-Fi also sent a GET to /augmentation/get.
        assertTrue(server.requests().contains("GET /augmentation/get"));

        // A later sync stores a new overlay without preloading it.
        sync.stopSync();
        // The new overlay o2 is put on the server while sync is stopped, and a fresh sync then
        // brings it.
        server.put("overlay", "{\"id\":\"o2\",\"rev\":\"1-o\",\"type\":\"image\",\"status\":\"complete\"}");
        sync.requestSync();
        awaitTrue(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return context.getDatabase().queryForId(Overlay.class, "o2") != null;
            }
        });
        // o2 reached the database but was never handed to the preloader.
        assertFalse(ShadowCoreDownloadManager.PRELOADED.contains("o2"));
    }

    /** Polls (bounded) for what a background sync brings. */
    static void awaitTrue(Callable<Boolean> condition) throws Exception {
        // Checks the condition every 20 ms for up to 10 s and fails by assertion when time runs
        // out; the condition is always tested before the clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("not reached within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
