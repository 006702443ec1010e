/*
 * Holds two databases, a primary and a secondary, and an integer pointer that picks which one
 * getDB() and getConfig() serve. The pointer is restored from default shared preferences at
 * construction and written back by setActiveDataInstance. Each instance's AppConfig is parsed
 * lazily from its locally stored JSON and cached in the shared ConfigManager. A forced reload
 * replaces the cached copy and sends a local badge-refresh broadcast. A MapItemStore reference is
 * also kept here and dropped when temporary data is cleared. Every instance method is synchronized
 * on the Datastore, so pointer switches and config loads through it do not interleave.
 */
package com.ixnelio.android.db.datastore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.net.providers.DeltaUtils;
import com.ixnelio.android.net.updaters.FeedbackFormUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class Datastore {
    public static final int DATA_INSTANCE_PRIMARY = 0;
    public static final int DATA_INSTANCE_SECONDARY = 1;
    public static final String PREF_ACTIVE_INSTANCE_KEY = "active_data_instance";

    private final GenieConnectDatabase mDbPrimary;
    private final GenieConnectDatabase mDbSecondary;

    /**
     * Shared singleton that caches the parsed primary and secondary configs; a null entry means
     * the config has not been loaded yet or the last parse failed.
     */
    private volatile ConfigManager mConfigManager;

    private volatile MapItemStore mMapItemStore;
    /**
     * getDB and getConfig accept only DATA_INSTANCE_PRIMARY (0) and DATA_INSTANCE_SECONDARY (1);
     * any other value makes them throw IllegalStateException.
     */
    private volatile int mCurrentInstance = DATA_INSTANCE_PRIMARY;

    protected Datastore() {
        mDbPrimary = null;
        mDbSecondary = null;
        // Always throws, so a Datastore can only be built through the Context constructor.
        throw new UnsupportedOperationException();
    }

    protected Datastore(final Context ctx) {
        Log.info("^ DATA: new Datastore");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        this.mConfigManager = ConfigManagerSingleton.getInstance();

        this.mDbPrimary = new GenieConnectDatabase(ctx, "allerio.db");
        this.mDbSecondary = new GenieConnectDatabase(ctx, "allerio_secondary.db");

        // Restores the last persisted choice and defaults to primary when none is stored. The
        // stored value is not range-checked here, so a value other than 0 or 1 surfaces later as
        // IllegalStateException from getDB or getConfig.
        this.setCurrentInstancePointer(prefs.getInt(Datastore.PREF_ACTIVE_INSTANCE_KEY, DATA_INSTANCE_PRIMARY));
    }

    /**
     * The active config's namespace picks which delta and feedback directories are cleared.
     * getConfig() returns null when the stored JSON fails to parse; then only the map item store
     * is cleared.
     */
    public synchronized void clearTemporaryData(final Context ctx) {
        Log.info("^ APP: Deleting application cache");
        final AppConfig config = this.getConfig(ctx);
        // The map item store is dropped even when the config cannot be parsed.
        setMapItemStore(null);
        if (config != null) {
            DeltaUtils.clearDeltasDirectory(ctx, config.getNamespace());
            FeedbackFormUpdater.clearDirectory(ctx, config.getNamespace());
        }
        // Requests a collection once the cached map items are released; the runtime may ignore the
        // request.
        System.gc();
    }

    public synchronized int getActiveDataInstance() {
        return mCurrentInstance;
    }

    public synchronized AppConfig getConfig(final Context context) {
        return getConfig(context, false);
    }

    public synchronized AppConfig getConfig(final Context context, final boolean reload) {
        // Dispatches on the active pointer. For example, with the pointer at 1 and reload false,
        // the cached secondary config is returned, or loaded first if it is still null.
        final int thisInstance = getActiveDataInstance();
        final AppConfig rval;

        switch (thisInstance) {
            case DATA_INSTANCE_PRIMARY:
                rval = getPrimaryConfig(context, reload);
                break;
            case DATA_INSTANCE_SECONDARY:
                rval = getSecondaryConfig(context, reload);
                break;
            default:
                throw new IllegalStateException("Datastore getConfig() requested instance " + thisInstance);
        }

        return rval;
    }

    public synchronized GenieConnectDatabase getDB() {
        return getDB(getActiveDataInstance());
    }

    public synchronized GenieConnectDatabase getDB(final int dataInstance) {
        final GenieConnectDatabase rval;
        switch (dataInstance) {
            case DATA_INSTANCE_PRIMARY:
                rval = mDbPrimary;
                break;
            case DATA_INSTANCE_SECONDARY:
                rval = mDbSecondary;
                break;
            default:
                throw new IllegalStateException("Datastore getDB() requested instance " + dataInstance);
        }

        return rval;
    }

    public synchronized MapItemStore getMapItemStore() {
        return mMapItemStore;
    }

    public synchronized AppConfig getPrimaryConfig(final Context context, final boolean reload) {
        AppConfig rval;

        // A forced reload replaces the cache even when parsing fails, which leaves null. The badge
        // refresh is broadcast in either case.
        if (reload) {
            // Config requested was 'force reload'. Re-grab the config.
            mConfigManager.setConfigPrimary(loadConfig(context, DATA_INSTANCE_PRIMARY));
            updateBadgeCount(context);
            rval = mConfigManager.getConfigPrimary();

        } else {
            // Has a config been loaded?
            if (mConfigManager.getConfigPrimary() == null) {
                // No, grab it
                mConfigManager.setConfigPrimary(loadConfig(context, DATA_INSTANCE_PRIMARY));
            }

            // A failed parse leaves the cache null, so the next non-forced call parses again
            // instead of reusing the failure.
            rval = mConfigManager.getConfigPrimary();
        }

        return rval;
    }

    /**
     * Mirrors getPrimaryConfig, but uses the secondary slot of the ConfigManager and
     * DATA_INSTANCE_SECONDARY.
     */
    public synchronized AppConfig getSecondaryConfig(final Context context, final boolean reload) {
        AppConfig rval;

        if (reload) {
            // Config requested was 'force reload'. Re-grab the config.
            mConfigManager.setConfigSecondary(loadConfig(context, DATA_INSTANCE_SECONDARY));
            updateBadgeCount(context);
            rval = mConfigManager.getConfigSecondary();

        } else {
            // Has a config been loaded?
            if (mConfigManager.getConfigSecondary() == null) {
                // No, grab it
                mConfigManager.setConfigSecondary(loadConfig(context, DATA_INSTANCE_SECONDARY));
            }

            rval = mConfigManager.getConfigSecondary();
        }

        return rval;
    }

    public synchronized boolean isMultiEventActive() {
        Log.debug("^ DATA: " + "isMultieventActive: " + (mConfigManager.getConfigSecondary() != null));
        // Only checks the cache and never loads. It reads false until a secondary config has been
        // parsed successfully, and false again after a term event switches back to primary.
        return (mConfigManager.getConfigSecondary() != null);
    }

    /**
     * Parses the locally stored config JSON of the given data instance into an
     * AppConfig Object. Returns null if the JSON cannot be parsed.
     */
    private synchronized AppConfig loadConfig(final Context context, final int instance) {
        // Logs the requested instance next to the active one, since the two can differ when
        // getPrimaryConfig or getSecondaryConfig is called directly.
        Log.info("^ CONFIG: loadConfig() " + instance + " / " + getActiveDataInstance());

        AppConfig ret = null;

        String appJson = AppConfig.getLocalConfigJSON(context, instance);

        try {
            ret = new AppConfig(new JSONObject(appJson));
            final long namespace = ret.getNamespace();
            Log.info("^ loadConfig loaded namespace: " + Long.toString(namespace));
        }
        catch (JSONException e) {
            Log.err("^ CONFIG: getConfig() FATAL CONFIG ERROR");
            e.printStackTrace();
            // Parse errors are logged and turned into null, which callers such as
            // clearTemporaryData treat as no config.
            ret = null;
        }

        return ret;
    }

    public synchronized void setActiveDataInstance(final Context ctx, final int instanceId, final boolean termEvent) {
        Log.info("^ DATA: setActiveInstance: " + instanceId);
        // The in-memory pointer changes before the preferences write, and instanceId is stored
        // without a range check.
        this.setCurrentInstancePointer(instanceId);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        final SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(PREF_ACTIVE_INSTANCE_KEY, instanceId);

        // Switching instance clears any pending data-update flag; putString with null removes the
        // version key.
        editor.putBoolean("data_update_available", false);
        editor.putString("data_update_version", null);

        // apply() writes asynchronously. The new pointer is already live in memory, and the
        // constructor reads the stored value on the next start.
        editor.apply();

        // Ending an event while returning to primary drops the cached secondary config, which
        // makes isMultiEventActive return false.
        if (termEvent && instanceId == DATA_INSTANCE_PRIMARY) {
            this.mConfigManager.setConfigSecondary(null);
        }
    }

    private synchronized void setCurrentInstancePointer(final int instance) {
        this.mCurrentInstance = instance;
    }

    public synchronized void setMapItemStore(MapItemStore mapItemStore) {
        this.mMapItemStore = mapItemStore;
    }

    // Asks local listeners to refresh their badge counts
    private static void updateBadgeCount(Context ctx) {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it.
        Intent intent = new Intent("com.allerio.android.REFRESH_BADGES");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }
}
