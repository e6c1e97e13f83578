/*
 * Shows a Snackbar on a view, with a short or long duration, from either a plain string or a
 * string resource id; each method does nothing when the view is null.
 */
package net.zalbeto.android.santa.view.helpers;

import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {

    public static void showShort(View view, String message){
        if (view != null){
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public static void showLong(View view, String message){
        if (view != null){
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The int overloads pass a string resource id, which Snackbar.make resolves through the view's
     * context.
     */
    public static void showShort(View view, @StringRes int message){
        if (view != null){
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public static void showLong(View view, @StringRes int message){
        if (view != null){
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }
}
