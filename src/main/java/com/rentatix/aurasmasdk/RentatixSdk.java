/*
 * Checks whether the device can run the SDK, reads a license key from a raw resource and returns a
 * RentatixContext for it, caching one context per hash of the key bytes in a shared map. The
 * public createContext runs isSupported and opens the resource. The synchronized private overload
 * then reads the bytes and returns a cached context on a hit; otherwise it decodes the license,
 * prepares the client's files directory and stores the new context. destroy drops every map entry
 * for a context before closing it. DEBUG_JVM, fixed at class load, bypasses the device checks and
 * the license-driven context settings.
 */
package com.rentatix.aurasmasdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.jni.CpuFeatures;
import com.rentatix.aurasmasdk.jni.LicenseReader;
import com.rentatix.aurasmasdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.security.KeyException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point: checks device support and builds one RentatixContext per distinct license key.
 */
@KeepBasicSDK
public final class RentatixSdk {
    private static KeyStore keyStore;
    private static final Logger log = new Logger("Rentatix");
    /**
     * True only when the running VM's name equals the one listed HotSpot name, compared without
     * regard to letter case.
     */
    public static final boolean DEBUG_JVM;
    /**
     * Keyed by Arrays.hashCode of the key bytes; creation and destroy also run under the class
     * lock.
     */
    private static final Map<Integer, RentatixContext> contexts;

    @KeepBasicSDK
    public static SdkVersion version() {
        return new SdkVersion();
    }

    @KeepBasicSDK
    public static RentatixContext createContext(Context context, int keyFile, String blacklistId, String logDir, DetectionSettings settings) throws RentatixException {
        if (!isSupported(context)) {
            throw new RentatixException("Your device doesn't support Rentatix SDK. Requires GLES 2.0, rear camera and Android 4.0+.", null, RentatixErrorType.RENTATIX_NOT_SUPPORTED);
        } else {
            InputStream keyStream;
            try {
                Resources resources = context.getResources();
                keyStream = resources.openRawResource(keyFile);
            } catch (Resources.NotFoundException e) {
                throw new RentatixException("Cannot find raw resource with " + keyFile, e, RentatixErrorType.CANNOT_FIND_LICENCE_KEY_RESOURCE);
            }

            return createContext(new LicenseReader(), keyStream, blacklistId, logDir, context, settings);
        }
    }

    private static synchronized RentatixContext createContext(LicenseReader licenseReader, InputStream keyStream, String blacklistId, String logDir, Context context, DetectionSettings settings) throws RentatixException {
        try {
            byte[] keyBytes = readBytes(keyStream);
            int keyHash = Arrays.hashCode(keyBytes);
            // Keys with an equal hash, identical keys included, get the cached context as it is,
            // so the settings, logDir and blacklistId of this call have no effect.
            if (contexts.containsKey(keyHash)) {
                return contexts.get(keyHash);
            } else {
                // The reader is told whether the platform is little-endian and given the
                // LicenseData class name; its result is cast to LicenseData.
                LicenseData licenseData = (LicenseData)licenseReader.getLicenseData(LicenseData.class.getName(), keyBytes, blacklistId, ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN);
                if (!licenseData.sdk) {
                    throw new KeyException("License key is not SDK");
                } else {
                    RentatixContext rentatixContext;
                    // Non-alphanumeric characters are stripped from the client name, so "My Client
                    // 1" gives a directory named aur-MyClient1 under the app's external files
                    // directory.
                    File externalFilesDir = new File(context.getApplicationContext().getExternalFilesDir(null), "aur-" + licenseData.clientName.replaceAll("[^A-Za-z0-9]", ""));
                    externalFilesDir.mkdirs();
                    String filesDir = externalFilesDir.getAbsolutePath();
                    String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // This constructor receives none of the license fields, so contexts built
                    // off-device get neither the license flags nor the client name.
                    if (DEBUG_JVM) {
                        rentatixContext = new RentatixContext(context, filesDir, cacheDir, settings);
                    } else {
                        rentatixContext = new RentatixContext(context, filesDir, cacheDir, settings, licenseData.storeId, logDir, licenseData.clientName, licenseData.trackingEnabled, licenseData.preloadEnabled, licenseData.cacheEnabled, licenseData.offlineEnabled, licenseData.sensorsEnabled, licenseData.analyticsEnabled);
                    }

                    contexts.put(keyHash, rentatixContext);
                    return rentatixContext;
                }
            }
        } catch (KeyException e) {
            // A license that is not an SDK license ends up here as LICENCE_KEY_EXCEPTION, and a
            // failed read of the key stream as KEY_IO_EXCEPTION, both with a null message.
            throw new RentatixException(null, e, RentatixErrorType.LICENCE_KEY_EXCEPTION);
        } catch (IOException e) {
            throw new RentatixException(null, e, RentatixErrorType.KEY_IO_EXCEPTION);
        }
    }

    /**
     * Copies the stream to its end in 1024-byte chunks and returns all of the bytes; an empty
     * stream gives an empty array.
     */
    private static byte[] readBytes(InputStream keyStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];

        int nRead;
        while(-1 != (nRead = keyStream.read(data))) {
            buffer.write(data, 0, nRead);
        }

        byte[] bytes = buffer.toByteArray();
        buffer.close();
        return bytes;
    }

    /**
     * The first remove drops one map entry for the context. Each further entry for it, which can
     * only sit under another key hash, is removed with a warning, and the context is closed once
     * at the end.
     */
    @KeepBasicSDK
    public static synchronized void destroy(RentatixContext rentatixContext) {
        contexts.values().remove(rentatixContext);

        while(contexts.values().remove(rentatixContext)) {
            log.warn("Warning: destroying one context of duplicate license keys.");
        }

        rentatixContext.close();
    }

    public static KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Returns true at once off-device. Otherwise the device needs Android 4.0 or later, GLES 2.0,
     * the camera feature and NEON, unless Build.PRODUCT is google_sdk; on failure all four flags
     * are logged.
     */
    @KeepBasicSDK
    public static boolean isSupported(Context applicationContext) {
        boolean supported = true;
        if (!DEBUG_JVM) {
            ActivityManager am = (ActivityManager)applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
            PackageManager packageManager = applicationContext.getPackageManager();
            boolean androidVersionTooLow = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            // reqGlEsVersion holds the major version in its upper 16 bits, so 131072, which is
            // 0x20000, means version 2.0.
            boolean glesVersionTooLow = configurationInfo.reqGlEsVersion < 131072;
            boolean noCamera = !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            boolean isNonNeon = !CpuFeatures.hasNeon();
            if (DEBUG_JVM || "google_sdk".equals(Build.PRODUCT) || !androidVersionTooLow && !glesVersionTooLow && !noCamera && !isNonNeon) {
                supported = true;
            } else {
                Log.e("Rentatix", "Not supported due to features, reason (the following all need to be false to run), androidVersionTooLow: " + androidVersionTooLow + ", glesVersionTooLow: " + glesVersionTooLow + ", noCamera: " + noCamera + ", isNonNeon: " + isNonNeon);
                supported = false;
            }
        }

        return supported;
    }

    static {
        DEBUG_JVM = Arrays.asList(new String[]{"Java HotSpot(TM) 64-Bit Server VM".toLowerCase(Locale.ENGLISH)}).contains(System.getProperty("java.vm.name").toLowerCase(Locale.ENGLISH));
        contexts = new ConcurrentHashMap<>();
    }
}
