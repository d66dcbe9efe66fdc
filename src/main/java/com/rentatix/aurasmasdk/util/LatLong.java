package com.rentatix.aurasmasdk.util;

import java.io.Serializable;

/** A latitude and longitude in degrees; stored in the cache as a serialised blob. */
public final class LatLong implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double lat;
    private final double lng;

    public LatLong(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public final String toString() {
        return "(" + lat + ", " + lng + ")";
    }
}
