package net.zalbeto.android.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a message in a dialog with a single OK button: AlertHelper.with(context).show(message).
 */
public class AlertHelper {

    private final Context context;

    private AlertHelper(Context context) {
        this.context = context;
    }

    /**
     * The context must have an AppCompat theme. A null context makes show do nothing, so a
     * detached fragment's getContext() can be passed as it is.
     */
    public static AlertHelper with(Context context) {
        return new AlertHelper(context);
    }

    /**
     * A null message shows an empty dialog.
     */
    public void show(String message) {
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
