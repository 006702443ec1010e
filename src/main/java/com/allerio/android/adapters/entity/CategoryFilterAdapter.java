package com.allerio.android.adapters.entity;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Checkable list of child-category names. The checked state lives in the multi-choice ListView.
 */
public class CategoryFilterAdapter extends ArrayAdapter<String> {

	public CategoryFilterAdapter(final Context context, final int layout, final List<String> items) {
		super(context, layout, items);
	}
}
