/*
 * Stand-in for Google Play services' location API (com.google.android.gms.tasks), which hands on to
 * Android's LocationManager. Only the members this app calls are here.
 */
package com.google.android.gms.tasks;

/**
 * The outcome of a call to the location client. The stand-in's calls finish before they return,
 * so a Task is already complete: it either succeeded with a result or failed. The app reads
 * neither.
 */
public class Task<TResult> {

    private Task() {
    }

    /** A task that succeeded with the given result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>();
    }

    /** A task that failed. */
    public static <TResult> Task<TResult> forFailure() {
        return new Task<>();
    }
}
