/*
 * Runs a location search for one term over each given entity type in the background and returns a
 * map from entity type to wrapped result rows. Each type's cursor comes from searchForLocation
 * with the same limit. It is converted to a list and closed before the next type is searched. When
 * StringUtils.has rejects the term, the map comes back empty without any query.
 */
package com.ixnelio.android.db.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.alt236.easycursor.EasyCursor;

public class LocationPickerLoader extends AsyncTaskLoader<Map<GenieEntity, List<GenericEntityWrapper>>> {

    private final GenieConnectDatabase mDb;
    private final GenieEntity[] mEntities;
    private final String mSearchTerm;
    private final int mLimit;

    public LocationPickerLoader(final Context context, GenieConnectDatabase db, GenieEntity[] entities, String searchTerm, final int limit) {
        super(context);

        mDb = db;
        mEntities = entities;
        mSearchTerm = searchTerm;
        mLimit = limit;
    }

    @Override
    public Map<GenieEntity, List<GenericEntityWrapper>> loadInBackground() {
        Log.debug("^ LOCATIONPICKERLOADER: loading.... Term='" + mSearchTerm + "', limit=" + mLimit);

        final Map<GenieEntity, List<GenericEntityWrapper>> methodResult = new HashMap<GenieEntity, List<GenericEntityWrapper>>();

        if (StringUtils.has(mSearchTerm)) {
            // A duplicate entry in the array searches again, and its list overwrites the earlier
            // one in the map.
            for(GenieEntity entity : mEntities){
                final EasyCursor cursor = mDb.searchForLocation(entity, mSearchTerm, mLimit);
                // Conversion finishes before the close on the next line, since each wrapper is
                // built while the cursor sits on its row.
                methodResult.put(entity, convertToList(entity, cursor));
                DbHelper.close(cursor);
            }
        }

        return methodResult;
    }

    private List<GenericEntityWrapper>convertToList(GenieEntity entity, final EasyCursor cursor){
        final List<GenericEntityWrapper> methodResult = new ArrayList<GenericEntityWrapper>();
        // Starts at the cursor's current position without moving to the first row, and stops once
        // it is past the last row. A null cursor yields an empty list.
        if(cursor!=null){
            while(!cursor.isAfterLast()){
                methodResult.add(new GenericEntityWrapper(getContext(), entity, cursor));
                cursor.moveToNext();
            }
        }

        return methodResult;
    }

}
