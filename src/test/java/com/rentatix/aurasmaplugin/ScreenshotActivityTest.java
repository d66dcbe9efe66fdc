/*
 * Covers the screenshot flow under Robolectric. The AR screen's button produces a watermarked JPEG
 * and opens ScreenshotActivity. That screen shows the file, saves it to Pictures, reports an
 * unreadable file in a dialog, and builds a share chooser whose Twitter and Facebook entries lead
 * to ScreenshotShareActivity. Helpers write a small JPEG to the path the screenshot code writes
 * to, start ScreenshotActivity with the three extras the AR screen sends, and flatten the chooser
 * into one array. Tests that need the network start a ContentServer. tearDown stops it, clears the
 * Facebook application id and resets the plugin SDK, so no state carries over between tests.
 */
package com.rentatix.aurasmaplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Settings;
import com.rentatix.aurasmasdk.ScreenshotInfo;
import com.rentatix.aurasmasdk.TestSdk;
import com.rentatix.aurasmaplugin.social.FacebookPosting;
import com.rentatix.skinned.templateapp4.R;
import com.rentatix.stubs.ContentServer;
import com.rentatix.stubs.ShadowNativeDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The screenshot screen: showing, saving and sharing a screenshot file as AurViewActivity hands it over. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotActivityTest {

    /**
     * Set only by tests that need the HTTP back end and null otherwise, which is why tearDown
     * checks it before stopping.
     */
    private ContentServer server;

    @Before
    public void setUp() {
        // As on a device: data that is no picture decodes to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @After
    public void tearDown() throws Exception {
        // Settings holds the Facebook application id statically, so it is reset after every test.
        Settings.setApplicationId(null);
        TestSdk.clearPlugin();
        if (server != null) {
            server.stop();
        }
    }

    /** A JPEG in the place and form ScreenshotCallback writes it. */
    private static File jpeg() throws Exception {
        // The parent directory is created first because ImageIO.write does not create missing
        // directories.
        File file = new File(Environment.getExternalStorageDirectory(), "tmp/shot.jpg");
        file.getParentFile().mkdirs();
        // An all-black 64x48 RGB image; the Facebook test later checks that the uploaded picture
        // keeps this size.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Starts ScreenshotActivity with screenshot info naming one aura, the file path and video
     * support switched on. It drains the main looper before returning, so work posted during
     * creation has already run.
     */
    private static ScreenshotActivity start(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenshotActivity.class)
                .putExtra("ScreenshotInfo", new ScreenshotInfo(null, Collections.singletonList("aura-1"), null))
                .putExtra("screenshotFilePath", file.getAbsolutePath())
                .putExtra("SupportVideoRecording", true);
        ScreenshotActivity activity = Robolectric.buildActivity(ScreenshotActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks share and returns the chooser's entries: its target first, then its initial intents. */
    private static Intent[] share(ScreenshotActivity activity) {
        activity.findViewById(R.id.rentatix_shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The array has one slot more than the initial intents: index 0 takes EXTRA_INTENT and the
        // rest are copied after it. With one initial intent, for example, the result has two
        // entries.
        Intent[] entries = new Intent[initial.length + 1];
        entries[0] = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.arraycopy(initial, 0, entries, 1, initial.length);
        return entries;
    }

    @Test
    public void aScreenshotFromTheArScreenOpensScreenshotActivityWithAWatermarkedJpegOfTheRenderersPicture()
            throws Exception {
        server = ContentServer.start();
        TestSdk.installInPlugin(RuntimeEnvironment.getApplication());
        ActivityController<AurViewActivity> controller = Robolectric.buildActivity(AurViewActivity.class).setup();
        AurViewActivity ar = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // As a user sees the AR picture before pressing: wait for the view's first frame (a shot
        // asked for before the GL surface exists fails with NO_LAYERS_TO_DRAW_SCREENSHOT).
        ShadowNativeDrawer drawer = Shadow.extract(ReflectionHelpers.getField(ar.rentatixSession, "nativeDrawer"));
        // Only time passes in this loop and the looper is not drained, so the draw count must rise
        // on another thread. The inner assert fails the test once 10 s pass with draws still at
        // zero.
        for (long end = System.currentTimeMillis() + 10000; drawer.draws == 0; Thread.sleep(20)) {
            assertTrue("nothing drawn within 10 s", System.currentTimeMillis() < end);
        }
        View button = ar.findViewById(R.id.rentatix_screenshot_button);
        // A down then an up at (1,1), 10 ms apart, make a tap. It goes through dispatchTouchEvent,
        // so the button's touch handling runs rather than just its click listener.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent opened = null;
        long deadline = System.currentTimeMillis() + 10000;
        // The result arrives asynchronously, so the loop alternates sleeping and draining the
        // looper. It stops when an activity start is recorded or after 10 s; on timeout opened
        // stays null and the next check fails.
        while (opened == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(ar).getNextStartedActivity();
        }
        // Torn down before the checks, so the AR screen is destroyed whether or not a later
        // assertion fails.
        controller.pause().stop().destroy();

        assertEquals(ScreenshotActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(opened.getParcelableExtra("ScreenshotInfo"));
        assertTrue(opened.getBooleanExtra("SupportVideoRecording", false));
        byte[] jpeg = Files.readAllBytes(new File(opened.getStringExtra("screenshotFilePath")).toPath());
        // The first two bytes, read big-endian, must be 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
        // The stand-in renderer's picture is blank (black in a JPEG) and of the AR view's size; the
        // default watermark, drawn over it, is the only colour in it.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        View view = ar.findViewById(R.id.rentatix_view);
        // Compared as one WxH string so that a mismatch shows both dimensions in the failure
        // message.
        assertEquals(view.getWidth() + "x" + view.getHeight(), image.getWidth() + "x" + image.getHeight());
        Bitmap mark = BitmapFactory.decodeResource(ar.getResources(), R.drawable.rentatix_watermark);
        // The watermark's centre pixel is taken as its colour.
        int c = mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2);
        int a = Color.alpha(c);
        // Each channel is scaled by alpha/255, which blends the colour onto black. For example, a
        // red of 200 at alpha 128 gives 200*128/255 = 100.
        int markColour = Color.rgb(Color.red(c) * a / 255, Color.green(c) * a / 255, Color.blue(c) * a / 255); // over black
        int marked = 0;
        int blank = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // A pixel counts as both marked and blank only if markColour itself lies within 32
                // per channel of black.
                marked += near(image.getRGB(x, y), markColour) ? 1 : 0;
                blank += near(image.getRGB(x, y), Color.BLACK) ? 1 : 0;
            }
        }
        int markArea = mark.getWidth() * mark.getHeight();
        // The tolerance is a fifth of the watermark's area, since lossy JPEG coding shifts colours
        // around its edges. For example, a 100x50 mark allows 1000 pixels either way.
        assertEquals(markArea, marked, markArea / 5);
        // Everything outside the watermark's area should be black, within the same tolerance.
        assertEquals(image.getWidth() * image.getHeight() - markArea, blank, markArea / 5);
    }

    /**
     * Red, green and blue must each differ by less than 32. Alpha is ignored, so the opaque values
     * from getRGB compare directly with Color.rgb results.
     */
    private static boolean near(int rgb, int colour) {
        return Math.abs(Color.red(rgb) - Color.red(colour)) < 32 && Math.abs(Color.green(rgb) - Color.green(colour)) < 32
                && Math.abs(Color.blue(rgb) - Color.blue(colour)) < 32;
    }

    @Test
    public void showsTheScreenshotAndSavesItToPictures() throws Exception {
        File file = jpeg();
        ScreenshotActivity activity = start(file);
        assertNotNull(((ImageView) activity.findViewById(R.id.rentatix_screenshotBitmap)).getDrawable());

        activity.findViewById(R.id.rentatix_saveScreenshotButton).performClick();

        // The Pictures directory is expected to hold only the file this click saved.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The saved copy is named rentatixScreenShot_ followed by digits and is byte-identical to
        // the source, so the JPEG is copied, not re-encoded.
        assertTrue(saved[0].getName().matches("rentatixScreenShot_\\d+\\.jpg"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved[0].toPath()));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast carries the saved file's Uri, announcing the new picture.
        assertEquals(Uri.fromFile(saved[0]), broadcasts.get(broadcasts.size() - 1).getData());
        assertEquals("Screenshot saved to the gallery.", ShadowToast.getTextOfLatestToast());
        // A successful save closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreadableFileShowsTheErrorDialogWhichClosesTheScreen() throws Exception {
        File file = jpeg();
        // Replaces the JPEG with text so decoding yields no bitmap, which setUp arranged by
        // disallowing invalid image data.
        Files.write(file.toPath(), "not a picture".getBytes("UTF-8"));
        ScreenshotActivity activity = start(file);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rentatix_screenshotFailed), shadowOf(dialog).getMessage());
        // The screen stays open until the dialog's positive button is pressed.
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theChooserListsThePluginsTwitterAndFacebookEntries() throws Exception {
        ScreenshotActivity activity = start(jpeg());
        Intent[] entries = share(activity);

        // After the click, the share button is disabled and the chooser holds exactly the target
        // plus one initial intent.
        assertFalse(activity.shareButton.isEnabled());
        assertEquals(2, entries.length);
        String[] networks = new String[2];
        // Each entry is a labelled intent for ScreenshotShareActivity carrying the original file
        // path; the entries differ only in the network package.
        for (int i = 0; i < 2; i++) {
            assertTrue(entries[i] instanceof LabeledIntent);
            assertEquals(ScreenshotShareActivity.class.getName(), entries[i].getComponent().getClassName());
            assertEquals(activity.getIntent().getStringExtra("screenshotFilePath"),
                    entries[i].getStringExtra("screenshotShareFilePath"));
            networks[i] = entries[i].getStringExtra("screenshotShareNetwork");
        }
        // Sorted so the check does not depend on which network is the chooser's target and which
        // is the initial intent.
        Arrays.sort(networks);
        assertArrayEquals(new String[] {"com.facebook.katana", "com.twitter.android"}, networks);
    }

    @Test
    public void theFacebookEntryUploadsTheScreenshotAndOpensFacebookPostingWithItsUrl() throws Exception {
        server = ContentServer.start();
        // Logs a server-created user into the installed SDK so the upload is made as that user.
        TestSdk.logIn(TestSdk.installInPlugin(RuntimeEnvironment.getApplication()), server.addUser("ann"));
        // The host app names its Facebook application in its manifest.
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.facebook.sdk.ApplicationId", "1234");
        // The metadata goes on the package's application info, the place a manifest's meta-data
        // entries end up.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        Intent facebookEntry = null;
        // Picks the entry whose network extra is the Facebook package, whether it is the chooser's
        // target or an initial intent.
        for (Intent entry : share(start(jpeg()))) {
            if ("com.facebook.katana".equals(entry.getStringExtra("screenshotShareNetwork"))) {
                facebookEntry = entry;
            }
        }
        Activity share = Robolectric.buildActivity(ScreenshotShareActivity.class, facebookEntry).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        // The share screen finishes only after its upload completes, so the loop sleeps and drains
        // the looper until then, for at most 10 s.
        while (!share.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The upload reached the server's addScreenshot endpoint.
        assertTrue(server.requests().contains("POST /phone/addScreenshot"));
        Intent posting = shadowOf(share).getNextStartedActivity();
        assertEquals(FacebookPosting.class.getName(), posting.getComponent().getClassName());
        String url = posting.getStringExtra("postingUrl");
        // The posting URL must point at the server's screenshots path over HTTPS; the URL itself
        // serves as the failure message.
        assertTrue(url, url.startsWith("https://" + server.authority() + "/screenshots/"));
        // Fetching the URL must return a picture of the 64x48 size that jpeg() wrote.
        BufferedImage uploaded = ImageIO.read(new URL(url));
        assertEquals("64x48", uploaded.getWidth() + "x" + uploaded.getHeight());
        // The share screen also returns the same URL to its caller under ScreenshotURLKey, with
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertEquals(url, shadowOf(share).getResultIntent().getStringExtra("ScreenshotURLKey"));
    }
}
