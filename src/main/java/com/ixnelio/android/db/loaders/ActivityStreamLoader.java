/*
 * Builds the cursor for an activity stream in the background. A filter id of -1 lists posts
 * according to a display mode, while any other id selects the single post with that id. All
 * queries go through the activity stream posts accessor of the supplied database.
 */
package com.ixnelio.android.db.loaders;

import android.content.Context;
import android.database.Cursor;

import com.commonsware.cwac.loaderex.acl.AbstractCursorLoader;
import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity;
import com.ixnelio.android.db.access.GenieConnectDatabase;

import uk.co.alt236.easycursor.EasyCursor;

public class ActivityStreamLoader extends AbstractCursorLoader {

    private final GenieConnectDatabase mDb;
    /**
     * Post id to load; -1 means no single post, so posts are listed by display mode instead.
     */
    private final long mFilter;
    private ActivitystreamActivity.DISPLAY_MODES mDisplayMode;
    private long mMyVisitorId;

    public ActivityStreamLoader(Context context, GenieConnectDatabase db, long postId, long myVisitorId, ActivitystreamActivity.DISPLAY_MODES displayMode) {
        super(context);
        mDb = db;
        mFilter = postId;
        mMyVisitorId = myVisitorId;
        mDisplayMode = displayMode;
    }

    public ActivityStreamLoader(Context context, GenieConnectDatabase db, long postId) {
        super(context);
        mDb = db;
        mFilter = postId;
        // No visitor id and ALL mode, so the MINE branch, which needs a visitor id, is never
        // reached from this constructor.
        mMyVisitorId = -1;
        mDisplayMode = ActivitystreamActivity.DISPLAY_MODES.ALL;
    }

    @Override
    protected Cursor buildCursor() {
        EasyCursor result;
        if (mFilter == -1) {
            // A null mode falls back to all posts, the same as ALL.
            if (mDisplayMode == null){
                result = mDb.getActivityStreamPosts().getAll();
            } else {
                switch (mDisplayMode) {
                    case ALL:
                        result = mDb.getActivityStreamPosts().getAll();
                        break;
                    case FAV:
                        result = mDb.getActivityStreamPosts().getFavs();
                        break;
                    case MINE:
                        result = mDb.getActivityStreamPosts().getMyPosts(mMyVisitorId);
                        break;
                    default:
                        // Any mode other than ALL, FAV or MINE yields a null cursor.
                        result = null;
                }
            }

        } else {
            result = mDb.getActivityStreamPosts().getById(mFilter);
        }

        return result;
    }
}
