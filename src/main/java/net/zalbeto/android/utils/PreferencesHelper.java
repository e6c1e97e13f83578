package net.zalbeto.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session token on the device.
 */
public class PreferencesHelper {

    /**
     * The file name is this class's full name; renaming or moving the class loses the saved token.
     */
    private static final String PREFS_NAME = PreferencesHelper.class.getName();

    private static final String PREFS_KEY_TOKEN = "token";

    private final SharedPreferences sharedPreferences;

    public PreferencesHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when no token is saved.
     */
    public String getToken() {
        return sharedPreferences.getString(PREFS_KEY_TOKEN, null);
    }

    /**
     * A null token removes the saved one. apply writes in the background, but a later getToken in
     * this process already sees the change.
     */
    public void saveToken(String token) {
        sharedPreferences.edit().putString(PREFS_KEY_TOKEN, token).apply();
    }
}
