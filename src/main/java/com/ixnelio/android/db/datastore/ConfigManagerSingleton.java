package com.ixnelio.android.db.datastore;

/**
 * The one ConfigManager of the process, created on first use.
 */
public final class ConfigManagerSingleton {

    private static ConfigManager sInstance;

    private ConfigManagerSingleton() {
    }

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }
}
