/*
 * Static helpers that enable or disable a button and close the soft keyboard. Each acts at once on
 * the view it is given and keeps no state.
 */
package net.zalbeto.android.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

public class ViewHelper {

    public static void disableButton(Button button) {
        button.setEnabled(false);
    }

    public static void enableButton(Button button) {
        button.setEnabled(true);
    }

    /**
     * Closes the soft keyboard shown for the window of the given view.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then the keyboard is left as it is.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
