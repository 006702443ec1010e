/*
 * Adds no behaviour to EntityImageIndexedCursorAdapter: the constructor hands every argument,
 * including the alpha index column, features and namespace, straight to it.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;

import com.ixnelio.android.db.config.features.GmListModifier;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Point-of-interest rows.
 */
public class PoiAdapter extends EntityImageIndexedCursorAdapter {

	public PoiAdapter(final Context context, final int layout, final EasyCursor c, final String[] from,
			final int[] to, final String alphaIndexColumn, final GmListModifier features, final long namespace) {
		super(context, layout, c, from, to, alphaIndexColumn, features, namespace);
	}
}
