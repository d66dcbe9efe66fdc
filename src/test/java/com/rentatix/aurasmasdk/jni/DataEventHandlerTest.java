/*
 * Drives the context's own data-event handler with overlay and augmentation-data events, as the
 * native side would raise them, and checks three things. While the content server is blocked,
 * repeated requests for one data id share a single pending download, and a full request replaces
 * and cancels a preload. Once the server is released, the overlay record and its bytes land in the
 * overlay store. The download results are watched through the shared SUCCEEDED and FAILED lists of
 * ShadowCoreDownloadManager. The handler and the event objects are reached by reflection, since
 * their fields are private.
 */
package com.rentatix.aurasmasdk.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.TestSdk;
import com.rentatix.aurasmasdk.dataevents.AugmentationDataRequired;
import com.rentatix.aurasmasdk.dataevents.DataEvent;
import com.rentatix.aurasmasdk.dataevents.OverlayGetRequired;
import com.rentatix.aurasmasdk.http.concurrency.RequestFuture;
import com.rentatix.stubs.ContentServer;
import com.rentatix.stubs.NativeStores;
import com.rentatix.stubs.ShadowCoreDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DataEventHandlerTest {

    private ContentServer server;
    private RentatixContext context;
    private DataEventHandler handler;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        context = TestSdk.createContext(RuntimeEnvironment.getApplication());
        TestSdk.logIn(context, server.addUser("ann"));
        // The handler is read from the context's private field, so the test drives the same
        // instance the context feeds.
        handler = (DataEventHandler) field(RentatixContext.class, "dataEventHandler").get(context);
        // Both result lists are static and outlive a test, so they are cleared here; otherwise
        // earlier results could satisfy the wait loop below.
        ShadowCoreDownloadManager.SUCCEEDED.clear();
        ShadowCoreDownloadManager.FAILED.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void overlayAndItsDataAreDownloadedOnceIntoTheStore() throws Exception {
        // The server knows overlay o1 but nothing called "missing", so that second overlay request
        // is expected to end in FAILED.
        server.put("overlay", "{\"id\":\"o1\",\"rev\":\"1-o\",\"type\":\"video\",\"status\":\"complete\"}");
        byte[] data = {1, 2, 3, 4};
        String url = server.putFile("o1.mp4", data);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Reports an active, connected Wi-Fi network before any event is sent, so connectivity
        // checks made through ConnectivityManager find one.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        handler.onDataRequiredEvent(overlayEvent("o1"));
        handler.onDataRequiredEvent(overlayEvent("missing"));

        // The server serves one request at a time under its lock: holding it keeps these requests pending.
        synchronized (server) {
            // The first full request for o1 puts a pending future in augDataRequests under its id;
            // the pair's first element is that future.
            handler.onDataRequiredEvent(dataEvent("o1", url, false));
            RequestFuture<byte[]> pending = handler.augDataRequests.get("o1").first;
            // A second full request and a preload for the same id must leave the existing future
            // in place rather than start another download.
            handler.onDataRequiredEvent(dataEvent("o1", url, false));
            handler.onDataRequiredEvent(dataEvent("o1", url, true));
            assertSame(pending, handler.augDataRequests.get("o1").first);

            // Reversed order for o2: a preload first, then a full request, which cancels the
            // preload's future and stores a new one.
            handler.onDataRequiredEvent(dataEvent("o2", url, true));
            RequestFuture<byte[]> preload = handler.augDataRequests.get("o2").first;
            handler.onDataRequiredEvent(dataEvent("o2", url, false));
            assertTrue(preload.isCancelled());
            assertNotSame(preload, handler.augDataRequests.get("o2").first);
        }

        long end = System.currentTimeMillis() + 10000;
        // o1 must succeed at least twice: once for the overlay record and once for its data, which
        // the duplicate requests above share.
        while (!ShadowCoreDownloadManager.SUCCEEDED.contains("o2")
                || Collections.frequency(ShadowCoreDownloadManager.SUCCEEDED, "o1") < 2
                || !ShadowCoreDownloadManager.FAILED.contains("missing")) {
            // Polls every 20 ms and fails the test once 10 s have passed without all three
            // results.
            assertTrue("downloads not done within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // "missing" never reaches the store, so o1 is its only id.
        assertEquals(Collections.singletonList("o1"), context.getOverlayStore().getAllIds());
        assertArrayEquals(data, NativeStores.overlayData("test-store", "o1"));
    }

    /**
     * Sets the private overlayId directly, because the event is normally filled by the native
     * side.
     */
    private static OverlayGetRequired overlayEvent(String id) throws Exception {
        OverlayGetRequired event = new OverlayGetRequired();
        field(OverlayGetRequired.class, "overlayId").set(event, id);
        return event;
    }

    /** An augmentation data event filled as JNI fills it. */
    private static DataEvent dataEvent(String id, String url, boolean preload) throws Exception {
        AugmentationDataRequired event = new AugmentationDataRequired();
        field(AugmentationDataRequired.class, "augDataId").set(event, id);
        field(AugmentationDataRequired.class, "augDataUrl").set(event, url);
        // Every data event here carries the same revision.
        field(AugmentationDataRequired.class, "augRevision").set(event, "1-d");
        // setBoolean is used because preload is a primitive field.
        field(AugmentationDataRequired.class, "preload").setBoolean(event, preload);
        return event;
    }

    /**
     * getDeclaredField finds only fields declared on the given class itself, not inherited ones;
     * setAccessible lifts the private access.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
