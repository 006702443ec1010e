// Small replacement for the cwac-loaderex library (com.commonsware.cwac.loaderex.acl), with only the members this app calls.
package com.commonsware.cwac.loaderex.acl;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A support-library loader whose subclasses only build the cursor. The cursor returned by
 * buildCursor() is delivered as it is; the loader closes the cursors it replaces or drops.
 */
public abstract class AbstractCursorLoader extends AsyncTaskLoader<Cursor> {
    private Cursor mLastCursor;

    public AbstractCursorLoader(final Context context) {
        super(context);
    }

    protected abstract Cursor buildCursor();

    @Override
    public Cursor loadInBackground() {
        final Cursor cursor = buildCursor();
        if (cursor != null) {
            // Fill the cursor window off the UI thread.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void deliverResult(final Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        final Cursor oldCursor = mLastCursor;
        mLastCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLastCursor != null) {
            deliverResult(mLastCursor);
        }
        if (takeContentChanged() || mLastCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mLastCursor != null && !mLastCursor.isClosed()) {
            mLastCursor.close();
        }
        mLastCursor = null;
    }
}
