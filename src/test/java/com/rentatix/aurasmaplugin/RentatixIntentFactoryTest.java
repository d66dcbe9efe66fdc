/*
 * Exercises the launch intent factory under Robolectric. Each test builds a launch intent from a
 * licence key resource, an app key and secret, optional custom options and optional Twitter
 * settings. It then checks what gets saved and what the splash or preload path later reads back.
 * setUp makes the emulated device look supported and resets the plugin SDK state before every
 * test. The licence service refuses the key resource, so both startup paths here end in the
 * licence failure. The tests detect it through a log line and dialog fragment, or through the
 * failure callback's code.
 */
package com.rentatix.aurasmaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;

import com.rentatix.aurasmaplugin.social.TwitterHelper;
import com.rentatix.aurasmaplugin.social.TwitterSettings;
import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.aurasmasdk.TestSdk;
import com.rentatix.skinned.templateapp4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RentatixIntentFactoryTest {

    /** No licence key ships: any file resource stands in for the host's key, which the licence service refuses. */
    private static final int KEY_FILE = R.drawable.rentatix_splash;

    /**
     * The application context that getLaunchIntent saves into and that CustomOptions.load and
     * TwitterHelper read back from.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // What a supported device reports: GLES 2.0 and a camera (NEON comes from the CPU stand-in).
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion packs the major version into the upper 16 bits and the minor into the
        // lower 16.
        gles2.reqGlEsVersion = 0x20000;
        // Installs the configuration on the shadowed ActivityManager, so any code asking it for
        // the device configuration gets this one.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Resets TestSdk's plugin state so an SDK installed by an earlier test cannot leak into
        // this one.
        TestSdk.clearPlugin();
    }

    @Test
    public void theLaunchIntentSavesOptionsLicenceAndTwitterSettingsThatTheSplashReads() throws Exception {
        CustomOptions options = new CustomOptions();
        options.setResourceId(CustomisableResource.splashImage, R.drawable.rentatix_watermark);
        // Checked first so that the later true result can only come from getLaunchIntent storing
        // the consumer settings.
        assertFalse(new TwitterHelper(app).isConsumerConfigured());

        RentatixIntentFactory.getLaunchIntent(app, KEY_FILE, "app-key", "app-secret", options,
                new TwitterSettings("consumer-key", "consumer-secret", "app://twitter"));
        assertTrue(new TwitterHelper(app).isConsumerConfigured());

        // Started later without the intent's extra (as from the launcher), the splash shows the saved splash image
        // and reaches the licence service with the saved key, which refuses.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup().get();
        // Drains the main looper so work the splash posted during setup has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = (ImageView) splash.findViewById(R.id.rentatix_splashImage1);
        // getCreatedFromResId gives the resource the drawable was built from, showing the saved
        // splashImage option was used.
        assertEquals(R.drawable.rentatix_watermark, shadowOf(image.getDrawable()).getCreatedFromResId());
        boolean refused = false;
        // Any one matching log line is enough; the |= keeps refused true once it has been found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RentatixContextHolder")) {
            refused |= item.msg.equals("Exception in startup: LICENCE_KEY_EXCEPTION");
        }
        assertTrue(refused);
        // The refusal is also shown to the user as a MessageDialogFragment under the tag "tag".
        assertTrue(splash.getFragmentManager().findFragmentByTag("tag") instanceof MessageDialogFragment);
    }

    @Test
    public void nullOptionsClearTheSavedOnes() throws Exception {
        CustomOptions options = new CustomOptions();
        options.setEnabled(EnableableOption.audioDetection, true);
        // The first call saves options with audioDetection on; the Twitter settings are null here.
        RentatixIntentFactory.getLaunchIntent(app, KEY_FILE, "app-key", "app-secret", options, null);
        assertTrue(CustomOptions.load(app).isEnabled(EnableableOption.audioDetection));

        // A second call with null options must overwrite the saved options rather than leave them
        // in place. The intent still carries a CustomOptions object, with audioDetection off.
        Intent intent = RentatixIntentFactory.getLaunchIntent(app, KEY_FILE, "app-key", "app-secret", null, null);
        assertFalse(CustomOptions.load(app).isEnabled(EnableableOption.audioDetection));
        assertFalse(((CustomOptions) intent.getParcelableExtra("CustomOptions")).isEnabled(EnableableOption.audioDetection));
    }

    @Test
    public void thePreloadReportsLoadFailForARefusedLicence() throws Exception {
        // Null options and null Twitter settings are enough here; only the refused key decides the
        // outcome.
        Intent intent = RentatixIntentFactory.getLaunchIntent(app, KEY_FILE, "app-key", "app-secret", null, null);
        final List<Integer> failures = new ArrayList<Integer>();
        // onLoaded records 0, so a success would also land in the list and break the singleton
        // assertion.
        RentatixIntentFactory.startRentatixPreload(app, intent, new RentatixSetupCallback() {
            @Override
            public void onLoaded() {
                failures.add(0);
            }

            @Override
            public void onLoadWarning(int warningCode) {
            }

            @Override
            public void onLoadFail(int failureCode) {
                failures.add(failureCode);
            }
        });
        // The callbacks are delivered through the main looper, so it is drained before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // 10: a licence-key failure (settings missing or unreadable would give 9).
        assertEquals(Collections.singletonList(10), failures);
        // A failed preload leaves the intent without SplashActivity's already-created-context
        // extra.
        assertFalse(intent.hasExtra(SplashActivity.alreadyCreatedContextKey));
    }
}
