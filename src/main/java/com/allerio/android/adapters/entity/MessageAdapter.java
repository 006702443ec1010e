/*
 * Binds inbox cursor columns to row views through SimpleCursorAdapter and overrides two of its
 * hooks. The image hook turns the type column into an icon, and the text hook reformats only the
 * timestamp view.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.ixnelio.common.db.model.Message;
import com.ixnelio.common.utils.date.TimeFormatter;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Inbox rows. The message type picks the icon and the timestamp is shown as a date and time.
 */
public class MessageAdapter extends SimpleCursorAdapter {

	public MessageAdapter(final Context context, final int layout, final EasyCursor c, final String[] from, final int[] to) {
		super(context, layout, c, from, to);
	}

	/**
	 * Only the icon view is bound to an image, from the "type" column.
	 */
	@Override
	public void setViewImage(final ImageView v, final String value) {
		// A value that is not an integer, including null, is treated as type 0 and gets whatever
		// icon the switch maps 0 to.
		int type;
		try {
			type = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			type = 0;
		}

		switch (type) {
		case Message.MessageType.ALERT:
			v.setImageResource(android.R.drawable.ic_dialog_alert);
			break;
		case Message.MessageType.MEETING_REQUEST:
			v.setImageResource(R.drawable.meeting_query_icon);
			break;
		case Message.MessageType.MEETING_CONFIRMATION:
			v.setImageResource(R.drawable.meeting_ticked_icon);
			break;
		case Message.MessageType.MEETING_CANCELLATION:
			v.setImageResource(R.drawable.meeting);
			break;
		// Unknown types show the email icon.
		default:
			v.setImageResource(android.R.drawable.sym_action_email);
			break;
		}
	}

	@Override
	public void setViewText(final TextView v, final String text) {
		// Only the timestamp view with a non-null value is reformatted with shortDayFormat. Other
		// views, and a null time, pass through unchanged.
		if (v.getId() == R.id.message_timestamp && text != null) {
			super.setViewText(v, TimeFormatter.doFormatFromSqlite(TimeFormatter.shortDayFormat, text));
		} else {
			super.setViewText(v, text);
		}
	}
}
