package com.ixnelio.android.db.config.widgets;

import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.misc.TagFilter;
import com.ixnelio.android.db.config.misc.TagFilteredConfig;

import org.json.JSONObject;

public final class ExhibitorConfig extends TagFilteredConfig {

	private final TagFilter mAtoZ;
	private final TagFilter mCountry;
	private final TagFilter mFeatured;
	private final boolean mEnableNetworking;
	private final boolean mEnableSharing;
	private final boolean mShowType;

	protected ExhibitorConfig(JSONObject object) {
		super(GenieWidget.EXHIBITORS, object);

		// The aToZ block gates everything. Without it, all filters are null and sharing and
		// networking are off even if those keys exist, so callers must null-check the getters.
		if (object == null || object.optJSONObject("aToZ") == null) {
			// Default values:
			mAtoZ = null;
			mCountry = null;
			mFeatured = null;
			mEnableSharing = false;
			mEnableNetworking = false;
		} else {
			mAtoZ = new TagFilter(object.optJSONObject("aToZ"));
			mCountry = new TagFilter(object.optJSONObject("country"));
			mFeatured = object.has("featured") ? new TagFilter(object.optJSONObject("featured")) : null;
			mEnableSharing = object.optBoolean("enableSharing");
			mEnableNetworking = object.optBoolean("enableNetworking");
		}

		// Always true; the config has no key for it.
		mShowType = true;
	}

	public boolean enableNetworking() {
		return mEnableNetworking;
	}

	public boolean enableSharing() {
		return mEnableSharing;
	}

	public TagFilter getAtoz() {
		return mAtoZ;
	}

	public TagFilter getCountry() {
		return mCountry;
	}

	public TagFilter getFeatured() {
		return mFeatured;
	}
	
	public boolean showType() {
		return mShowType;
	}
}
