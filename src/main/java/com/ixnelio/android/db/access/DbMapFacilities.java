/*
 * Looks up map facilities either by exact location or by text in the name or location, giving one
 * row per facility. The table name is kept in mTable, so a subclass can pass another table with
 * the same columns through the protected constructor and reuse both queries.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import com.ixnelio.android.db.access.interfaces.DataAccessLocation;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Map facilities, placed at one location each.
 */
public class DbMapFacilities extends BaseDb implements DataAccessLocation {

    private final String mTable;

    public DbMapFacilities(final Context context, final GenieConnectDatabase db) {
        this(context, db, "mapfacilities");
    }

    protected DbMapFacilities(final Context context, final GenieConnectDatabase db, final String table) {
        super(context, db);
        mTable = table;
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.MAPFACILITY;
    }

    private String[] columns() {
        // location is exposed under two names, so code that reads "locations", as it does on
        // exhibitor cursors, also works here.
        return new String[]{"a.id AS _id", "a.id AS id", "a.name AS name", "a.fullDescription AS fullDescription",
                "a.logoUrl AS logoUrl", "a.location AS location", "a.location AS locations"};
    }

    @Override
    public EasyCursor getByLocation(final String locationName) {
        return query(mTable + " a", columns(), "a.location=?", new String[]{locationName}, "a.name" + getStringCollation());
    }

    @Override
    public EasyCursor searchForLocation(final String searchText, final int limit) {
        // One pattern is bound twice. Rows without a location are dropped even when the name
        // matched.
        final List<String> args = new ArrayList<String>();
        args.add("%" + searchText + "%");
        args.add("%" + searchText + "%");
        return query(mTable + " a", columns(), "(a.name LIKE ? OR a.location LIKE ?) AND a.location IS NOT NULL",
                args, "a.name" + getStringCollation(), limit);
    }
}
