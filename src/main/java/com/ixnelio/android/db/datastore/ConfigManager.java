package com.ixnelio.android.db.datastore;

import com.ixnelio.android.db.config.AppConfig;

/**
 * Holds the parsed configs of the two data instances. Null means not loaded (or not parsable);
 * a secondary config is present only while a child event is active.
 */
public class ConfigManager {

    private volatile AppConfig mConfigPrimary;
    private volatile AppConfig mConfigSecondary;

    public AppConfig getConfigPrimary() {
        return mConfigPrimary;
    }

    public AppConfig getConfigSecondary() {
        return mConfigSecondary;
    }

    public void setConfigPrimary(AppConfig config) {
        mConfigPrimary = config;
    }

    public void setConfigSecondary(AppConfig config) {
        mConfigSecondary = config;
    }
}
