/*
 * Stand-in for Google Play services' location API (com.google.android.gms.location), which hands
 * on to Android's LocationManager. Only the members this app calls are here.
 */
package com.google.android.gms.location;

/**
 * Receives the fixes requested through FusedLocationProviderClient.requestLocationUpdates. Both
 * methods do nothing unless overridden.
 */
public abstract class LocationCallback {

    /**
     * Called with each fix of the GPS provider. The parameter carries no nullness annotation, so
     * Kotlin may override it with a nullable LocationResult.
     */
    public void onLocationResult(LocationResult result) {
    }

    /** Never called by the stand-in; present so the app can override it. */
    public void onLocationAvailability(LocationAvailability availability) {
    }
}
