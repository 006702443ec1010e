/*
 * Cursor loader for the exhibitor list. The filter settings are fixed when it is built, and each
 * buildCursor call, run by AbstractCursorLoader, queries the exhibitors accessor with them.
 */
package com.ixnelio.android.db.loaders;

import android.content.Context;
import android.database.Cursor;

import com.commonsware.cwac.loaderex.acl.AbstractCursorLoader;
import com.ixnelio.android.db.access.GenieConnectDatabase;

/**
 * Cursor loader for the exhibitor list.
 */
public class ExhibitorLoader extends AbstractCursorLoader {

    private final GenieConnectDatabase mDb;
    private final String mFilterText;
    private final boolean mUseExpandedLocations;
    private final boolean mIsFeatured;
    private final boolean mIsFavourite;
    private final boolean mHideIfNoLocation;

    public ExhibitorLoader(final Context context, final GenieConnectDatabase db, final String filterText,
                           final boolean useExpandedLocations, final boolean isFeatured, final boolean isFavourite,
                           final boolean hideIfNoLocation) {
        super(context);
        mDb = db;
        mFilterText = filterText;
        mUseExpandedLocations = useExpandedLocations;
        mIsFeatured = isFeatured;
        mIsFavourite = isFavourite;
        mHideIfNoLocation = hideIfNoLocation;
    }

    @Override
    protected Cursor buildCursor() {
        // The same call as the EXHIBITOR case of GenericFullEntityListLoader, except that the
        // third argument, the filter list there, is always null here. The other nulls and zeros
        // are the same in both calls.
        return mDb.getExhibitorsDb().getExhibitors(mUseExpandedLocations, mFilterText, null, null, mIsFeatured, null,
                null, 0, mIsFavourite, mHideIfNoLocation, 0);
    }
}
