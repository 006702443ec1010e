/*
 * Lists modules as rows in the platform's checkable multiple-choice layout, labelling each with
 * the module's label and ticking it from the matching entry of the caller's array.
 */
package com.allerio.android.adapters.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ixnelio.android.db.config.GenieMobileModule;

import java.util.List;

/**
 * One checkable row per module. The checked array is the caller's own, so flipping an entry and
 * calling notifyDataSetChanged updates the row.
 */
public class EmailMyEventAdapter extends BaseAdapter {
	private final List<GenieMobileModule> mModules;
	private final boolean[] mChecked;
	private final LayoutInflater mInflater;

	public EmailMyEventAdapter(final Context context, final List<GenieMobileModule> modules, final boolean[] checked) {
		mModules = modules;
		mChecked = checked;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModules.size();
	}

	@Override
	public GenieMobileModule getItem(final int position) {
		return mModules.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so ids follow positions if the module list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final CheckedTextView row = (CheckedTextView) ((convertView != null) ? convertView
				: mInflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
		row.setText(getItem(position).getLabel());
		// A checked array shorter than the module list leaves the extra rows unchecked instead of
		// failing on the index.
		row.setChecked(position < mChecked.length && mChecked[position]);
		return row;
	}
}
