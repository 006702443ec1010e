/*
 * Cursor adapter with an A-to-Z index that loads thumbnails, can prefix the name with the entity
 * id, and hides the second row when it has nothing to show. After the base class binds a row,
 * getView checks the location and type text and shows or hides the row that holds them. Images for
 * the photo view go through setThumbnail, which sets a placeholder first and then starts or
 * cancels a load through the shared ImageLoader.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.adapters.base.AtoZIndexedCursorAdapter;
import com.allerio.android.adapters.base.EntityAdaptorUtils;
import com.allerio.android.utils.constants.IfDefs;
import com.ixnelio.android.db.config.features.GmListModifier;
import com.ixnelio.android.utils.string.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.alt236.easycursor.EasyCursor;

@SuppressWarnings("unused")
public class EntityImageIndexedCursorAdapter extends AtoZIndexedCursorAdapter {
	private final boolean mShowEntityId;
	private final GmListModifier mFeatureConfig;

	/**
	 * The namespace argument is not stored. The entity-id flag is read once here, so a later
	 * change to it only affects adapters created afterwards.
	 */
	public EntityImageIndexedCursorAdapter(final Context context, final int layout, final EasyCursor c,
			final String[] from, final int[] to, final String alphaIndexColumn, final GmListModifier featureConfig, final long namespace) {
		super(context, layout, c, from, to, alphaIndexColumn);
		mFeatureConfig = featureConfig;
		mShowEntityId = IfDefs.isShowEntityIdsEnabled();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View v = super.getView(position, convertView, parent);
		// Runs after binding, so the location and type views already hold this item's text.
		toggleMiddleRow(v);
		return v;
	}

	@SuppressWarnings("deprecation")
	protected void setThumbnail(final GmListModifier featureConfig, final ImageView v, final String data) {
		if(featureConfig.showThumbnail()) {

			// A feature config at version 0 uses the built-in placeholder, and any other version
			// uses the config's own asset.
			if (featureConfig.getVersion() == 0){
				v.setImageResource(R.drawable.image_placeholder);
			} else {
				v.setImageResource(featureConfig.getPlaceholderAssetId());
			}


			// Setting the placeholder before loading clears any image left over from a recycled
			// row.
			if (StringUtils.has((data))) {
				ImageLoader.getInstance().displayImage(data, v);
			} else {
				if(StringUtils.has(featureConfig.getDefaultThumbnailUrl())) {
					ImageLoader.getInstance().displayImage(featureConfig.getDefaultThumbnailUrl(), v);
				} else {
					// With no URL at all, a load still pending on this recycled view is cancelled
					// so it cannot overwrite the placeholder.
					ImageLoader.getInstance().cancelDisplayTask(v);
				}
			}
		} else {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public void setViewImage(final ImageView v, final String data) {
		// Only the photo view is handled; any other image view in the row is left unbound.
		if (v.getId() == R.id.photo) {
			setThumbnail(mFeatureConfig, v, data);
		}
	}

	@Override
	public void setViewText(final TextView v, final String text) {
		if (mShowEntityId) {
			if (v.getId() == R.id.name) {
				// The name is joined with the current row's "id" column, which is read with
				// optLong.
				super.setViewText(v, EntityAdaptorUtils.joinIdAndName(getCursor().optLong("id"), text));
			} else {
				super.setViewText(v, text);
			}
		} else {
			super.setViewText(v, text);
		}
	}

	protected void toggleMiddleRow(final View v) {
		final TextView locationView = (TextView)v.findViewById(R.id.location);
		final TextView typeView = (TextView)v.findViewById(R.id.type);

		final boolean location = StringUtils.has(locationView);
		final boolean type = StringUtils.has(typeView);

		// The second row stays visible if either field has text, and is hidden when both are
		// empty.
		if (location || type) {
			v.findViewById(R.id.row2).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.row2).setVisibility(View.GONE);
		}
	}
}
