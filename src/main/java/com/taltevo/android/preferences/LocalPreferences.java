/*
 * Wraps one private SharedPreferences file that every method reopens by name, so a value saved
 * through saveString is seen at once by getUid, getRestServer and the other readers.
 */
package com.taltevo.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevo.android.R;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class LocalPreferences {

    public static final String PREFERENCES_NAME = "local_preferences";
    public static final String KEY_UID = "uid";
    public static final String KEY_REST_SERVER = "rest_server";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in account's uid, 0 when no one is signed in.
     */
    public static long getUid(Context context) {
        return getPreferences(context).getLong(KEY_UID, 0);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes the file in the background, but the next read in this process already sees
        // the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The REST server's address, e.g. "http://localhost:8080".
     */
    public static String getRestServer(Context context) {
        // A saved rest_server value wins; otherwise the address from the app's resources is used,
        // which is how tests point the app at a local server.
        return getPreferences(context).getString(KEY_REST_SERVER, context.getString(R.string.rest_server));
    }
}
