package com.ixnelio.android.db.config.widgets;

import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.misc.TagFilter;
import com.ixnelio.android.db.config.misc.TagFilteredConfig;

import org.json.JSONObject;

public final class PoiConfig extends TagFilteredConfig {

	public static final String EXTERNAL_FEEDBACK_SESSION_PARAM_TITLE = "poi_name";
	public static final String EXTERNAL_FEEDBACK_SESSION_PARAM_ID = "poi_id";
	
	private TagFilter mAtoZ;
	private TagFilter mCountry;
	private TagFilter mFeatured;
	private boolean useExternalFeedback;
	private String externalFeedbackURL;
	private boolean enableSharing;
	
	/**
	 * Fields keep Java defaults when aToZ is missing: filters null, sharing and external feedback
	 * off. With aToZ present, sharing defaults to true instead.
	 */
	protected PoiConfig(JSONObject object) {	super(GenieWidget.POI, object);
		if (object != null && object.optJSONObject("aToZ") != null) {
			mAtoZ = new TagFilter(object.optJSONObject("aToZ"));
			mCountry = new TagFilter(object.optJSONObject("country"));
			mFeatured = new TagFilter(object.optJSONObject("featured"));
			enableSharing = object.optBoolean("enableSharing", true);
			useExternalFeedback = object.optBoolean("useExternalFeedback", false);
			// The URL is read only when external feedback is on; otherwise it stays null.
			if(useExternalFeedback){
				externalFeedbackURL = BaseConfig.optString(object, "externalFeedbackURL");		
			}
		}
	}

	public boolean enableSharing() {
		return enableSharing;
	}
	
	public TagFilter getAtoz() {
		return mAtoZ;
	}

	public TagFilter getCountry() {
		return mCountry;
	}
	
	public String getExternalFeedbackURL() {
		return externalFeedbackURL;
	}

	public TagFilter getFeatured() {
		return mFeatured;
	}
	
	public boolean useExternalFeedback() {
		return useExternalFeedback;
	}
}
