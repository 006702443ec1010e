package com.allerio.android.adapters.newsandsocial;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allerio.android.R;
import com.allerio.android.activities.activitystream.ActivityStreamAdapterCallback;
import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.ixnelio.android.db.access.DbActivitystreampost;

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
		final long id = cursor.getLong(cursor.getColumnIndex("id"));
		final DbActivitystreampost db = GenieActivityStaticMethods.getDataStore(context).getDB().getActivityStreamPosts();
		final String[] photos = db.getActivityStreamPictures(id);
		final List<String> photoList = (photos == null) ? null : Arrays.asList(photos);

		((CardViewHolder) view.getTag()).bind(context, cursor.getPosition(), id,
				string(cursor, "author_name"), string(cursor, "author_imageUrl"),
				string(cursor, "title"), string(cursor, "message"), string(cursor, "timestamp"),
				string(cursor, "type"), cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1,
				photoList, db.getAllAssociatedEntitiesForPost(context, id), mCallback);
	}

	private static String string(final Cursor c, final String column) {
		final int index = c.getColumnIndex(column);
		return (index < 0) ? null : c.getString(index);
	}
}
