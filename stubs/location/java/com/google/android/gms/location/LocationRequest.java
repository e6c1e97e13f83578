/*
 * Stand-in for Google Play services' location API (com.google.android.gms.location), which hands
 * on to Android's LocationManager. Only the members this app calls are here.
 */
package com.google.android.gms.location;

/**
 * How often fixes are wanted. Only the interval reaches LocationManager (as the GPS provider's
 * minimum time between updates); the fastest interval and the priority are kept but not used,
 * since the GPS provider is always the one asked.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    private long fastestInterval;

    private int priority;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long millis) {
        this.interval = millis;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public void setFastestInterval(long millis) {
        this.fastestInterval = millis;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
