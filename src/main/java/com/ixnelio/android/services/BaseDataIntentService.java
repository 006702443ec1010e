package com.ixnelio.android.services;

import android.app.IntentService;

import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.providers.NetworkDownloader;
import com.ixnelio.android.net.providers.NetworkPersister;
import com.ixnelio.android.net.providers.NetworkUtils;

/**
 * Base of the data services: one worker thread handling intents in turn, with the active event's
 * config and network providers at hand.
 */
public abstract class BaseDataIntentService extends IntentService {

    public BaseDataIntentService(String name) {
        super(name);
    }

    /**
     * The active event's config.
     */
    public AppConfig getConfig() {
        return DataStoreSingleton.getInstance(this).getConfig(this);
    }

    /**
     * A new downloader for the active event, with the visitor's auth.
     */
    public NetworkDownloader getDownloader() {
        return new NetworkDownloader(this);
    }

    /**
     * A new persister for the active event, with the visitor's auth.
     */
    public NetworkPersister getPersister() {
        return new NetworkPersister(this);
    }

    public boolean isConnected() {
        return NetworkUtils.isConnected(this);
    }
}
