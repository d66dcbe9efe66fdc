/*
 * Stand-in for the native licence service (LicenseReader): no licence can be checked here, so it
 * always refuses, as a licence server that can't be reached must.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.jni.LicenseReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.KeyException;

@Implements(LicenseReader.class)
public class ShadowLicenseReader {

    @Implementation
    protected Object getLicenseData(String licensePath, byte[] cerData, String publicKey, boolean requireWielderAssets)
            throws KeyException {
        throw new KeyException("Licence refused: no licence service is available");
    }
}
