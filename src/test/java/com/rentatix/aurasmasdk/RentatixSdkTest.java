/*
 * Checks that RentatixSdk.createContext, on a device that passes the capability checks set up
 * here, reports a key resource it cannot find as CANNOT_FIND_LICENCE_KEY_RESOURCE.
 */
package com.rentatix.aurasmasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RentatixSdkTest {

    @Test
    public void aMissingKeyResourceIsReportedAsSuch() {
        Application app = RuntimeEnvironment.getApplication();
        // A supported device: GLES 2.0 and a camera (NEON comes from the CPU stand-in).
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 is 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        try {
            // If createContext returns, fail ends the test; any exception other than
            // RentatixException propagates and fails it too.
            RentatixSdk.createContext(app, 0x7f0effff, null, null, new DetectionSettings());
            fail("a context was made without a licence key");
        } catch (RentatixException e) {
            assertEquals(RentatixErrorType.CANNOT_FIND_LICENCE_KEY_RESOURCE, e.getErrorType());
        }
    }
}
