/*
 * Stand-in for Google Play services' location API (com.google.android.gms.location), which hands
 * on to Android's LocationManager. Only the members this app calls are here.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers fixes of LocationManager's GPS provider to LocationCallbacks. Each callback is
 * registered as one LocationListener; this client remembers which, so the same client removes it.
 */
public class FusedLocationProviderClient {

    private final LocationManager locationManager;

    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers the callback on the GPS provider, with the request's interval as the minimum time
     * between fixes and no minimum distance. A null looper means the calling thread's looper. A
     * callback registered before is first removed, so its new request replaces the old one. The
     * task fails, and nothing is registered, when the app lacks the location permission.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeListener(callback);

        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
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
        };

        long interval = request != null ? request.getInterval() : 0L;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, listener, looper);
        } catch (SecurityException e) {
            return Task.forFailure();
        }
        listeners.put(callback, listener);
        return Task.forResult(null);
    }

    /** Unregisters the callback's listener; a callback never registered is ignored. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListener(callback);
        return Task.forResult(null);
    }

    private void removeListener(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
