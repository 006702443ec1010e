package com.allerio.android.utils.help;

import android.content.Context;

import com.ixnelio.android.db.datastore.DataStoreSingleton;

/**
 * Preference keys that differ per data instance (primary or secondary event data).
 */
public class MultiEventHelper {
    private static final String CURRENT_VERSION_KEY_PREFIX = "current_data_version_";

    /**
     * Default-SharedPreferences key holding the data version of the active data instance, e.g.
     * "current_data_version_0".
     */
    public static String getCurrentVersionPrefsKey(final Context context) {
        return CURRENT_VERSION_KEY_PREFIX + DataStoreSingleton.getInstance(context).getActiveDataInstance();
    }
}
