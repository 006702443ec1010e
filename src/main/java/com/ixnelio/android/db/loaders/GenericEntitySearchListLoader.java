/*
 * Runs a text search over one entity type. The constructor reads the search text and an optional
 * JSON tag tree from the bundle once. buildCursor takes the entity's accessor from the database
 * and searches only when that accessor implements DataAccessSearch, passing the parsed tag tree
 * when there is one.
 */
package com.ixnelio.android.db.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.commonsware.cwac.loaderex.acl.AbstractCursorLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnelio.android.db.access.BaseDb;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.access.interfaces.DataAccessSearch;
import com.ixnelio.android.net.container.gson.entities.TagV2GsonModel;
import com.ixnelio.android.net.container.gson.objects.TreeNodeGsonModel;
import com.ixnelio.common.db.entityfactory.GenieEntity;

/**
 * Cursor loader for the search results of one entity type: the text in "EXTRA_SEARCH_TEXT" and
 * optionally a tag tree (JSON) in "EXTRA_SEARCH_TAG_TREE".
 */
public class GenericEntitySearchListLoader extends AbstractCursorLoader {

    private final GenieConnectDatabase mDb;
    private final GenieEntity mEntity;
    private final String mSearchText;
    private final String mTagTree;

    public GenericEntitySearchListLoader(final Context context, final GenieConnectDatabase db, final GenieEntity entity,
                                         final Bundle args) {
        super(context);
        mDb = db;
        mEntity = entity;
        // A null bundle leaves both text and tree null, so buildCursor then returns null.
        mSearchText = args == null ? null : args.getString("EXTRA_SEARCH_TEXT");
        mTagTree = args == null ? null : args.getString("EXTRA_SEARCH_TAG_TREE");
    }

    @Override
    protected Cursor buildCursor() {
        final BaseDb accessor = mDb.getAccessor(mEntity);
        // A null cursor means there is nothing to search: the accessor cannot search, or no text
        // was given. An empty text string still runs a search.
        if (!(accessor instanceof DataAccessSearch) || mSearchText == null) {
            return null;
        }
        final DataAccessSearch search = (DataAccessSearch) accessor;
        // An empty tree string counts as no tree, so the text-only search runs.
        if (mTagTree != null && mTagTree.length() > 0) {
            // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds a
            // TreeNodeGsonModel of TagV2GsonModel. A malformed tree makes fromJson throw, and
            // nothing here catches it.
            final TreeNodeGsonModel<TagV2GsonModel> tags = new Gson().fromJson(mTagTree,
                    new TypeToken<TreeNodeGsonModel<TagV2GsonModel>>() { }.getType());
            return search.search(mSearchText, tags);
        }
        return search.search(mSearchText);
    }
}
