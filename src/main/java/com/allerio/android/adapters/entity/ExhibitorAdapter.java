package com.allerio.android.adapters.entity;

import android.content.Context;

import com.ixnelio.android.db.config.features.GmListModifier;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Exhibitor rows. The colour strip and type text are mapped by the base class.
 */
public class ExhibitorAdapter extends EntityImageIndexedCursorAdapter {

	public ExhibitorAdapter(final Context context, final int layout, final EasyCursor c, final String[] from,
			final int[] to, final String alphaIndexColumn, final GmListModifier features, final long namespace) {
		super(context, layout, c, from, to, alphaIndexColumn, features, namespace);
	}
}
