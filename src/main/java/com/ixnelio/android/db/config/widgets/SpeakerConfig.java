package com.ixnelio.android.db.config.widgets;

import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.misc.TagFilter;
import com.ixnelio.android.db.config.misc.TagFilteredConfig;

import org.json.JSONObject;

public final class SpeakerConfig extends TagFilteredConfig {

	private final TagFilter mAtoZ;
	private final boolean mEnableSharing;
	private final boolean mShowRelatedSessions;
	private final boolean mShowMugshot;
	private final boolean mShowRelatedDownloadables;

	protected SpeakerConfig(JSONObject object) {
		super(GenieWidget.SPEAKERS, object);

		// Without aToZ, sharing is off but mugshots and related sessions are shown. With aToZ,
		// both of those default to false when their keys are missing.
		if (object == null || object.optJSONObject("aToZ") == null) {
			mAtoZ = null;
			mEnableSharing = false;
			mShowRelatedSessions = true;
			mShowMugshot = true;
		} else {
			mAtoZ = new TagFilter(object.optJSONObject("aToZ"));
			mEnableSharing = object.optBoolean("enableSharing");
			mShowMugshot = object.optBoolean("showMugshot");
			mShowRelatedSessions = object.optBoolean("showRelatedSessions", false);
		}
		// Always true; the config has no key for it.
		mShowRelatedDownloadables = true;
	}

	public boolean enableSharing() {
		return mEnableSharing;
	}

	public boolean showMugshot() {
		return mShowMugshot;
	}

	public boolean showRelatedSessions() {
		return mShowRelatedSessions;
	}

	public boolean showRelatedDownloadables() {
		return mShowRelatedDownloadables;
	}

	public TagFilter getAtoz() {
		return mAtoZ;
	}

}
