/*
 * Checks how UsageTracker delivers usage events to the content server. A usage recorded with the
 * send-now flag goes straight out and leaves no database row. One recorded without it becomes a
 * Usage row that UsageFlushTask later sends in order and deletes. With the server stopped, sends
 * fail with CANNOT_CONNECT and every usage stays in the database.
 */
package com.rentatix.aurasmasdk.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.TestSdk;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackerTest {

    private ContentServer server;
    private RentatixContext context;
    private UsageTracker tracker;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        context = TestSdk.createContext(RuntimeEnvironment.getApplication());
        TestSdk.logIn(context, server.addUser("ann"));
        tracker = context.getUsageTracker();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void usagesAreSentAtOnceOrByTheFlush() throws Exception {
        // Type 5 with JSON data, sent at once. The server receives the type as text, the logged-in
        // user's name and the data as a nested object, and no row is kept.
        tracker.recordUsage(5, "{\"auraId\":\"a1\"}", true);
        ObjectNode sent = awaitEvents(1).get(0);
        assertEquals("5", sent.get("eventType").asText());
        assertEquals("ann", sent.get("userName").asText());
        assertEquals("a1", sent.get("eventData").get("auraId").asText());
        assertEquals(0, rows());

        // Without the send-now flag, each call adds one row: 2 after these two calls.
        tracker.recordUsage(6, null, false);
        tracker.recordUsage(7, null, false);
        assertEquals(2, rows());
        // The flush runs on the test thread. The two stored usages follow the first event in their
        // recorded order, at indices 1 and 2, and both rows are then gone.
        new UsageFlushTask(tracker).run();
        List<ObjectNode> events = awaitEvents(3);
        assertEquals("6", events.get(1).get("eventType").asText());
        assertEquals("7", events.get(2).get("eventType").asText());
        assertEquals(0, rows());
    }

    @Test
    public void withTheServerUnreachableSendingFailsToConnectAndTheUsagesAreKept() throws Exception {
        // The server is stopped first, so every later request has nothing to connect to.
        server.stop();
        try {
            // An empty send request goes straight to the HTTP client. Its failure arrives wrapped
            // in ExecutionException, whose cause carries the error type.
            context.getHttpClient().submit(new UsageSendRequest(new Usage[0])).get(10, TimeUnit.SECONDS);
            fail("sent without a server");
        } catch (ExecutionException e) {
            assertEquals(RentatixErrorType.CANNOT_CONNECT, ((RentatixException) e.getCause()).getErrorType());
        }

        // The send-now attempt fails on another thread; the loop waits until the usage shows up as
        // a row.
        tracker.recordUsage(5, null, true);
        long end = System.currentTimeMillis() + 10000;
        while (rows() < 1) {
            assertTrue("usage not kept within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        tracker.recordUsage(6, null, false);
        // The flush cannot send either, so both rows remain: 2.
        new UsageFlushTask(tracker).run();
        assertEquals(2, rows());
    }

    /**
     * Counts every stored Usage row.
     */
    private int rows() throws Exception {
        return context.getDatabase().queryForAll(Usage.class).size();
    }

    /**
     * Returns every event the server has received, not just the newest, so callers index from the
     * start of the test.
     */
    private List<ObjectNode> awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.usageEvents().size() < count) {
            assertTrue("usage not received within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return server.usageEvents();
    }
}
