/*
 * Stand-in for Google Play services' location API (com.google.android.gms.location), which hands
 * on to Android's LocationManager. Only the members this app calls are here.
 */
package com.google.android.gms.location;

/**
 * Named by the app only as the parameter of LocationCallback.onLocationAvailability. The stand-in
 * never reports availability, so it carries nothing.
 */
public final class LocationAvailability {

    private LocationAvailability() {
    }
}
