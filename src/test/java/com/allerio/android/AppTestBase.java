package com.allerio.android;

import android.content.Context;
import android.database.Cursor;

import com.ixnelio.android.db.datastore.DataStoreSingleton;

import java.lang.reflect.Field;

import org.junit.After;

/**
 * Robolectric gives each test a new application but keeps the app's static singletons: they are
 * dropped after each test, so that no test sees another's database or configuration.
 */
public abstract class AppTestBase {

    private static final String[] SINGLETONS = {
            "com.ixnelio.android.db.datastore.DataStoreSingleton",
            "com.ixnelio.android.db.datastore.ConfigManagerSingleton",
            "com.ixnelio.android.db.datastore.acl.Acl",
            "com.ixnelio.android.net.ReachabilityManager",
    };

    @After
    public void dropSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field f = Class.forName(name).getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected static int countRows(Context ctx, String table) {
        Cursor c = DataStoreSingleton.getInstance(ctx).getDB().getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
