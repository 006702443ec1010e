package com.allerio.android.adapters.entity;

import android.content.Context;

import com.allerio.android.R;
import com.ixnelio.android.db.config.features.GmListModifier;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Visitor rows; a favourite visitor is marked with the person icon.
 */
public class VisitorCursorAdapter extends EntityImageIndexedCursorAdapter {

	public VisitorCursorAdapter(final Context context, final int layout, final EasyCursor c, final String[] from,
			final int[] to, final String alphaIndexColumn, final GmListModifier features, final long namespace) {
		super(context, layout, c, from, to, alphaIndexColumn, features, namespace);
	}

	/**
	 * Called from the super constructor, so it must not read fields of this class.
	 */
	@Override
	public int getDefaultDrawableForFav() {
		return R.drawable.ic_action_blue_person;
	}
}
