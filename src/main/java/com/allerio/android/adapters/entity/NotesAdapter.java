package com.allerio.android.adapters.entity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.allerio.android.R;
import com.allerio.android.adapters.base.AtoZIndexedCursorAdapter;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.utils.string.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Note rows: the linked entity's name and image, and the note text.
 */
public class NotesAdapter extends AtoZIndexedCursorAdapter {

	public NotesAdapter(final Context context, final int layout, final EasyCursor c, final String[] from,
			final int[] to, final String alphaIndexColumn, final AppConfig config) {
		super(context, layout, c, from, to, alphaIndexColumn);
	}

	/**
	 * The image column holds a URL, so it is loaded here instead of being parsed as a URI.
	 */
	@Override
	public void setViewImage(final ImageView v, final String url) {
		if (StringUtils.has(url)) {
			v.setVisibility(View.VISIBLE);
			v.setImageResource(R.drawable.image_placeholder);
			ImageLoader.getInstance().displayImage(url, v);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(v);
			v.setVisibility(View.GONE);
		}
	}
}
