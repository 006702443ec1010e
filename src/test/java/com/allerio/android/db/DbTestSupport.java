/*
 * Helpers for the data tests that resolve the application, the active instance's database and its
 * namespace through DataStoreSingleton on each call. They write records through the entity factory
 * and read query results as lists of strings. Each helper reads the active instance at call time,
 * so after an instance switch they point at the other database.
 */
package com.allerio.android.db;


import android.app.Application;
import android.database.Cursor;

import com.allerio.android.container.GenericEntityWrapper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.platform.json.GenieJsonObject;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the data layer tests. */
public final class DbTestSupport {

    private DbTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Uses the active instance, so after setActiveDataInstance this is a different database.
     */
    static GenieConnectDatabase db() {
        return DataStoreSingleton.getInstance(app()).getDB();
    }

    static long namespace() {
        return DataStoreSingleton.getInstance(app()).getConfig(app()).getNamespace();
    }

    /** Writes one record the way the sync does: entity factory, then doSQLiteUpdates. */
    public static void persist(GenieEntity type, String json) throws Exception {
        // A null second argument to doSQLiteUpdates is passed as the sync passes it; JSON may use
        // the lenient unquoted style that JSONObject accepts.
        EGEntityFactory.createInstance(type, GenieJsonObject.fromRaw(new JSONObject(json)))
                .doSQLiteUpdates(db().getDatabaseWrapper(), null);
    }

    /** Column 0 of every row, as text. */
    static List<String> column(Cursor c) {
        List<String> out = new ArrayList<String>();
        // moveToFirst returns false on an empty cursor, so no rows gives an empty list.
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
            out.add(c.getString(0));
        }
        // Closes the cursor it was given, so callers must not use it afterwards.
        c.close();
        return out;
    }

    static List<String> query(String sql, String... args) {
        // Runs on the active database with args bound to the ? placeholders.
        return column(db().getReadableDatabase().rawQuery(sql, args));
    }

    static List<String> names(List<GenericEntityWrapper> rows) {
        List<String> out = new ArrayList<String>();
        for (GenericEntityWrapper w : rows) {
            out.add(w.getName());
        }
        return out;
    }
}
