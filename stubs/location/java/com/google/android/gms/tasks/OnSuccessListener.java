/*
 * Stand-in for Google Play services' location API (com.google.android.gms.tasks), which hands on to
 * Android's LocationManager. Only the members this app calls are here.
 */
package com.google.android.gms.tasks;

/**
 * Receives the result of a Task that succeeded.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
