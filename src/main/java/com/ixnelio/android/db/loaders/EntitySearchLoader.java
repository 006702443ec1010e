/*
 * Searches each given entity type for one term in the background and returns a map from entity
 * type to the matching rows, wrapped as GenericEntityWrapper objects. Each type gets its own
 * database search with the limit. Its cursor is turned into a list and closed before the next type
 * is searched. When StringUtils.has rejects the term, no query runs and the map comes back empty.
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

public class EntitySearchLoader extends AsyncTaskLoader<Map<GenieEntity, List<GenericEntityWrapper>>> {

    private final GenieConnectDatabase mDb;
    private final GenieEntity[] mEntities;
    private final String mSearchTerm;
    /**
     * Passed unchanged to every per-entity search rather than shared across them.
     */
    private final int mLimit;

    public EntitySearchLoader(Context context, GenieConnectDatabase db, GenieEntity[] entities, String searchTerm, int limit) {
        super(context);

        mDb = db;
        mEntities = entities;
        mSearchTerm = searchTerm;
        mLimit = limit;
    }

    @Override
    public Map<GenieEntity, List<GenericEntityWrapper>> loadInBackground() {
        Log.debug("^ ENTITYPICKERLOADER: loading.... Term='" + mSearchTerm + "', limit=" + mLimit);

        final Map<GenieEntity, List<GenericEntityWrapper>> methodResult = new HashMap<GenieEntity, List<GenericEntityWrapper>>();

        if (StringUtils.has(mSearchTerm)) {
            List<GenericEntityWrapper> entityList;
            // A duplicate entry in the array runs the search again, and the later list replaces
            // the earlier one in the map.
            for(GenieEntity entity : mEntities){
                EasyCursor cursor = mDb.search(entity, mSearchTerm, mLimit);
                entityList = convertToList(entity, cursor);

                Log.debug("^ ENTITYPICKERLOADER Loaded " + entityList.size() + " for " + entity.toString());

                methodResult.put(entity, entityList);
                // Closed only after convertToList has built every wrapper from it.
                DbHelper.close(cursor);
            }
        }

        return methodResult;
    }

    private List<GenericEntityWrapper>convertToList(GenieEntity entity, final EasyCursor cursor){
        final List<GenericEntityWrapper> methodResult = new ArrayList<GenericEntityWrapper>();
        // Reads from the cursor's current position with no move to the first row and adds one
        // wrapper per row until past the end. A null cursor gives an empty list.
        if(cursor!=null){
            while(!cursor.isAfterLast()){
                methodResult.add(new GenericEntityWrapper(getContext(), entity, cursor));
                cursor.moveToNext();
            }
        }

        return methodResult;
    }

}
