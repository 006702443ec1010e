/*
 * Binds schedule sessions and meetings from a cursor, marking favourites with a star or meeting
 * icon and choosing a row background by meeting status. In getView the base class binds the row,
 * then the row's "track" value is stored as the view tag. setMeetingBackground reads that tag to
 * decide whether the row is a meeting. A favourite meeting or ad hoc meeting then overwrites the
 * tag with a group label. The adapter keeps its own cursor reference and moves it to the requested
 * position before reading columns, as isEnabled also does.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.adapters.base.EntityAdaptorUtils;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.utils.constants.IfDefs;
import com.allerio.android.utils.help.dateutils.ScheduleUtils;
import com.ixnelio.common.db.model.Meeting;

import uk.co.alt236.easycursor.EasyCursor;

class ScheduleCursorAdapter extends SimpleCursorAdapter {
	private final EasyCursor mCursor;
	private final Context mContext;
	private final boolean mDisplayFav;
	private final int mColorTransparent;
	private static final int FAVOURITE_ASSET = R.drawable.ic_action_blue_important;
	private final boolean mShowEntityId;

	public ScheduleCursorAdapter(final Context context, final int layout, final EasyCursor c, final String[] from, final int[] to, final boolean displayFavIndicator) {
		super(context, layout, c, from, to);
		mCursor = c;
		mDisplayFav = displayFavIndicator;
		mContext = context;
		// The transparent colour is resolved once and reused to reset recycled indicators.
		mColorTransparent = context.getResources().getColor(android.R.color.transparent);
		mShowEntityId = IfDefs.isShowEntityIdsEnabled();
	}

	@Override
	public EasyCursor getCursor() {
		return (EasyCursor)super.getCursor();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled row's colour indicator is reset to transparent so an item without a colour
		// does not keep the previous item's colour.
		if(convertView != null){
			final View scheduleColourIndicator = convertView.findViewById(R.id.color_indicator);

			scheduleColourIndicator.setBackgroundResource(R.color.schedule_item);
			scheduleColourIndicator.setBackgroundColor(mColorTransparent);
		}

		final View view = super.getView(position, convertView, parent);

		final ImageView stars = (ImageView) view.findViewById(R.id.favourite_star);
		final String track;

		// This is read after super.getView has already moved the cursor to this position.
		track = mCursor.getString("track");
		view.setTag(track);
		mCursor.moveToPosition(position);
		
		// This must run while the tag still holds the raw track, because the favourite branch
		// below may replace it.
		setMeetingBackground(view, mCursor);

		if (mDisplayFav) {
			final int isFav = mCursor.getInt("isFavourite");
			if (isFav == 1) {
				// Example: a favourite in a meeting track gets the icon SessionHelper picks from
				// the cursor and the tag "My Meetings". A favourite in any track that is neither
				// meeting nor ad hoc gets the blue star.
				final SessionHelper.ScheduleItemType type = SessionHelper.getScheduleItemType(track);

				switch (type) {
				case MEETING:
					view.setTag("My Meetings");
					stars.setImageResource(SessionHelper.getMeetingIcon(mContext, mCursor));
					break;
				case ADHOC:
					view.setTag("My Ad hoc Meetings");
					stars.setImageResource(R.drawable.meeting_adhoc);
					break;
				default:
					stars.setImageResource(FAVOURITE_ASSET);
					break;
				}
				stars.setVisibility(View.VISIBLE);
			}else{

				stars.setVisibility(View.GONE);
			}
		} else {
			stars.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Rows without a track are not selectable.
		mCursor.moveToPosition(position);
		// This moves the shared cursor, so any later read through mCursor sees this position.
		final String track = mCursor.getString("track");
		return track != null;
	}

	public void setMeetingBackground(final View view, final EasyCursor cursor) {
		int bgResource;

		// Only meeting rows can get a status background. Every other row, and any meeting whose
		// status is null, gets the default selector.
		if (SessionHelper.getScheduleItemType((String) view.getTag()) == SessionHelper.ScheduleItemType.MEETING) {
			final Integer status = cursor.optIntAsWrapperType("status");
			if (status != null) {
				// Confirmed and auto-confirmed share one background and pending has its own. Any
				// other status falls back to the selector.
				if (status.intValue() == Meeting.MeetingStatus.STATUS_CONFIRMED || status.intValue() == Meeting.MeetingStatus.STATUS_AUTO_CONFIRMED) {
					bgResource = R.drawable.list_item_background_meeting_confirmed;
				}else if (status.intValue() == Meeting.MeetingStatus.STATUS_PENDING){
					bgResource = R.drawable.list_item_background_meeting_pending;
				}else{
					bgResource = R.drawable.list_item_background_selector;
				}
			}else{
				bgResource = R.drawable.list_item_background_selector;
			}
		}else{
			bgResource = R.drawable.list_item_background_selector;
		}
		
		view.setBackgroundResource(bgResource);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setViewText(final TextView v, final String text) {
		// Only the name view gets the id prefix. Other text views go through
		// ScheduleUtils.mapListTextView first, and the plain binding runs only when that returns
		// false.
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
