/*
 * Stand-in for Google Play services' location API (com.google.android.gms.location), which hands
 * on to Android's LocationManager. Only the members this app calls are here.
 */
package com.google.android.gms.location;

import android.content.Context;

/**
 * Entry point for the location client.
 */
public final class LocationServices {

    private LocationServices() {
    }

    /** A new client on the context's LocationManager. */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
