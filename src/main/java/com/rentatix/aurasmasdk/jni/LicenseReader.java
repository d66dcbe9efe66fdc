package com.rentatix.aurasmasdk.jni;

import java.security.KeyException;

/**
 * Interface to native license reader
 *
 */
public class LicenseReader extends NativeHandleHolder {

    /**
     * Always 0: this class holds no native pointer, and getLicenseData is a plain native call.
     */
    @Override
    final long getNativeHandle() {
        return 0;
    }

    /** Decrypts license data or throws exception if not correct license */
    public native Object getLicenseData(
            String licensePath, byte[] cerData, String publicKey, boolean requireWielderAssets)
            throws KeyException;

}
