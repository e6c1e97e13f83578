/*
 * Stand-in for Google Play services' location API (com.google.android.gms.location), which hands
 * on to Android's LocationManager. Only the members this app calls are here.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * One fix of the GPS provider, as handed to LocationCallback.onLocationResult.
 */
public final class LocationResult {

    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    /** The fix this result wraps. */
    public Location getLastLocation() {
        return location;
    }
}
