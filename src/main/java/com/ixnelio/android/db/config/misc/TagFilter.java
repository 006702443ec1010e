package com.ixnelio.android.db.config.misc;

import com.ixnelio.android.db.config.BaseConfig;

import org.json.JSONObject;

/**
 * One list tab of a tag-filtered widget ("aToZ", "country", "featured"); only its title is kept.
 * The object may be null.
 */
public class TagFilter {

	private final String mTitle;

	public TagFilter(JSONObject object) {
		mTitle = BaseConfig.optString(object, "title");
	}

	/** The tab's title; null with no object, "" when the object has none. */
	public String getTitle() {
		return mTitle;
	}
}
