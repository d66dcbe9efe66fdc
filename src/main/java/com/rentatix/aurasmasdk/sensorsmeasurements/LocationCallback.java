/*
 * Receives each location LocationTracker picks; the argument is null when no fix qualified.
 */
package com.rentatix.aurasmasdk.sensorsmeasurements;

import android.location.Location;

public interface LocationCallback {
    void onLocation(Location location);
}
