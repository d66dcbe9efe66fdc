/*
 * Reports a fixed version, 0.6.0, as major.minor.patch; the constructor is package-private, so
 * RentatixSdk.version() creates the instances.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;

import java.util.Locale;

@KeepBasicSDK
public final class SdkVersion {
    private int major = 0;
    private int minor = 6;
    private int patch = 0;

    SdkVersion() {
    }

    @Override
    @KeepBasicSDK
    public final String toString() {
        return String.format(Locale.ENGLISH, "%1$d.%2$d.%3$d", this.major, this.minor, this.patch);
    }
}
