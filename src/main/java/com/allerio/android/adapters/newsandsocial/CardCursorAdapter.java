/*
 * Binds stored activity stream posts from a cursor to card rows. newView inflates a card and
 * caches a CardViewHolder in its tag, and bindView fills it from named columns, the post's stored
 * pictures and its linked entities. The star is handled here rather than by the callback. A guest
 * is sent to login; otherwise a background task sets the opposite state on the server, writes it
 * to the stored post, and only then calls the callback, or shows an offline toast on failure.
 */
package com.allerio.android.adapters.newsandsocial;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allerio.android.R;
import com.allerio.android.activities.activitystream.ActivityStreamAdapterCallback;
import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.access.DbActivitystreampost;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.lss.LiveSyncServiceStaticMethods;
import com.ixnelio.common.db.model.Activitystreampost;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Activity stream cards read from the stored posts. The cursor's _id is the post id.
 */
public class CardCursorAdapter extends CursorAdapter {
    private final ActivityStreamAdapterCallback mCallback;

    public CardCursorAdapter(final Context context, final Cursor c, final int flags, final ActivityStreamAdapterCallback callback) {
        super(context, c, flags);
        mCallback = callback;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View row = LayoutInflater.from(context).inflate(R.layout.adapters_card, parent, false);
        row.setTag(new CardViewHolder(row));
        return row;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // The query must select an "id" column; without it the index is -1 and getLong fails.
        final long id = cursor.getLong(cursor.getColumnIndex("id"));
        final DbActivitystreampost db = GenieActivityStaticMethods.getDataStore(context).getDB().getActivityStreamPosts();
        final String[] photos = db.getActivityStreamPictures(id);
        // A null picture array becomes a null list, which bind counts as zero photos.
        final List<String> photoList = (photos == null) ? null : Arrays.asList(photos);

        // Only the stored value 1 counts as a favourite.
        final boolean fav = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
        final CardViewHolder holder = (CardViewHolder) view.getTag();
        // bind sets its own star listener, and the one set below replaces it because a view keeps
        // a single click listener, so this order matters.
        holder.bind(context, cursor.getPosition(), id,
                string(cursor, "author_name"), string(cursor, "author_imageUrl"),
                string(cursor, "title"), string(cursor, "message"), string(cursor, "timestamp"),
                string(cursor, "type"), fav,
                photoList, db.getAllAssociatedEntitiesForPost(context, id), mCallback);
        // A stored card's star toggles the favourite here, then calls back so the list reloads.
        holder.ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClickFavourite(fav, id);
            }
        });
    }

    /**
     * As the online list does: the login screen (request 5001) for a guest, else the opposite
     * state is set on the server and stored on the post.
     */
    private void onClickFavourite(final boolean currentState, final long id) {
        // mContext must be an Activity to start the login screen and a GenieBaseActivity to supply
        // the namespace, or the casts here fail.
        if (!VisitorLoginManager.isVisitorAuthenticated(mContext)) {
            final Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("is_home", false);
            ((Activity) mContext).startActivityForResult(intent, GenieActivityStaticMethods.REQUEST_CODE_LOGIN);
        } else {
            // Example: tapping the star of a favourite (true) asks the server for false.
            AsyncTaskUtils.execute(new SetFavouriteAsyncTask(), new LiveSyncServiceStaticMethods.FavPostsRequestCursorParams(
                    !currentState, id, ((GenieBaseActivity) mContext).getConfig().getNamespace()));
        }
    }

    private class SetFavouriteAsyncTask extends AsyncTask<LiveSyncServiceStaticMethods.FavPostsRequestCursorParams, Void, Boolean> {
        private LiveSyncServiceStaticMethods.FavPostsRequestCursorParams mParam;

        @Override
        protected Boolean doInBackground(final LiveSyncServiceStaticMethods.FavPostsRequestCursorParams... params) {
            // Kept in a field because onPostExecute receives only the result but must report the
            // requested state and id.
            mParam = params[0];
            try {
                // The stored row changes only when the server call returns true; a false return or
                // an IOException leaves it as it is and returns false.
                if (LiveSyncServiceStaticMethods.setFavourite(mParam.shouldFav(), mParam.getId(), mParam.getNamespace())) {
                    final ContentValues values = new ContentValues();
                    // SQLite stores the boolean as 1 or 0, matching the 1 that bindView compares
                    // against.
                    values.put("isFavourite", mParam.shouldFav());
                    GenieActivityStaticMethods.getDataStore(mContext).getDB().getWritableDatabase()
                            .update(Activitystreampost.ENTITY_NAME, values, "id=?", new String[] {Long.toString(mParam.getId())});
                    return true;
                }
            } catch (IOException e) {
                Log.warn("^ CardCursorAdapter setFavourite failed");
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // A server refusal and a network error both arrive as false and show the same toast.
            if (result) {
                mCallback.onClickFavourite(mParam.shouldFav(), mParam.getId());
            } else {
                UserNotificationManager.showToast(mContext, R.string.webview_error_title_you_are_currently_offline,
                        UserNotificationManager.ToastType.FAILURE);
            }
        }
    }

    private static String string(final Cursor c, final String column) {
        final int index = c.getColumnIndex(column);
        // Gives null for a missing column instead of reading index -1, so absent author or title
        // columns just show blank.
        return (index < 0) ? null : c.getString(index);
    }
}
