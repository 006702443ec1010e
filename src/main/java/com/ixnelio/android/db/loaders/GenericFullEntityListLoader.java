/*
 * Builds the full list of one entity type. The settings bundle is read on every buildCursor call
 * and mapped to the matching accessor query for that type.
 */
package com.ixnelio.android.db.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.commonsware.cwac.loaderex.acl.AbstractCursorLoader;
import com.ixnelio.android.db.access.DbQrCodes;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.allerio.android.utils.Log;

import java.util.ArrayList;

/**
 * Cursor loader for the full list of one entity type, filtered by the query settings of the
 * bundle (favourites, featured, location, tag filter).
 */
public class GenericFullEntityListLoader extends AbstractCursorLoader {

    private final GenieConnectDatabase mDb;
    private final GenieEntity mEntity;
    private final Bundle mSettings;

    public GenericFullEntityListLoader(final Context context, final GenieConnectDatabase db, final GenieEntity entity,
                                       final Bundle settings) {
        super(context);
        mDb = db;
        mEntity = entity;
        // The bundle is kept by reference, so changes made to it before a reload take effect on
        // the next load. A null bundle becomes an empty one, where each flag reads false and each
        // string or list reads null.
        mSettings = settings != null ? settings : new Bundle();
    }

    @Override
    protected Cursor buildCursor() {
        final boolean isFavourite = mSettings.getBoolean("query_setting_isfavourite");
        final String filterText = mSettings.getString("query_setting_filter_text");
        final ArrayList<String> filterList = mSettings.getStringArrayList("query_setting_filter_list");
        // Each type gets only some of the settings. Only EXHIBITOR uses the expanded-locations,
        // featured and hide-if-no-location flags. VISITOR uses the filter text but not the list.
        // POI, PRODUCT and SPEAKER use the list but not the text. DOWNLOADABLE uses only the
        // favourite flag.
        switch (mEntity) {
            case EXHIBITOR:
                return mDb.getExhibitorsDb().getExhibitors(mSettings.getBoolean("query_setting_use_expanded_locations"),
                        filterText, filterList, null, mSettings.getBoolean("query_setting_isfeatured"), null, null, 0,
                        isFavourite, mSettings.getBoolean("query_setting_hide_if_no_location"), 0);
            case POI:
                return mDb.getPoisDb().getPois(filterList, isFavourite);
            case PRODUCT:
                return mDb.getProductsDb().getProducts(filterList, isFavourite);
            case SPEAKER:
                return mDb.getSpeakersDb().getSpeakers(filterList, isFavourite);
            case VISITOR:
                return mDb.getVisitorsDb().getVisitors(0, filterText, isFavourite, 0);
            case DOWNLOADABLE:
                return mDb.getDownloadablesDb().getDownloadables(isFavourite);
            case QRCODE_CUSTOM:
                // QR codes ignore all the settings and are limited to the namespace of the active
                // event config.
                return DbQrCodes.getMyQRCodes(mDb.getReadableDatabase(), getContext(),
                        DataStoreSingleton.getInstance(getContext()).getConfig(getContext()).getNamespace());
            // Any other type gets a warning and a null cursor.
            default:
                Log.warn("^ LOADER: no list for " + mEntity);
                return null;
        }
    }
}
