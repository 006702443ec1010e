/*
 * Binds subsession rows from a cursor, prefixing the name with the entity id when that flag is on
 * and letting ScheduleUtils format the other text views. After the base binding, getView shows a
 * favourite star only when the layout has one and the row's favourite value is 1.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.adapters.base.EntityAdaptorUtils;
import com.allerio.android.utils.constants.IfDefs;
import com.allerio.android.utils.help.dateutils.ScheduleUtils;

import uk.co.alt236.easycursor.EasyCursor;

class SubsessionCursorAdapter extends SimpleCursorAdapter {
	private final EasyCursor mCursor;
	private final Context mContext;
	private final boolean mShowEntityId;
	
	public SubsessionCursorAdapter(final Context context, final int layout, final EasyCursor c, final String[] from, final int[] to) {
		super(context, layout, c, from, to);
		mCursor = c;
		mContext = context;
		
		mShowEntityId = IfDefs.isShowEntityIdsEnabled();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);

		final View stars = view.findViewById(R.id.favourite_star);

		// Layouts without a star view skip the favourite lookup entirely.
		if (stars != null) {
			// Positions the shared cursor on this row before its column is read.
			mCursor.moveToPosition(position);

			int isFav = 0;

			try{
				isFav = mCursor.getInt("isFavourite");
			}catch(final IllegalArgumentException e){
				// The cursor may not contain the favourite column.
			}

			// Any value other than 1 hides the star, including the default 0 that is left when the
			// column is missing.
			if (isFav == 1) {
				stars.setVisibility(View.VISIBLE);
			} else {
				stars.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public EasyCursor getCursor() {
		return (EasyCursor)super.getCursor();
	}

	@Override
	public void setViewText(final TextView v, final String text) {
		// The id prefix applies only to the name view. Other text is bound plainly only when
		// ScheduleUtils.mapListTextView returns false.
		if (mShowEntityId) {
			if (v.getId() == R.id.name) {
				super.setViewText(v, EntityAdaptorUtils.joinIdAndName(getCursor().optLong("id"), text));
			} else {
				if (!ScheduleUtils.mapListTextView(mContext, v, text)) {
					super.setViewText(v, text);
				}
			}
		} else {
			if (!ScheduleUtils.mapListTextView(mContext, v, text)) {
				super.setViewText(v, text);
			}
		}
	}
}
