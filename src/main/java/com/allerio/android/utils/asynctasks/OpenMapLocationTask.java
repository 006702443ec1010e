package com.allerio.android.utils.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.allerio.android.activities.mapping.FloorPlanActivity;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

/**
 * Finds the map that holds a location (the locations table, then hotspots by name or identifier)
 * and opens the floor-plan screen on it. The extras are "map_id" (long, -1 when no map was found,
 * so the screen shows its default map) and "location" (the location the map was found for).
 */
public class OpenMapLocationTask extends AsyncTask<Void, Void, Long> {
    public static final String EXTRA_MAP_ID = "map_id";
    public static final String EXTRA_LOCATION = "location";

    private final Activity mActivity;
    private final String mLocation;
    /** The location handed on: mLocation, or its first part when only that is on a map. */
    private String mMapLocation;

    public OpenMapLocationTask(final Activity activity, final String location) {
        mActivity = activity;
        mLocation = (location == null) ? null : location.trim();
        mMapLocation = mLocation;
    }

    @Override
    protected Long doInBackground(final Void... params) {
        if (mLocation == null || mLocation.length() == 0) {
            return Long.valueOf(-1);
        }
        final SQLiteDatabase db = DataStoreSingleton.getInstance(mActivity).getDB().getReadableDatabase();
        long mapId = findMap(db, mLocation);
        // A row can list several locations separated by commas; the first one is used then.
        if (mapId < 0 && mLocation.contains(",")) {
            mMapLocation = mLocation.substring(0, mLocation.indexOf(',')).trim();
            mapId = findMap(db, mMapLocation);
        }
        return Long.valueOf(mapId);
    }

    private static long findMap(final SQLiteDatabase db, final String location) {
        long mapId = queryLong(db, "SELECT mapPosition_map FROM locations WHERE name = ? AND mapPosition_map IS NOT NULL",
                new String[] { location });
        if (mapId < 0) {
            mapId = queryLong(db, "SELECT mapPosition_map FROM hotspots WHERE (name = ? OR identifier = ?) AND mapPosition_map IS NOT NULL",
                    new String[] { location, location });
        }
        return mapId;
    }

    private static long queryLong(final SQLiteDatabase db, final String sql, final String[] args) {
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (final RuntimeException e) {
            Log.warn("^ MAP: location lookup failed: " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    @Override
    protected void onPostExecute(final Long mapId) {
        if (mActivity.isFinishing()) {
            return;
        }
        Log.debug("^ MAP: opening " + mMapLocation + " on map " + mapId);
        final Intent intent = new Intent(mActivity, FloorPlanActivity.class);
        intent.putExtra(EXTRA_MAP_ID, mapId.longValue());
        intent.putExtra(EXTRA_LOCATION, mMapLocation);
        mActivity.startActivity(intent);
    }
}
