package com.allerio.android.adapters.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnelio.android.db.config.features.GmListModifier;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Downloadable rows. Each row carries the downloadable id as its tag, which the details screens
 * read when a row with id downloadable_row is clicked.
 */
public class DownloadableAdapter extends EntityImageIndexedCursorAdapter {

	public DownloadableAdapter(final Context context, final int layout, final EasyCursor c, final String[] from,
			final int[] to, final String alphaIndexColumn, final GmListModifier features, final long namespace) {
		super(context, layout, c, from, to, alphaIndexColumn, features, namespace);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		getCursor().moveToPosition(position);
		view.setTag(String.valueOf(getCursor().getLong("id")));
		return view;
	}
}
