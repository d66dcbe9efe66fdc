package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmasdk.DetectionSettings;

/**
 * An immutable bundle of the values read from preferences, in the order RentatixSdk.createContext
 * takes them.
 */
final class LicenceKeyConfig {

    final int licenceKeyId;
    final String applicationKey;
    final String suburbanCookie;
    final DetectionSettings keyWriter;

    LicenceKeyConfig(int licenceKeyId, String applicationKey, String suburbanCookie, DetectionSettings keyWriter) {
        this.licenceKeyId = licenceKeyId;
        this.applicationKey = applicationKey;
        this.suburbanCookie = suburbanCookie;
        this.keyWriter = keyWriter;
    }
}
