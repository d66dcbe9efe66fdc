/*
 * Drives the AR screen, AurViewActivity, through Robolectric against a ContentServer on which the
 * user "alice" is signed in, and checks what the user sees and what reaches the server. Each test
 * opens the screen through start, which builds the activity from an intent that carries
 * CustomOptions and then runs the main looper, so work posted during creation is done before any
 * assertion. Engine activity comes from EngineEvents.send, and camera frames from
 * ShadowPreviewCamera. Answers from the SDK arrive on worker threads, so tests poll with
 * waitUntil, and tearDown shuts down whatever controller is still open.
 */
package com.rentatix.aurasmaplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentatix.aurasmaplugin.qrcontent.EmailResultView;
import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.aurasmaplugin.web.RentatixWebActivity;
import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.TestSdk;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationActionLoadURL;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationErrorEvent;
import com.rentatix.aurasmasdk.augmentationevents.AugmentationEventType;
import com.rentatix.aurasmasdk.http.request.RentatixRequest;
import com.rentatix.aurasmasdk.jni.GeographicTrackerInterface;
import com.rentatix.aurasmasdk.trackerevents.AuraStarted;
import com.rentatix.aurasmasdk.trackerevents.TrackerEventType;
import com.rentatix.aurasmasdk.usage.Usage;
import com.rentatix.aurasmasdk.view.TouchTextureView;
import com.rentatix.skinned.templateapp4.R;
import com.rentatix.stubs.ContentServer;
import com.rentatix.stubs.EngineEvents;
import com.rentatix.stubs.ShadowGeographicTrackerInterface;
import com.rentatix.stubs.ShadowNativeDrawer;
import com.rentatix.stubs.ShadowPreviewCamera;
import com.rentatix.stubs.ShadowTouchWrapper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The AR screen as the splash screen opens it, behind the licence check, with the engine stand-in
 * delivering tracker and augmentation events and the content-server stand-in answering for the
 * signed-in user "alice".
 */
@RunWith(RobolectricTestRunner.class)
public class AurViewActivityTest {

