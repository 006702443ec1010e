/*
 * Shows a JSON array of visitor objects as list rows, inflating the visitor entity layout unless
 * the list passes a recycled row, then filling name, company, job title and photo. Count, item and
 * id all read the same array. Missing objects or fields become empty text, and the photo falls
 * back to the configured default thumbnail URL.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Visitor rows from an online search result, one per object of the JSON array.
 */
public class VisitorArrayAdapter extends BaseAdapter {
	private final JSONArray mData;
	private final LayoutInflater mInflater;
	private final String mDefaultThumbnailUrl;

	public VisitorArrayAdapter(final Context context, final JSONArray data, final AppConfig config, final long namespace) {
		mData = data;
		mInflater = LayoutInflater.from(context);
		mDefaultThumbnailUrl = config.getFeatureConfig().getNetworkingFeatures().getDefaultThumbnailUrl();
	}

	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.length();
	}

	@Override
	public JSONObject getItem(final int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(final int position) {
		final JSONObject o = getItem(position);
		// Uses the object's "id" field, else the position; e.g. an object without id at position 3
		// gets id 3.
		return (o == null) ? position : o.optLong("id", position);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view = (convertView != null) ? convertView : mInflater.inflate(AdapterManager.getLayoutForEntity(GenieEntity.VISITOR), parent, false);
		final JSONObject o = getItem(position);
		final String first = (o == null) ? "" : o.optString("firstNames", "");
		final String last = (o == null) ? "" : o.optString("lastNames", "");

		// Trimming removes the joining space when one part is empty, e.g. a first name "Ann" alone
		// shows "Ann".
		setText(view, R.id.name, (first + " " + last).trim());
		setText(view, R.id.location, (o == null) ? null : o.optString("companyName", null));
		setText(view, R.id.description, (o == null) ? null : o.optString("jobTitle", null));

		final View star = view.findViewById(R.id.favourite_star);
		if (star != null) {
			// Nothing in the JSON sets a favourite, so the star is hidden on every row, recycled
			// ones included.
			star.setVisibility(View.GONE);
		}

		final ImageView photo = (ImageView) view.findViewById(R.id.photo);
		if (photo != null) {
			final String url = StringUtils.pickFirstNonEmpty((o == null) ? null : o.optString("mugShotUrl", null), mDefaultThumbnailUrl);
			// The placeholder goes in first so a recycled row does not show the previous visitor's
			// photo. With no URL, any pending load for this view is cancelled so it cannot replace
			// the placeholder.
			photo.setImageResource(R.drawable.image_placeholder);
			if (StringUtils.has(url)) {
				ImageLoader.getInstance().displayImage(url, photo);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(photo);
			}
		}

		return view;
	}

	private static void setText(final View row, final int id, final String text) {
		final TextView tv = (TextView) row.findViewById(id);
		if (tv != null) {
			tv.setText(text == null ? "" : text);
		}
	}
}
