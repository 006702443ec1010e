/*
 * Binds cursor rows to list items and supports alphabetical fast scrolling. An AtoZIndexer builds
 * section indexes from the named column when the adapter is created, and rebuilds them whenever
 * changeCursor or swapCursor installs a new cursor, so the SectionIndexer methods always delegate
 * to indexes that match the current cursor. Each row also shows featured and favourite-or-note
 * markings read from its own cursor row. Text values of "..." are blanked before the exhibitor
 * text mapper or the default binding applies them.
 */
package com.allerio.android.adapters.base;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.ui.help.ExhibitorHelper;

import uk.co.alt236.easycursor.EasyCursor;

public abstract class AtoZIndexedCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
	private final AtoZIndexer mIndexer;
	private final String mAlphaIndexColumn;
	private final int mColorTransparent;
	private final int mDefaultFavDrawable;

	public AtoZIndexedCursorAdapter(Context context, int layout, EasyCursor c, String[] from, int[] to, String alphaIndexColumn) {
		super(context, layout, c, from, to);
		// The transparent colour is looked up once here and reused to reset recycled indicator
		// views.
		mColorTransparent = context.getResources().getColor(android.R.color.transparent);
		mAlphaIndexColumn = alphaIndexColumn;
		mIndexer = new AtoZIndexer(mAlphaIndexColumn);
		mIndexer.generateIndexes(c);
		// This calls an overridable method from the constructor, so a subclass override runs
		// before that subclass's own fields are initialised.
		mDefaultFavDrawable = getDefaultDrawableForFav();
	}

	@Override
	public void changeCursor(Cursor cursor) {
	    super.changeCursor(cursor);
	    // Indexes are rebuilt after super installs the cursor, so section positions match the new
	    // rows.
	    mIndexer.generateIndexes(cursor);
	}
	
	@Override
	public Cursor swapCursor(Cursor cursor) {
	    // The old cursor is returned without being closed; closing it is left to the caller.
	    final Cursor oldCursor = super.swapCursor(cursor);
	    mIndexer.generateIndexes(cursor);
	    return oldCursor;
	}

	@Override
	public EasyCursor getCursor() {
		// Any cursor passed to changeCursor or swapCursor must be an EasyCursor, or this cast
		// fails.
		return (EasyCursor) super.getCursor();
	}

	/**
	 * Returns the drawable used for the favourite star.
	 */
	public int getDefaultDrawableForFav(){
		return R.drawable.ic_action_blue_important;
	}
	
	@Override
	public int getPositionForSection(int sectionIndex) {
		return mIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mIndexer.getSections();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// Hack to ensure that a previously provided bg colour doesn't
			// show up if convertview is used, else can lead to odd semantics
			// at times.
			final View indicator = convertView.findViewById(R.id.color_indicator);
			if (indicator != null) {
				 indicator.setBackgroundColor(mColorTransparent);
			}
		}
		
		final View view = super.getView(position, convertView, parent);
		// The cursor is positioned on this row so the featured and favourite flags are read from
		// the row being shown.
		getCursor().moveToPosition(position);
		EntityAdaptorUtils.setFeatured(view, EntityAdaptorUtils.isFeatured(getCursor()));
		
		final View star = view.findViewById(R.id.favourite_star);
		setFavourite(star, getCursor());
		
		return view;
	}
	
	private void setFavourite(final View star, final EasyCursor c){
		EntityAdaptorUtils.setFavourite(star, EntityAdaptorUtils.isFavourite(c), EntityAdaptorUtils.hasNote(c), mDefaultFavDrawable);
	}
	
	@Override
	public void setViewText(TextView v, String text) {
		// A value of "..." is shown as an empty string.
		if("...".equals(text)){
			text = "";
		}
		// mapListTextView returns true when it has handled the view itself; only otherwise does
		// the default binding set the text.
		if(!ExhibitorHelper.mapListTextView(v, text)) {
			super.setViewText(v, text);
		}
	}
}
