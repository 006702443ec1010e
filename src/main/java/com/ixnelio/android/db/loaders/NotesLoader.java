/*
 * Cursor loader for the user's notes. The filter values are fixed in the constructor and passed to
 * the notes accessor on every load.
 */
package com.ixnelio.android.db.loaders;

import android.content.Context;
import android.database.Cursor;

import com.commonsware.cwac.loaderex.acl.AbstractCursorLoader;
import com.ixnelio.android.db.access.GenieConnectDatabase;

/**
 * Cursor loader for the user's notes, optionally only those on one entity type / entity.
 */
public class NotesLoader extends AbstractCursorLoader {

    private final GenieConnectDatabase mDb;
    private final String mEntityKind;
    private final Long mEntityId;

    public NotesLoader(final Context context, final GenieConnectDatabase db, final String entityKind,
                       final Long entityId) {
        super(context);
        mDb = db;
        mEntityKind = entityKind;
        mEntityId = entityId;
    }

    @Override
    protected Cursor buildCursor() {
        // The kind and id are passed on unchanged, null included, and the first argument is always
        // -1.
        return mDb.getNotes().getNotes(-1, mEntityKind, mEntityId);
    }
}
