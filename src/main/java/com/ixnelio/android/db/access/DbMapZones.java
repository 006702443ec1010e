package com.ixnelio.android.db.access;

import android.content.Context;

import com.ixnelio.common.db.entityfactory.GenieEntity;

/**
 * Map zones: the same shape as map facilities, in their own table.
 */
public final class DbMapZones extends DbMapFacilities {

    public DbMapZones(final Context context, final GenieConnectDatabase db) {
        super(context, db, "mapzones");
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.MAPZONE;
    }
}
