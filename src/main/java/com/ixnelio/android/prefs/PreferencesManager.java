package com.ixnelio.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences that do not belong to one event, kept in their own preferences file.
 */
public class PreferencesManager {

    private static final String GLOBAL_PREFS_NAME = "global_prefs";
    private static final String KEY_CURRENT_SERVER_SET = "current_server_set";
    /** Base URL of the event server, overriding the built-in default. */
    public static final String KEY_SERVER_URL = "server_url";

    private final SharedPreferences mPrefs;

    private PreferencesManager(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static PreferencesManager getGlobalPreferences(Context context) {
        return new PreferencesManager(context.getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_PRIVATE));
    }

    /**
     * The server set the stored data came from.
     */
    public int getCurrentServerSet(int defaultValue) {
        return mPrefs.getInt(KEY_CURRENT_SERVER_SET, defaultValue);
    }

    /**
     * The stored server base URL, or defaultValue when none was stored.
     */
    public String getServerUrl(String defaultValue) {
        return mPrefs.getString(KEY_SERVER_URL, defaultValue);
    }
}
