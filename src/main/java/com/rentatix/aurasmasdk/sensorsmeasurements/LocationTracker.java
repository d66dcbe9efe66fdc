/*
 * Keeps one process-wide location listener that, on each provider update, picks the most accurate
 * last-known fix across enabled providers, stores it and passes it to a single callback.
 * startUpdates registers for network and GPS updates where those providers exist, stopUpdates
 * removes them, and getLocation returns the last pick.
 */
package com.rentatix.aurasmasdk.sensorsmeasurements;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

public class LocationTracker implements LocationListener {
    private static volatile LocationTracker instance;

    final Context context;
    LocationManager locationManager;

    private Location lastLocation;
    private LocationCallback listener;

    private LocationTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static LocationTracker getInstance(Context context) {
        if (instance == null) { //check 1
            synchronized (LocationTracker.class) {
                if (instance == null) { //check 2
                    instance = new LocationTracker(context);
                }
            }
        }

        return instance;
    }

    public final void setListener(LocationCallback listener) {
        this.listener = listener;
    }


    /*
  This class implements LocationListener so we can perform these callback methods in position change. 
  We are only interested in onLocationChanged()
*/
    @Override
    public void onLocationChanged(final Location location) {

/*
  Instead of the reported location, we pick the most accurate last known location
  among the enabled providers.
*/
        if (locationManager != null) {

            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            // Starting bound of 10e6, that is 10,000,000; a fix is taken only if its accuracy is
            // strictly below the best so far, so fixes without accuracy are never chosen. Example:
            // GPS at 12 and network at 40 gives the GPS fix.
            float accuracy = (float) 10e6;

            if (providers != null && providers.size() > 0) {
                for (String provider : providers) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l != null) {
                        if (l.hasAccuracy()) {
                            float lAcc = l.getAccuracy();
                            if (lAcc < accuracy) {
                                bestLocation = l;
                                accuracy = lAcc;
                            }
                        }
                    }
                }
            }

            // Overwritten even when nothing qualified, so an update with no usable fix sets the
            // stored location and the callback argument to null.
            lastLocation = bestLocation;

            if (listener != null) {
                listener.onLocation(lastLocation);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public final Location getLocation() {
        return lastLocation;
    }

    /**
     * Register for location updates from the network and GPS providers, where available.
     */
    public final void startUpdates() {
        if (locationManager != null) {
            if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 1, this, Looper.getMainLooper());

            if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 1, this, Looper.getMainLooper());
        }
    }

    public final void stopUpdates() {
        if (locationManager != null) {
            // Removes every registration this listener holds, for both providers.
            locationManager.removeUpdates(this);
        }
    }
}
