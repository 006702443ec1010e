/*
 * Lists the maps of one type, each with its image URL, colour and sequence number.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import com.ixnelio.common.db.entityfactory.GenieEntity;

import uk.co.alt236.easycursor.EasyCursor;

public final class DbMaps extends BaseDb {

    public DbMaps(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.MAP;
    }

    /**
     * The maps of one type (Map.MAP_TYPE_*), in their sequence order.
     */
    public EasyCursor getMaps(final int type) {
        // The int type is bound as a string argument. Maps with equal seqNo are sorted by name.
        return query("maps a", new String[]{"a.id AS _id", "a.id AS id", "a.name AS name", "a.imageUrl AS imageUrl",
                        "a.type AS type", "a.colour AS colour", "a.emspId AS emspId", "a.seqNo AS seqNo"},
                "a.type=?", new String[]{String.valueOf(type)}, "a.seqNo, a.name");
    }
}
