package com.allerio.android.adapters.entity;

import android.content.Context;
import android.widget.TextView;

import com.allerio.android.R;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.utils.string.StringUtils;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Saved QR code rows. A code linked to no entity has no name, so its display name or the code
 * itself is shown instead. Images load as in NotesAdapter.
 */
public class QrCodeAdapter extends NotesAdapter {

	public QrCodeAdapter(final Context context, final int layout, final EasyCursor c, final String[] from,
			final int[] to, final String alphaIndexColumn, final AppConfig config) {
		super(context, layout, c, from, to, alphaIndexColumn, config);
	}

	@Override
	public void setViewText(final TextView v, final String text) {
		if (v.getId() == R.id.name && !StringUtils.has(text)) {
			super.setViewText(v, StringUtils.pickFirstNonEmpty(getCursor().optString("displayname"), getCursor().optString("code")));
		} else {
			super.setViewText(v, text);
		}
	}
}
