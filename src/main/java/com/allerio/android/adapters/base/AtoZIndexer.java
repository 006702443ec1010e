package com.allerio.android.adapters.base;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

/**
 * A-Z fast-scroll sections built from the first letter of one column of a cursor that is already
 * sorted on that column. A null cursor gives an index with no rows.
 */
class AtoZIndexer {
	private static final String ALPHABET = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final Object[] NO_SECTIONS = new Object[0];

	private final String mAlphaIndexColumn;
	private AlphabetIndexer mIndexer;

	public AtoZIndexer(final String alphaIndexColumn) {
		mAlphaIndexColumn = alphaIndexColumn;
	}

	public void generateIndexes(final Cursor c) {
		if (c == null || mAlphaIndexColumn == null || c.getColumnIndex(mAlphaIndexColumn) < 0) {
			mIndexer = null;
		} else {
			mIndexer = new AlphabetIndexer(c, c.getColumnIndex(mAlphaIndexColumn), ALPHABET);
		}
	}

	public int getPositionForSection(final int section) {
		return (mIndexer == null) ? 0 : mIndexer.getPositionForSection(section);
	}

	public int getSectionForPosition(final int position) {
		return (mIndexer == null) ? 0 : mIndexer.getSectionForPosition(position);
	}

	public Object[] getSections() {
		return (mIndexer == null) ? NO_SECTIONS : mIndexer.getSections();
	}
}
