/*
 * Each test starts the content server, installs a context in the plug-in holder, logs ann in and
 * sets up AurViewActivity. It then takes the activity's session by reflection, attaches a Recorder
 * and keeps the view and the last camera opened. Frames reach the session through
 * ShadowPreviewCamera.deliverFrame, and engine events arrive through EngineEvents.send. What the
 * session reports is queued in the Recorder and read by kind with next, has or all. Work that runs
 * on other threads is awaited by polling for up to 10 seconds. tearDown closes the screen unless a
 * test already did, stops the server and empties the plug-in holder.
 */
package com.rentatix.aurasmasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentatix.aurasmaplugin.AurViewActivity;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationActionLoadURL;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationEventType;
import com.rentatix.aurasmasdk.jni.ShaderCache;
import com.rentatix.aurasmasdk.trackerevents.AuraStarted;
import com.rentatix.aurasmasdk.trackerevents.TrackerEventType;
import com.rentatix.aurasmasdk.view.RentatixView;
import com.rentatix.skinned.templateapp4.R;
import com.rentatix.stubs.ContentServer;
import com.rentatix.stubs.EngineEvents;
import com.rentatix.stubs.ShadowNativeDrawer;
import com.rentatix.stubs.ShadowPreviewCamera;
import com.rentatix.stubs.ShadowShaderCache;
import com.rentatix.stubs.ShadowVisualTrackerInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The AR session as AurViewActivity runs it: TrackingController and RentatixView over the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackingControllerTest {

    private ContentServer server;
    private RentatixContext context;
    private ActivityController<AurViewActivity> screen;
    /**
     * The activity's own TrackingController, read from its rentatixSession field; the audio test
     * reads it again after a pause and resume.
     */
    private TrackingController session;
    private RentatixView view;
    private Camera camera;
    /**
     * One Recorder per test, attached to the session in setUp.
     */
    private final Recorder listener = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        // installInPlugin puts the context into RentatixContextHolder before the activity is
        // built, so the activity finds it there.
        context = TestSdk.installInPlugin(RuntimeEnvironment.getApplication());
        TestSdk.logIn(context, server.addUser("ann"));
        screen = Robolectric.buildActivity(AurViewActivity.class).setup();
        session = ReflectionHelpers.getField(screen.get(), "rentatixSession");
        session.addListener(listener);
        view = screen.get().findViewById(R.id.rentatix_view);
        // The camera the activity opened during setup, kept so its preview and release can be
        // checked.
        camera = ShadowPreviewCamera.lastOpened();
    }

    @After
    public void tearDown() throws Exception {
        // screen is null when a test has already torn the activity down itself.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.stop();
        // Emptying the holder keeps this context from reaching the next test's activity.
        TestSdk.clearPlugin();
    }

    @Test
    public void sessionStartsWithThePreviewRunningAndFramesReachTheTrackers() throws Exception {
        assertTrue(shadowOf(camera).isPreviewing());
        // Drawing is awaited first, so the view's surface size has reached the native drawer
        // before it is compared.
        awaitDrawing();
        ShadowNativeDrawer drawer = Shadow.extract(ReflectionHelpers.getField(session, "nativeDrawer"));
        assertEquals(view.getWidth(), drawer.surfaceWidth);
        assertEquals(view.getHeight(), drawer.surfaceHeight);

        // Three buffers are queued; more frames than that only arrive if each one hands its buffer back.
        for (int i = 0; i < 5; i++) {
            // Each of the 5 deliveries must succeed with only 3 buffers queued, which means at
            // least 2 buffers were handed back.
            assertTrue(ShadowPreviewCamera.deliverFrame(blankFrame()));
        }
        ShadowVisualTrackerInterface tracker = Shadow.extract(session.visualTracker);
        // The visual tracker counted all 5 frames.
        assertEquals(5, tracker.frames);
    }

    @Test
    public void qrCodeInAFrameReachesTheListenerAndASubscribeLinkOffersItsChannel() throws Exception {
        // A plain URL code reaches onParsedResult as a URIParsedResult with the same URI.
        deliverUntil(qrFrame("https://example.com/menu"), "parsed");
        ParsedResult parsed = (ParsedResult) listener.next("parsed");
        assertEquals("https://example.com/menu", ((URIParsedResult) parsed).getURI());

        // A subscribe link goes to onStringRequest as its channel id ch42 and does not show up
        // among the queued parsed results.
        deliverUntil(qrFrame("rentatix://subscribe?channel=ch42"), "request");
        assertEquals("ch42", listener.next("request"));
        assertFalse(listener.all("parsed").toString().contains("rentatix://subscribe"));
    }

    @Test
    public void auraStartedFromTheEngineReachesTheListenerAndTrackingBegins() throws Exception {
        EngineEvents.send(EngineEvents.Plain.class, TrackerEventType.ANYTHING_STARTED);
        // The event fields are given as key-value pairs: world t1 and aura a1.
        EngineEvents.send(AuraStarted.class, TrackerEventType.AURA_STARTED, "worldId", "t1", "auraId", "a1");

        // The listener hears the Tracking state first, then the aura id as a string result.
        assertEquals(TrackingState.Tracking, listener.next("state"));
        assertEquals("a1", listener.next("string"));
    }

    @Test
    public void loadUrlFromAnAugmentationReachesOnJsonResult() throws Exception {
        EngineEvents.send(AugmentationActionLoadURL.class, AugmentationEventType.AUGMENTATION_ACTION_LOAD_URL,
                "url", "https://example.com/offer", "linkID", "l1", "auraID", "a1", "triggerID", "t1", "type", 2004);

        assertEquals("https://example.com/offer", listener.next("url"));
        // The metadata renames the event's keys: linkID becomes linkId, triggerID becomes worldId
        // and auraID becomes auraId, each keeping its value.
        JSONObject metadata = (JSONObject) listener.next("json");
        assertEquals("l1", metadata.getString("linkId"));
        assertEquals("t1", metadata.getString("worldId"));
        assertEquals("a1", metadata.getString("auraId"));
    }

    @Test
    public void screenshotHasTheSizeOfTheView() throws Exception {
        awaitDrawing();
        Outcome<Screenshot> shot = new Outcome<Screenshot>();
        // Asking the view for its tracking state delivers a Screenshot through the Outcome.
        view.requestTrackingState(shot);

        Screenshot screenshot = shot.get();
        assertEquals(view.getWidth(), screenshot.getBitmap().getWidth());
        assertEquals(view.getHeight(), screenshot.getBitmap().getHeight());
    }

    @Test
    public void cloudMatchingFrameReachesTheMatchServiceAndItsAuraLandsInTheStore() throws Exception {
        // a1 is put on the server and marked visible; one blank frame must then bring it into the
        // aura store.
        server.put("aura", "{\"id\":\"a1\",\"rev\":\"1-a\",\"triggerId\":\"t1\",\"links\":[]}");
        server.setVisible("a1");

        assertTrue(ShadowPreviewCamera.deliverFrame(blankFrame()));
        long end = System.currentTimeMillis() + 10000;
        while (context.getAuraStore().getById("a1") == null) {
            assertTrue("no match within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The server received at least one image for matching.
        assertFalse(server.matchImages().isEmpty());
    }

    @Test
    public void audioRecordersAreReleasedAndARestartLeavesOneReading() throws Exception {
        // Reads are counted per recorder, and recorders are listed in the order of their first
        // read.
        final Map<AudioRecord, AtomicInteger> reads = new ConcurrentHashMap<AudioRecord, AtomicInteger>();
        final List<AudioRecord> recorders = new CopyOnWriteArrayList<AudioRecord>();
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(final AudioRecord recorder) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                        // putIfAbsent returns null only on a recorder's first read, so each
                        // recorder joins the list once.
                        if (reads.putIfAbsent(recorder, new AtomicInteger()) == null) {
                            recorders.add(recorder);
                        }
                        reads.get(recorder).incrementAndGet();
                        try {
                            // A microphone read waits for its samples.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        // Every read reports the whole requested size.
                        return sizeInBytes;
                    }
                };
            }
        });
        // Audio detection is switched on, and the screen is paused and resumed before the session
        // is read again.
        context.getSettings().enableAudioDetection();
        screen.pause().resume();
        session = ReflectionHelpers.getField(screen.get(), "rentatixSession");
        SyncServiceTest.awaitTrue(() -> recorders.size() == 1);

        session.onStop();
        session.onStart();
        SyncServiceTest.awaitTrue(() -> recorders.size() == 2);
        AudioRecord first = recorders.get(0);
        // The first recorder must be released, which shows as the uninitialized state.
        SyncServiceTest.awaitTrue(() -> first.getState() == AudioRecord.STATE_UNINITIALIZED);
        int firstReads = reads.get(first).get();
        // Over 200 ms, room for about ten reads at 20 ms each, the first recorder's count must not
        // move, while the second must have read more than once.
        Thread.sleep(200);
        assertEquals(firstReads, reads.get(first).get());
        assertTrue(reads.get(recorders.get(1)).get() > 1);
    }

    @Test
    public void aNewShaderCacheWaitsForTheOldOneToBeReleased() throws Exception {
        awaitDrawing();
        // The screen's renderer holds the shader cache while a new one is asked for.
        final Throwable[] failure = new Throwable[1];
        // initialize runs on a second thread; anything it throws is kept in failure for the test
        // thread to check.
        Thread next = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ShaderCache.initialize();
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        next.start();
        // After 200 ms the held cache is released, which the waiting initialize needs in order to
        // finish.
        Thread.sleep(200);
        ShaderCache.release();
        next.join(10000);
        assertNull(failure[0]);
        assertTrue(ShadowShaderCache.active);
        ShaderCache.release();
    }

    @Test
    public void teardownReleasesTheCameraAndEndsLocationUpdates() throws Exception {
        LocationManager locations = ReflectionHelpers.getField(session.locationSensor, "locationManager");
        // Location updates are registered while the session runs.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        screen.pause().stop().destroy();
        // screen is set to null so tearDown does not tear the activity down a second time.
        screen = null;

        // After teardown the camera is released with its preview stopped, and no location listener
        // remains.
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /** Waits until the GL thread has drawn a frame into the view's surface. */
    private void awaitDrawing() throws InterruptedException {
        ShadowNativeDrawer drawer = Shadow.extract(ReflectionHelpers.getField(session, "nativeDrawer"));
        long end = System.currentTimeMillis() + 10000;
        while (drawer.draws == 0) {
            assertTrue("nothing drawn within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Delivers the frame every 100 ms (QR scanning skips frames) until the listener hears the kind. */
    private void deliverUntil(byte[] frame, String kind) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!listener.has(kind)) {
            assertTrue("no " + kind + " within 10 s", System.currentTimeMillis() < end);
            ShadowPreviewCamera.deliverFrame(frame);
            Thread.sleep(100);
        }
        // The main looper's pending tasks are run before returning, so callbacks posted there also
        // reach the recorder.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] blankFrame() {
        Camera.Size size = session.cameraManager.getPreviewSize();
        // An NV21 buffer holds a full-size luma plane and a half-size chroma plane; for example,
        // 640×480 gives 307200 + 153600 = 460800 bytes, all zero here.
        return new byte[size.width * size.height * 3 / 2];
    }

    /** An NV21 frame of the preview size showing the QR code of the text, dark on white. */
    private byte[] qrFrame(String text) throws Exception {
        Camera.Size size = session.cameraManager.getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma is set to 235, the video white level, and the chroma bytes to 128, which means no
        // colour.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 235);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // The 300×300 code is centred; for example, a width of 640 gives left = (640 − 300) / 2 =
        // 170. The preview must be at least 300 wide and 300 high.
        int left = (size.width - 300) / 2;
        int top = (size.height - 300) / 2;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    // Dark modules get luma 16, the video black level; only the luma plane is
                    // touched.
                    frame[(top + y) * size.width + left + x] = 16;
                }
            }
        }
        return frame;
    }

    /** Records what the session tells a RentatixJsonListener, by kind, in order. */
    static final class Recorder extends RentatixJsonListener {
        /**
         * Each entry is a kind and a value; a blocking queue lets next wait for events added from
         * other threads.
         */
        private final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onStringResult(String value) {
            heard.add(new Object[] {"string", value});
        }

        @Override
        public void onTrackingState(TrackingState value) {
            heard.add(new Object[] {"state", value});
        }

        @Override
        public void onParsedResult(ParsedResult result) {
            heard.add(new Object[] {"parsed", result});
        }

        @Override
        public boolean onStringRequest(String value) {
            heard.add(new Object[] {"request", value});
            return true;
        }

        @Override
        public boolean onJsonResult(String url, JSONObject json) {
            // One call queues two events, url then json, so next("url") followed by next("json")
            // reads both in order.
            heard.add(new Object[] {"url", url});
            heard.add(new Object[] {"json", json});
            return true;
        }

        boolean has(String kind) {
            // has only looks and removes nothing.
            return !all(kind).isEmpty();
        }

        /** The values of the events of the kind not yet taken by next. */
        List<Object> all(String kind) {
            List<Object> values = new ArrayList<Object>();
            // Iteration removes nothing, so next can still take these events.
            for (Object[] event : heard) {
                if (event[0].equals(kind)) {
                    values.add(event[1]);
                }
            }
            return values;
        }

        /** The value of the first event of the kind, dropping the events before it. */
        Object next(String kind) throws InterruptedException {
            while (true) {
                // Waits up to 10 s for each event; events of other kinds are discarded on the way.
                Object[] event = heard.poll(10, TimeUnit.SECONDS);
                assertNotNull("no " + kind + " within 10 s", event);
                if (event[0].equals(kind)) {
                    return event[1];
                }
            }
        }
    }
}