    /**
     * Started fresh for every test in setUp and stopped in tearDown. Tests seed it with auras,
     * channels and likes, and read back the requests and likes it has received.
     */
    private ContentServer server;
    private RentatixContext context;
    /**
     * Null means there is no open activity for tearDown to close. A test that destroys the screen
     * itself sets this to null so that tearDown does not pause and destroy it again.
     */
    private ActivityController<AurViewActivity> controller;
    private AurViewActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before logIn, because addUser registers "alice" on it and
        // returns what logIn needs.
        server = ContentServer.start();
        context = TestSdk.installInPlugin(RuntimeEnvironment.getApplication());
        TestSdk.logIn(context, server.addUser("alice"));
    }

    @After
    public void tearDown() {
        // A test that reopens the screen, as the guide test does, replaces this controller, so
        // only the most recent screen gets closed here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Opens the screen as OpenAurViewTask does, with the options the host app gave. */
    private AurViewActivity start(CustomOptions options) {
        return start(options, null);
    }

    /**
     * A non-null savedState goes to setup(Bundle), so the activity is created as if it were being
     * restored. This is how startWithGeoAuras hands over its list of geo auras.
     */
    private AurViewActivity start(CustomOptions options, Bundle savedState) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AurViewActivity.class)
                .putExtra("CustomOptions", options);
        controller = Robolectric.buildActivity(AurViewActivity.class, intent);
        if (savedState == null) {
            controller.setup();
        } else {
            controller.setup(savedState);
        }
        activity = controller.get();
        // Runs everything the lifecycle callbacks posted to the main looper, so views and
        // listeners are in their settled state when start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Runs the main looper until the condition holds (SDK answers arrive on worker threads). */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time, not looper time, so a condition that never comes
        // true fails after about 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Moves the main looper's clock forward 20 ms, so delayed posts run as well as the
            // ones already due. The check comes after this because worker threads deliver their
            // results by posting to this looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The real-time sleep gives the SDK's worker threads time to finish and post before
            // the next idle. Because this is a do-while, the condition is checked at least once.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("not within 10 s");
    }

    @Test
    public void controlsFollowTheTrackingState() {
        CustomOptions options = new CustomOptions();
        // The value -1 for the like button is what the test expects to keep the rate button GONE
        // while an aura runs (see the ANYTHING_STARTED checks below). It becomes INVISIBLE, not
        // GONE, once every aura has finished.
        options.setResourceId(CustomisableResource.likeButton, -1);
        options.setResourceId(CustomisableResource.screenshotButton, R.drawable.rentatix_watermark);
        options.setEnabled(EnableableOption.fullscreenUI, true);
        start(options);
        // Checks that the screenshot button's background was built from the drawable resource
        // given in the options, not from the default one.
        assertEquals(R.drawable.rentatix_watermark, shadowOf(
                activity.findViewById(R.id.rentatix_screenshot_button).getBackground()).getCreatedFromResId());

        EngineEvents.send(EngineEvents.Plain.class, TrackerEventType.ANYTHING_STARTED);
        assertEquals(View.GONE, visibility(R.id.rentatix_help_button));
        assertEquals(View.GONE, visibility(R.id.rentatix_organizerButton));
        assertEquals(View.INVISIBLE, visibility(R.id.rentatix_bracesView));
        assertEquals(View.VISIBLE, visibility(R.id.rentatix_screenshot_button));
        assertEquals(View.GONE, visibility(R.id.rentatix_rateAuraButton));

        // Since fullscreenUI is enabled, a fullscreen start hides help and the organiser with
        // INVISIBLE. ANYTHING_STARTED used GONE for these.
        EngineEvents.send(EngineEvents.Plain.class, TrackerEventType.STARTED_FULLSCREEN);
        assertEquals(View.INVISIBLE, visibility(R.id.rentatix_help_button));
        assertEquals(View.INVISIBLE, visibility(R.id.rentatix_organizerButton));
        assertEquals(View.VISIBLE, visibility(R.id.rentatix_screenshot_button));

        // When every aura has finished, the controls go back to the idle layout. This test never
        // sets flash modes, so the torch button stays GONE.
        EngineEvents.send(EngineEvents.Plain.class, TrackerEventType.EVERY_AURA_FINISHED);
        assertEquals(View.VISIBLE, visibility(R.id.rentatix_help_button));
        assertEquals(View.VISIBLE, visibility(R.id.rentatix_organizerButton));
        assertEquals(View.VISIBLE, visibility(R.id.rentatix_bracesView));
        assertEquals(View.INVISIBLE, visibility(R.id.rentatix_screenshot_button));
        assertEquals(View.INVISIBLE, visibility(R.id.rentatix_rateAuraButton));
        assertEquals(View.GONE, visibility(R.id.rentatix_torch_button));
    }

    @Test
    public void aCameraHeldByAnotherAppShowsStartupFailedAndTheScreenStillCloses() {
        // The in-use flag is static state on the camera shadow. It is cleared in the finally block
        // so that it cannot leak into later tests even if start throws.
        ShadowPreviewCamera.setInUse(true);
        try {
            start(new CustomOptions());
        } finally {
            ShadowPreviewCamera.setInUse(false);
        }
        // The startup failure shows as a MessageDialogFragment under the tag "tag". Its
        // AlertDialog message is compared with the startup-failed string.
        MessageDialogFragment dialog = (MessageDialogFragment) activity.getFragmentManager().findFragmentByTag("tag");
        assertEquals(activity.getString(R.string.rentatix_startup_failed),
                shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString());
        // Closes the screen here and nulls the controller, so tearDown does not try to close it a
        // second time.
        controller.pause().stop().destroy();
        controller = null;
    }

    @Test
    public void twoFingerGesturesSwitchBetweenRotateAndZoomAndEndWithTheirOwnAngles() throws Exception {
        start(new CustomOptions());
        View container = null;
        ViewGroup view = (ViewGroup) activity.findViewById(R.id.rentatix_view);
        // Takes the first TouchTextureView among the direct children of the AR view. The loop
        // stops as soon as one is found.
        for (int i = 0; i < view.getChildCount() && container == null; i++) {
            container = view.getChildAt(i) instanceof TouchTextureView ? view.getChildAt(i) : null;
        }
        container.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 0));
        // The pointer index goes in the bits above ACTION_POINTER_INDEX_SHIFT, so this is the
        // second finger (index 1) going down. fingers places it 30 degrees from straight below at
        // 100 px.
        container.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 100));
        // Turned, then spread (a zoom), spread while turning a little, turned again past the
        // horizontal, spread, and then spread while turning back through the horizontal.
        float[][] moves = {{40, 100}, {50, 100}, {50, 200}, {52, 250}, {60, 250}, {70, 250}, {80, 250},
            {91, 250}, {91, 300}, {89, 320}};
        // Each move sends both fingers. The first stays at the centre, and the second goes to the
        // given {degrees, distance}.
        for (float[] move : moves) {
            container.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, move[0], move[1]));
        }
        container.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 89, 320));
        container.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 0, 0));

        // ShadowTouchWrapper keeps one space-separated record for each gesture call that the
        // session forwarded to its touchWrapper field.
        ShadowTouchWrapper engine = Shadow.extract(ReflectionHelpers.getField(activity.rentatixSession, "touchWrapper"));
        String rotateAngle = null;
        String zoomAngle = null;
        List<String> names = new ArrayList<String>();
        for (String gesture : engine.gestures) {
            String[] parts = gesture.split(" ");
            names.add(parts[0]);
            // For rotation the angle is the fourth field (index 3). Each endRotate has to carry
            // the angle of the continueRotate before it.
            if (parts[0].equals("continueRotate")) {
                rotateAngle = parts[3];
            } else if (parts[0].equals("endRotate")) {
                assertEquals(gesture, rotateAngle, parts[3]);
            } else if (parts[0].equals("continueZoom")) {
                zoomAngle = parts[4];
            } else if (parts[0].equals("endZoom")) {
                assertEquals(gesture, zoomAngle, parts[4]);
            }
        }
        // The moves make two separate rotate phases and two separate zoom phases, and each phase
        // has to be both started and ended.
        assertEquals(2, Collections.frequency(names, "startRotate"));
        assertEquals(2, Collections.frequency(names, "endRotate"));
        assertEquals(2, Collections.frequency(names, "startZoom"));
        assertEquals(2, Collections.frequency(names, "endZoom"));
    }

    /**
     * One finger held at the view's centre and, for more than one finger, a second one at the
     * angle (degrees, from straight below) and distance (pixels) given.
     */
    private MotionEvent fingers(int action, float degrees, float distance) {
        // DOWN and UP involve only the first finger. Every other action, including moves and
        // pointer down or up, describes both fingers.
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        View view = activity.findViewById(R.id.rentatix_view);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // The pointer ids match the array indices, so id 1 is always the second finger. This
            // lines up with the pointer index used for POINTER_DOWN and POINTER_UP.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Angle 0 points straight down because cos drives y, which grows downwards, and sin
            // drives x. For example, 30 degrees at 100 px puts the second finger 50 px right of
            // and about 86.6 px below the centre.
            coords[i].x = view.getWidth() / 2 + (i == 0 ? 0 : distance * (float) Math.sin(Math.toRadians(degrees)));
            coords[i].y = view.getHeight() / 2 + (i == 0 ? 0 : distance * (float) Math.cos(Math.toRadians(degrees)));
        }
        // Passes zero down and event times, meta, button, device, edge, source and flags, with x
        // and y precision of 1. Only the action, the pointers and their coordinates carry meaning.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void torchTogglesTheCameraFlash() {
        // The camera shadow reports OFF and TORCH as its supported flash modes. The test expects
        // the torch button to be VISIBLE with these modes.
        ShadowPreviewCamera.setFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        start(new CustomOptions());
        ToggleButton torch = (ToggleButton) activity.findViewById(R.id.rentatix_torch_button);
        assertEquals(View.VISIBLE, torch.getVisibility());
        torch.performClick();
        // Reads the flash mode from the most recently opened camera, so each click has to change
        // the parameters of the live camera.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ShadowPreviewCamera.lastOpened().getParameters().getFlashMode());
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, ShadowPreviewCamera.lastOpened().getParameters().getFlashMode());
    }

    @Test
    public void likeSetsTheButtonFromTheServersRating() throws Exception {
        // The like is stored before the screen opens, so the rating for aura-1 comes from the
        // server, not from a click made in this test.
        server.like("alice", "aura-1");
        start(new CustomOptions());
        final ToggleButton like = (ToggleButton) activity.findViewById(R.id.rentatix_rateAuraButton);
        EngineEvents.send(EngineEvents.Plain.class, TrackerEventType.ANYTHING_STARTED);
        assertEquals(View.VISIBLE, like.getVisibility());

        EngineEvents.send(AuraStarted.class, TrackerEventType.AURA_STARTED, "worldId", "w1", "auraId", "aura-1");
        // An aura that is already liked shows as checked and disabled, so it cannot be liked a
        // second time.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return like.isChecked() && !like.isEnabled();
            }
        });
        // Switching to aura-2, which has no like, has to reset the button to unchecked and
        // enabled.
        EngineEvents.send(AuraStarted.class, TrackerEventType.AURA_STARTED, "worldId", "w2", "auraId", "aura-2");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !like.isChecked() && like.isEnabled();
            }
        });
        like.performClick();
        // A click disables the button, and it stays checked. The server then holds exactly one
        // like for aura-2.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !like.isEnabled();
            }
        });
        assertTrue(like.isChecked());
        assertEquals(1, server.likeCount("aura-2"));
    }

    @Test
    public void geoListShowsNamesAndSelectingOneStartsIt() throws Exception {
        // Two auras, each with a name, are stored so that the list can show names in place of geo
        // ids once the lookups return.
        server.put("aura", "{\"id\":\"geo-1\",\"rev\":\"1\",\"name\":\"Harbour walk\"}");
        server.put("aura", "{\"id\":\"geo-2\",\"rev\":\"1\",\"name\":\"Old town\"}");
        startWithGeoAuras();
        View geoButton = activity.findViewById(R.id.rentatix_geo_button);
        final ListView list = (ListView) activity.findViewById(R.id.rentatix_list_geo_auras);
        assertEquals(View.VISIBLE, geoButton.getVisibility());

        // Back closes the open list and keeps the screen.
        geoButton.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // With the list open, back only closes the list and leaves the activity running.
        activity.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(activity.isFinishing());

        geoButton.performClick();
        // texts leaves out rows whose text view is not VISIBLE, so this waits until both rows show
        // their loaded names in order.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Arrays.asList("Harbour walk", "Old town").equals(texts(list, R.id.rentatix_geo_list_elem_text));
            }
        });
        // Tapping the second row starts geo-2 on the session's geographic tracker and closes the
        // list.
        list.getChildAt(1).performClick();
        GeographicTrackerInterface tracker = ReflectionHelpers.getField(activity.rentatixSession, "geographicTracker");
        assertEquals(Arrays.asList("geo-2"), ((ShadowGeographicTrackerInterface) Shadow.extract(tracker)).started);
        assertEquals(View.GONE, list.getVisibility());
        // With the list closed, back now finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNameThatArrivesLateLeavesARowReboundToAnotherAuraAlone() throws Exception {
        server.put("aura", "{\"id\":\"geo-1\",\"rev\":\"1\",\"name\":\"Harbour walk\"}");
        startWithGeoAuras();
        // geo-2 is put straight into the cache, so rebinding a row to it shows "Old town" at once.
        // geo-1 is only on the server and has to be fetched.
        activity.aurasByGeoId.put("geo-2", RentatixRequest.mapper.readValue("{\"id\":\"geo-2\",\"name\":\"Old town\"}", Aura.class));
        activity.findViewById(R.id.rentatix_geo_button).performClick();
        ListView list = (ListView) activity.findViewById(R.id.rentatix_list_geo_auras);

        // A row asks for geo-1's name, then is scrolled on to show geo-2 before the answer comes.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fetched aura appearing in aurasByGeoId shows that geo-1's answer has come
                // back.
                return activity.aurasByGeoId.containsKey("geo-1");
            }
        });
        // Runs whatever the answer posted to the UI thread. The row must still show geo-2's name
        // and not be overwritten by geo-1's.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Old town", ((TextView) row.findViewById(R.id.rentatix_geo_list_elem_text)).getText().toString());
    }

    /** Opens the screen with geographic detection on and the engine offering geo-1 and geo-2. */
    private void startWithGeoAuras() {
        // Geographic detection has to be on both in the SDK settings and in the screen's options
        // for the geo button to appear.
        context.getSettings().enableGeoDetection();
        CustomOptions options = new CustomOptions();
        options.setEnabled(EnableableOption.geographicDetection, true);
        // The engine offers the geo auras the screen had when it was last put away.
        Bundle saved = new Bundle();
        // The "geoAuras" list goes into the saved state passed to onCreate, so the screen begins
        // with geo-1 and geo-2 already offered.
        saved.putStringArrayList("geoAuras", new ArrayList<String>(Arrays.asList("geo-1", "geo-2")));
        start(options, saved);
    }

    private static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            // Rows whose text view is hidden are skipped, so a row still waiting for its name adds
            // nothing.
            if (text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static void loadUrl(String url) {
        // Sends a load-URL event as if from aura-1 with link-1. The activity decides where the URL
        // goes, and the idle runs that handling.
        EngineEvents.send(AugmentationActionLoadURL.class, AugmentationEventType.AUGMENTATION_ACTION_LOAD_URL,
                "url", url, "linkID", "link-1", "auraID", "aura-1", "triggerID", "w1", "type", 2004);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadUrlEventOpensTheWebViewWithTheUrl() throws Exception {
        start(new CustomOptions());
        loadUrl("https://example.com/offer");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(RentatixWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/offer", web.getStringExtra("webUrl"));
        // An ordinary web URL opens in RentatixWebActivity with the Tracker source. The link and
        // aura ids are passed as JSON in "eventInfo".
        assertEquals(RentatixWebActivity.WebLoadSource.Tracker, web.getSerializableExtra("webLoadSource"));
        JSONObject info = new JSONObject(web.getStringExtra("eventInfo"));
        assertEquals("link-1", info.getString("linkId"));
        assertEquals("aura-1", info.getString("auraId"));
    }

    @Test
    public void otherLinksGoToTheirApps() {
        start(new CustomOptions());
        loadUrl("https://www.youtube.com/watch?v=1");
        Intent video = shadowOf(activity).getNextStartedActivity();
        // A video link is not opened in the in-app browser. It goes out as an ACTION_VIEW for the
        // same URL.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=1", video.getDataString());

        loadUrl("market://details?id=com.example");
        assertEquals("market://details?id=com.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // An sms: link becomes ACTION_SENDTO to "smsto:" plus the number. The body is taken from
        // the query and percent-decoded, so %20 becomes a space.
        loadUrl("sms:5551234?body=Hello%20there");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("Hello there", sms.getStringExtra("sms_body"));
    }

    @Test
    public void qrEmailResultShowsTheEmailViewAndItsTapWritesAMail() throws Exception {
        start(new CustomOptions());
        // deliverFrame returns true when the frame was handed to a preview callback. The test
        // asserts this so it fails early if nothing was listening.
        assertTrue(ShadowPreviewCamera.deliverFrame(qrFrame("mailto:jane@example.com")));
        final ViewGroup pane = (ViewGroup) activity.findViewById(R.id.rentatix_qr_info);
        // Decoding runs on a worker thread. The result pane has to end up holding exactly one
        // view, an EmailResultView.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pane.getChildCount() == 1 && pane.getChildAt(0) instanceof EmailResultView;
            }
        });
        TextView address = (TextView) pane.findViewById(R.id.qr_info_content);
        assertEquals("jane@example.com", address.getText().toString());
        address.performClick();
        // Tapping the address composes a mail: ACTION_SENDTO with a mailto URI whose
        // scheme-specific part is the bare address.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("jane@example.com", mail.getData().getSchemeSpecificPart());
    }

    /** A 640x480 NV21 camera frame showing the QR code of the text. */
    private static byte[] qrFrame(String text) throws Exception {
        // The encoder gives a 300x300 module matrix, which is copied pixel for pixel into the luma
        // plane below.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 at 640x480 is 307200 luma bytes followed by 153600 interleaved chroma bytes, 460800
        // in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Every byte starts at 128. The loop below overwrites only the luma plane, so the chroma
        // half keeps that value throughout.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The code sits at x 100 to 399 and y 90 to 389, so frame pixel (100, 90) reads
                // module (0, 0). Every pixel outside that square counts as light.
                boolean dark = x >= 100 && x < 400 && y >= 90 && y < 390 && code.get(x - 100, y - 90);
                // Dark modules get luma 16 and everything else gets 235. The row-major index y *
                // 640 + x addresses the luma plane only.
                frame[y * 640 + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    @Test
    public void subscribeLinkSubscribesAndToastsTheChannelName() throws Exception {
        server.put("channel", "{\"id\":\"ch-1\",\"rev\":\"1\",\"name\":\"Cats\",\"privacy\":\"Public\",\"isDefault\":false}");
        final List<String> broadcasts = new ArrayList<String>();
        // The receiver is registered before the screen opens, so it sees every subscriptionChanged
        // broadcast from the start.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getStringExtra("newSubscription"));
            }
        }, new IntentFilter("subscriptionChanged"));
        start(new CustomOptions());
        loadUrl("rentatix://subscribe?channel=ch-1");
        // The toast text is the subscribe string formatted with the channel name fetched from the
        // server, here "Cats".
        final String toast = String.format(activity.getString(R.string.rentatix_channelsubscribetext), "Cats");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(server.subscriptionsOf("alice").contains("ch-1"));
        // Exactly one broadcast is sent, and it names the new channel.
        assertEquals(Arrays.asList("ch-1"), broadcasts);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void guideShowsOnTheFirstOpenAndOnHelp() {
        start(new CustomOptions());
        FirstTimeGuide guide = (FirstTimeGuide) activity.findViewById(R.id.rentatix_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        WebView page = (WebView) guide.getChildAt(0);
        // The guide's first child is a WebView that loads the bundled guide page.
        assertEquals("file:///android_asset/rentatix_guide.html", shadowOf(page).getLastLoadedUrl());
        // Its "Start" link closes it and marks it shown, so the next open doesn't show it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "rentatix:launch"));
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Closes the first screen and opens a new one. start replaces the controller, so tearDown
        // closes only the second screen.
        controller.pause().stop().destroy();
        start(new CustomOptions());
        guide = (FirstTimeGuide) activity.findViewById(R.id.rentatix_guide);
        // Closing the guide through its link was remembered, so the guide stays hidden on a later
        // open.
        assertEquals(View.GONE, guide.getVisibility());

        View help = activity.findViewById(R.id.rentatix_help_button);
        help.performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());
        page = (WebView) guide.getChildAt(0);
        // The guide's second child also closes it when clicked.
        guide.getChildAt(1).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // Any other link opens in the in-app web view.
        help.performClick();
        // The return value is ignored here. What matters is that the guide hides and the URL opens
        // in RentatixWebActivity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/help");
        assertEquals(View.GONE, guide.getVisibility());
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(RentatixWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/help", web.getStringExtra("webUrl"));
    }

    @Test
    public void connectivityAndAugmentationErrorsAreToldAndTheReturnSyncs() throws Exception {
        start(new CustomOptions());
        // A permanent augmentation error is expected to show a toast with the general error string
        // followed by the permanent-error string.
        EngineEvents.send(AugmentationErrorEvent.class, AugmentationEventType.AUGMENTATION_ERROR_EVENT,
                "message", "overlay missing", "permanent", true, "linkID", "link-1", "auraID", "aura-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.rentatix_error) + ": " + activity.getString(R.string.rentatix_aura_error_perm),
                ShadowToast.getTextOfLatestToast());

        // A connectivity broadcast that reports no connection shows a warning, and no activeData
        // request is made while offline.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.rentatix_connectivity_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().contains("POST /phone/activeData"));

        // When the connection returns, the screen makes a POST to /phone/activeData. Its arrival
        // on the server is what the wait watches for.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().contains("POST /phone/activeData");
            }
        });
    }

    @Test
    public void recordedVideoOpensPlaybackAndSaveCopiesItToMovies() throws Exception {
        start(new CustomOptions());
        // As a user sees the AR picture before pressing: wait for the view's first frame (a
        // recording started before the render loop has set up EGL fails).
        ShadowNativeDrawer drawer = Shadow.extract(ReflectionHelpers.getField(activity.rentatixSession, "nativeDrawer"));
        // Checks the deadline on each pass and sleeps 20 ms between checks until the native drawer
        // has drawn at least once.
        for (long end = System.currentTimeMillis() + 10000; drawer.draws == 0; Thread.sleep(20)) {
            assertTrue("nothing drawn within 10 s", System.currentTimeMillis() < end);
        }
        EngineEvents.send(EngineEvents.Plain.class, TrackerEventType.ANYTHING_STARTED);
        View button = activity.findViewById(R.id.rentatix_screenshot_button);
        // Held for a second, the button records; released, it stops. The main looper runs one task
        // at a time up to the long press: once recording, the progress thread posts without pause
        // (SystemClock.sleep does not wait under Robolectric), so an idle would last until the
        // 10 s recording limit had stopped the recording.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Runs main-looper tasks one at a time, at most 100, and stops once the activity's paused
        // flag is set. The progress bar is expected to be visible at that point.
        for (int i = 0; i < 100 && !activity.paused; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, visibility(R.id.rentatix_recording_progress_bar));
        for (int i = 0; i < 5; i++) {
            // Several frames, 40 ms apart, are fed to the camera so that the recording has content
            // and the file is not empty.
            ShadowPreviewCamera.deliverFrame(new byte[640 * 480 * 3 / 2]);
            Thread.sleep(40);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        final ShadowActivity screen = shadowOf(activity);
        // An array is used because the anonymous Callable can only capture final locals. It
        // carries the started intent back out of the wait.
        final Intent[] opened = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                opened[0] = screen.getNextStartedActivity();
                return opened[0] != null;
            }
        });
        assertEquals(VideoPlayback.class.getName(), opened[0].getComponent().getClassName());
        // The recorder passes the file path as "VideoLocation". A length above zero shows that
        // frames were written.
        File video = new File(opened[0].getStringExtra("VideoLocation"));
        assertTrue(video.length() > 0);

        VideoPlayback playback = Robolectric.buildActivity(VideoPlayback.class, opened[0]).setup().get();
        VideoView view = (VideoView) playback.findViewById(R.id.VideoPlaybackView);
        assertEquals(video.getAbsolutePath(), shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
        // Once prepared, the player's controller shows with a share button. (VideoView hands it
        // the player when it opens the file, which Robolectric's VideoView does not.)
        VideoPreparedListener prepared = (VideoPreparedListener) shadowOf(view).getOnPreparedListener();
        // The playback activity's prepared listener holds the controller dialog. It is given the
        // VideoView as its player before onPrepared is called by hand.
        prepared.dialog.setMediaPlayer(view);
        prepared.onPrepared(null);
        findButton(prepared.dialog, playback.getString(R.string.rentatix_share)).performClick();
        Intent chooser = shadowOf(playback).getNextStartedActivityForResult().intent;
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The chooser's first initial intent is the one that opens SaveFileActivity.
        Parcelable[] extraChoices = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);

        // The user picks "save".
        ActivityController<SaveFileActivity> saver = Robolectric.buildActivity(SaveFileActivity.class, (Intent) extraChoices[0]).create();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), video.getName());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copy.toPath()));
        // Hands the saver's result code and intent back to playback, as the chooser would.
        // Playback then shows the saved toast and finishes.
        shadowOf(playback).receiveResult(chooser, shadowOf(saver.get()).getResultCode(), shadowOf(saver.get()).getResultIntent());
        assertEquals(String.format(playback.getString(R.string.rentatix_saved_to_movies), Environment.DIRECTORY_MOVIES),
                ShadowToast.getTextOfLatestToast());
        assertTrue(playback.isFinishing());
        // The newest stored usage record has to carry eventType "3007".
        List<Usage> usages = context.getDatabase().queryForAll(Usage.class);
        assertEquals("3007", usages.get(usages.size() - 1).toJson().getString("eventType"));
    }

    /**
     * Searches depth-first from view and returns the first Button whose text equals the given
     * text. It returns null when none matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        // Only a ViewGroup has children to search. For a leaf that is not a match, the loop never
        // runs, and null is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
