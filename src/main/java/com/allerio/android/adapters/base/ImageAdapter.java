/*
 * Serves one view per URL from the given layout, reusing recycled views, and hands each URL to the
 * shared ImageLoader. The image target is the first ImageView found by a depth-first walk of the
 * row, so the layout may nest it at any depth. The URL list is kept as passed in, so its size at
 * call time sets the count.
 */
package com.allerio.android.adapters.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One image per URL, for a Gallery. The position is the index into the URL list.
 */
public class ImageAdapter extends BaseAdapter {
	private final ArrayList<String> mUrls;
	private final ImageView.ScaleType mScaleType;
	private final int mLayout;
	private final LayoutInflater mInflater;

	public ImageAdapter(final ArrayList<String> urls, final ImageView.ScaleType scaleType, final int layout, final Context context) {
		mUrls = urls;
		mScaleType = scaleType;
		mLayout = layout;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(final int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled view keeps its structure, so only the scale type and the image are set again.
		final View view = (convertView != null) ? convertView : mInflater.inflate(mLayout, parent, false);
		final ImageView image = findImage(view);

		// A row with no ImageView is returned unchanged.
		if (image != null) {
			image.setScaleType(mScaleType);
			ImageLoader.getInstance().displayImage(mUrls.get(position), image);
		}

		return view;
	}

	/**
	 * Searches depth-first, children in order. The view itself is returned if it is an ImageView,
	 * and null comes back when there is none.
	 */
	private static ImageView findImage(final View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				final ImageView child = findImage(group.getChildAt(i));
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}
}
