package com.ixnelio.android.db.datastore;

import android.content.Context;

import com.allerio.android.AlleRioApplication;

/**
 * The process wide Datastore. Once created it can be fetched with a null context.
 */
public class DataStoreSingleton extends Datastore {

    private static DataStoreSingleton sInstance;

    private DataStoreSingleton(final Context ctx) {
        super(ctx);
    }

    public static synchronized DataStoreSingleton getInstance(final Context ctx) {
        if (sInstance == null) {
            final Context appContext = (ctx != null) ? ctx.getApplicationContext() : AlleRioApplication.getAppContext();
            sInstance = new DataStoreSingleton(appContext != null ? appContext : ctx);
        }
        return sInstance;
    }
}
