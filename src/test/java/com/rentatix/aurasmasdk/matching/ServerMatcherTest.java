/*
 * Runs ServerMatcher against the content server. setUp seeds an aura a1 whose trigger is t1 and
 * whose single link points at overlay o1, marks a1 visible, logs in and starts the matcher. The
 * first test submits a picture and expects the aura, trigger and overlay to be saved, cached and
 * persisted as matching rows. The second lets the server refuse one match and checks that the next
 * match is made no sooner than 1 s later.
 */
package com.rentatix.aurasmasdk.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.TestSdk;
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

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ServerMatcherTest {

    private ContentServer server;
    private RentatixContext context;
    private ServerMatcher matcher;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        // The ids tie the three records together: the aura names t1 as its trigger and o1 through
        // its one link.
        server.put("aura", "{\"id\":\"a1\",\"rev\":\"1-a\",\"triggerId\":\"t1\",\"links\":[{\"id\":\"l1\",\"overlayId\":\"o1\"}]}");
        server.put("modelData", "{\"id\":\"t1\",\"rev\":\"1-t\",\"signature\":\"sig\",\"data\":\"AQID\"}");
        server.put("overlay", "{\"id\":\"o1\",\"rev\":\"1-o\",\"type\":\"image\",\"status\":\"complete\"}");
        // The first test expects a1 to be the aura that a match brings back.
        server.setVisible("a1");
        context = TestSdk.createContext(RuntimeEnvironment.getApplication());
        TestSdk.logIn(context, server.addUser("ann"));
        matcher = new ServerMatcher(context);
        matcher.start();
    }

    @After
    public void tearDown() throws Exception {
        // The matcher is stopped before the server, so no match request is made after the server
        // has gone.
        matcher.stop();
        server.stop();
    }

    @Test
    public void matchedPictureBringsItsAuraTriggerAndOverlayAndIsRemembered() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network is reported as active, as in the overlay download test.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The static SUCCEEDED list is cleared here because setUp does not clear it.
        ShadowCoreDownloadManager.SUCCEEDED.clear();

        // A 16×16 picture of all-zero pixels, given with its width and height.
        matcher.submitImage(new int[16 * 16], 16, 16);
        long end = System.currentTimeMillis() + 10000;
        // Waits for both the overlay download and the aura save, since they finish on other
        // threads.
        while (!ShadowCoreDownloadManager.SUCCEEDED.contains("o1") || context.getAuraStore().getById("a1") == null) {
            assertTrue("no match within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        byte[] jpeg = server.matchImages().get(0);
        // Masking with 0xFF turns the signed byte into 0–255. The bytes FF D8 are the JPEG
        // start-of-image marker, which shows the pixels were encoded as JPEG before upload.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        assertEquals(Arrays.asList("t1"), context.getTriggerStore().getAllIds());
        assertEquals(Arrays.asList("o1"), context.getOverlayStore().getAllIds());
        assertNotNull(context.getMatchingCache().get("a1"));

        Set<String> persisted = new HashSet<String>();
        // Collects the uuid of every matching row; a set makes the check below independent of row
        // order and requires exactly these three ids.
        for (MatchingDBObject row : context.getDatabase().queryForAll(MatchingDBObject.class)) {
            persisted.add(row.getUuid());
        }
        assertEquals(new HashSet<String>(Arrays.asList("a1", "o1", "t1")), persisted);
    }

    @Test
    public void throttledMatcherWaitsTheRetryDelayThenMatchesAgain() throws Exception {
        // The server refuses the first match request.
        server.throttle(1);
        matcher.submitImage(new int[16 * 16], 16, 16);
        long end = System.currentTimeMillis() + 10000;
        // Waits only until the refused request has reached the server; the refusal time is taken
        // right after.
        while (server.matchImages().isEmpty()) {
            assertTrue("no match request within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        long refused = System.currentTimeMillis();
        server.throttle(0);
        // The deadline set above covers both waits, 10 s in total.
        matcher.submitImage(new int[16 * 16], 16, 16);
        while (context.getAuraStore().getById("a1") == null) {
            assertTrue("no match within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // At least 1000 ms must pass between the refusal and the successful match.
        assertTrue(System.currentTimeMillis() - refused >= 1000);
        // Exactly two uploads are expected: the refused one and one successful retry.
        assertEquals(2, server.matchImages().size());
    }
}
