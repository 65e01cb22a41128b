/*
 * Stores the js cache version string in LocalPreferences, overwriting any earlier value.
 */
package com.taltevo.android.manager;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;

public class SharedPreferenceManager {

    public static final String KEY_JS_CACHE_VERSION = "js_cache_version";

    public static void saveJsCacheVersion(Context context, String version) {
        LocalPreferences.saveString(context, KEY_JS_CACHE_VERSION, version);
    }
}
