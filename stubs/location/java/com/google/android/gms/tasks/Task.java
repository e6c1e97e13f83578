/*
 * Stand-in for Google Play services' location API (com.google.android.gms.tasks), which hands on to
 * Android's LocationManager. Only the members this app calls are here.
 */
package com.google.android.gms.tasks;

/**
 * The outcome of a call to the location client. The stand-in's calls finish before they return,
 * so a Task is already complete: it either succeeded with a result or failed.
 */
public class Task<TResult> {

    private final boolean successful;

    private final TResult result;

    private Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    /** A task that succeeded with the given result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(true, result);
    }

    /** A task that failed; its success listeners are never called. */
    public static <TResult> Task<TResult> forFailure() {
        return new Task<>(false, null);
    }

    /**
     * Calls the listener at once, on the calling thread, when the task succeeded; does nothing
     * when it failed.
     */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (successful) {
            listener.onSuccess(result);
        }
        return this;
    }
}
