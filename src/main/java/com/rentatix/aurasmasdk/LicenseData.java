package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** What a licence key grants; the native licence reader fills the fields. */
@JniObject
public final class LicenseData {
    public boolean sdk;
    public String clientName;
    public String storeId;
    public boolean trackingEnabled;
    public boolean preloadEnabled;
    public boolean cacheEnabled;
    public boolean offlineEnabled;
    public boolean sensorsEnabled;
    public boolean analyticsEnabled;

    public LicenseData() {
    }
}
