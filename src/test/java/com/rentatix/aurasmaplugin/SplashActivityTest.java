/*
 * Drives SplashActivity, the launcher entry point, against a ContentServer that each test starts
 * and tearDown stops. Without an installed SDK the splash shows the startup-failed dialog and
 * sends no requests. With one, it reaches the server for a guest account and opens
 * AurViewActivity. Three tests start it twice, to see what the second start does after a success,
 * a refused login or a failed guest creation. startSplash runs one start until the AR screen
 * opens. awaitRequest polls the server's request log, because the active-data report can still be
 * missing when the splash has finished.
 */
package com.rentatix.aurasmaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.aurasmasdk.AuthState;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.TestSdk;
import com.rentatix.aurasmasdk.http.AuthService;
import com.rentatix.skinned.templateapp4.R;
import com.rentatix.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;
    /**
     * Fresh per test: usernames and requests record what the splash did, and fail makes a chosen
     * path answer with an error.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ContentServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Runs after stopping the server, so the next test starts with no SDK installed in the
        // plugin.
        TestSdk.clearPlugin();
    }

    @Test
    public void theLauncherStartEndsInTheStartupFailedDialogWhoseOkFinishesTheSplash() throws Exception {
        // Cleared so no SDK is installed for this start, whatever ran before.
        TestSdk.clearPlugin();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the manifest's launcher activity to prove that a launcher start lands on
        // SplashActivity.
        String launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        assertEquals(SplashActivity.class.getName(), launcher);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialogFragment dialog = (MessageDialogFragment) splash.getFragmentManager().findFragmentByTag("tag");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // The dialog message is a CharSequence, so it is turned into a String before comparing.
        assertEquals(app.getString(R.string.rentatix_startup_failed), shadowOf(alert).getMessage().toString());
        assertFalse(splash.isFinishing());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Startup failed before any network call, so the server recorded no request.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aFirstStartCreatesAGuestLogsInSyncsAndOpensTheArScreenAndTheNextStartChecksTheGuest() throws Exception {
        RentatixContext first = TestSdk.installInPlugin(app);
        CustomOptions options = new CustomOptions();
        options.setEnabled(EnableableOption.audioDetection, true);

        // Options passed in the splash's intent must come through in the intent that opens the AR
        // screen.
        Intent opened = startSplash(new Intent(app, SplashActivity.class).putExtra("CustomOptions", options));
        assertTrue(((CustomOptions) opened.getParcelableExtra("CustomOptions")).isEnabled(EnableableOption.audioDetection));
        // The guest's name is generated, so it is read back from the server, which must hold
        // exactly one user.
        String guest = server.usernames().iterator().next();
        assertEquals(1, server.usernames().size());
        assertEquals(AuthState.Guest, AuthService.getInstance(first).getState());
        assertEquals(guest, AuthService.getInstance(first).getUsername());
        // The active-data report may come after the AR screen opens, so it is awaited rather than
        // checked at once.
        awaitRequest("POST /phone/activeData", 1);

        // Started again, the signed-in guest is checked with whoami.
        startSplash(new Intent(app, SplashActivity.class));
        assertEquals(1, server.usernames().size());
        // The user count staying at one shows that no second guest was made; the whoami check is
        // the POST to /user/me.
        assertTrue(server.requests().contains("POST /user/me"));
        // The count reaches two, one report for each start.
        awaitRequest("POST /phone/activeData", 2);
    }

    @Test
    public void aRefusedLoginWarnsAndStillOpensTheArScreenAndTheNextStartLogsInWithTheStoredUsername() throws Exception {
        RentatixContext context = TestSdk.installInPlugin(app);
        // The token path answers 400 with invalid_grant, so the first login is refused.
        server.fail("/token", 400, "invalid_grant", 1);

        startSplash(new Intent(app, SplashActivity.class));
        boolean warned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashActivity")) {
            // The warning carries the HTTP status, 400, as its code.
            warned |= item.msg.equals("Getting Rentatix Context has warning code: 400");
        }
        assertTrue(warned);
        // With login refused, the check made right after the start finds no active-data report.
        assertFalse(server.requests().contains("POST /phone/activeData"));

        // Started again, the guest account made the first time is logged in: no new guest is made.
        startSplash(new Intent(app, SplashActivity.class));
        assertEquals(1, server.usernames().size());
        assertEquals(AuthState.Guest, AuthService.getInstance(context).getState());
        // The username the SDK holds is the guest that the server created on the first start.
        assertEquals(server.usernames().iterator().next(), AuthService.getInstance(context).getUsername());
    }

    @Test
    public void aFailedGuestCreationWarnsOnceAndTheNextStartMakesTheGuest() throws Exception {
        TestSdk.installInPlugin(app);
        // Guest creation answers 500 with server_error.
        server.fail("/guests", 500, "server_error", 1);

        startSplash(new Intent(app, SplashActivity.class));
        int warnings = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashActivity")) {
            // Counts every warning line, whatever its code, so a repeated warning for the same
            // failure would break the count of one.
            warnings += item.msg.startsWith("Getting Rentatix Context has warning code") ? 1 : 0;
        }
        assertEquals(1, warnings);
        // No guest exists after the failure; the second start then creates one.
        assertTrue(server.usernames().isEmpty());

        startSplash(new Intent(app, SplashActivity.class));
        assertEquals(1, server.usernames().size());
    }

    /** Starts the splash and runs the main looper until it opens the AR screen and finishes (bounded). */
    private static Intent startSplash(Intent intent) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 10000;
        Intent started;
        // Each pass first checks for a started activity, then drains the looper and sleeps 10 ms,
        // since startup also runs off the main thread. The loop ends on a start or after 10 s.
        while ((started = shadowOf(splash).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout leaves started null, which fails here with a readable message.
        assertNotNull("the splash opened no screen", started);
        assertEquals(AurViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return started;
    }

    /** Waits until the server has been asked for a path this many times (bounded). */
    private void awaitRequest(String request, int times) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        int count = 0;
        while (System.currentTimeMillis() < end) {
            List<String> requests = server.requests();
            // Recounted from the full log on every pass rather than added to, so earlier passes
            // are never counted twice.
            count = 0;
            for (String r : requests) {
                count += r.equals(request) ? 1 : 0;
            }
            // At least, not exactly: extra repeats of the request do not fail the wait.
            if (count >= times) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached only on timeout; it fails with the request as the message and shows the expected
        // and last counted totals.
        assertEquals(request, times, count);
    }
}
