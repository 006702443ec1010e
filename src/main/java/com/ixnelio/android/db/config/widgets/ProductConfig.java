package com.ixnelio.android.db.config.widgets;

import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.misc.TagFilter;
import com.ixnelio.android.db.config.misc.TagFilteredConfig;

import org.json.JSONObject;

public final class ProductConfig extends TagFilteredConfig {

	/**
	 * One custom field setting. isEnabled is false when the key or the whole block is absent, and
	 * the name then null. As a non-static inner class, each instance holds a reference to its
	 * ProductConfig.
	 */
	public class CustomFieldConfig {
		private String name;
		private boolean isEnabled;
		
		public CustomFieldConfig(JSONObject object) {
			this.name = BaseConfig.optString(object, "name");
			this.isEnabled = object != null && object.optBoolean("isEnabled", false);
		}

		public String getName() {
			return name;
		}

		public boolean isEnabled() {
			return isEnabled;
		}
	}	

	private final TagFilter mAtoZ;
	private final CustomFieldConfig mCustomField1;
	private final CustomFieldConfig mCustomField2;
	private final CustomFieldConfig mCustomField3;
	private final CustomFieldConfig mCustomField4;
	private final CustomFieldConfig mCustomField5;
	private final boolean mEnableSharing;
	private final boolean mUseExternalFeedback;
	private final String mExternalFeedbackURL;

	protected ProductConfig(JSONObject object) {
		super(GenieWidget.PRODUCTS, object);

		// Without the aToZ block, every custom field is null and sharing and external feedback are
		// off, so callers must null-check getCustomField1 through getCustomField5.
		if (object == null || object.optJSONObject("aToZ") == null) {
			// Default values:
			mAtoZ = null;
			mCustomField1 = null;
			mCustomField2 = null;
			mCustomField3 = null;
			mCustomField4 = null;
			mCustomField5 = null;
			mEnableSharing = false;
			mUseExternalFeedback = false;
			mExternalFeedbackURL = null;
		} else {
			mAtoZ = new TagFilter(object.optJSONObject("aToZ"));
			mCustomField1 = new CustomFieldConfig(object.optJSONObject("customField1"));
			mCustomField2 = new CustomFieldConfig(object.optJSONObject("customField2"));
			mCustomField3 = new CustomFieldConfig(object.optJSONObject("customField3"));
			mCustomField4 = new CustomFieldConfig(object.optJSONObject("customField4"));
			mCustomField5 = new CustomFieldConfig(object.optJSONObject("customField5"));
			// Unlike PoiConfig, sharing defaults to false here when the key is missing.
			mEnableSharing = object.optBoolean("enableSharing");
			mUseExternalFeedback = object.optBoolean("useExternalFeedback", false);
			// The URL is kept only while external feedback is on, so getExternalFeedbackURL is
			// null whenever useExternalFeedback is false.
			if(mUseExternalFeedback) {
				mExternalFeedbackURL = BaseConfig.optString(object, "externalFeedbackURL");
			} else {
				mExternalFeedbackURL = null;
			}
		}
	}

	public boolean enableSharing() {
		return mEnableSharing;
	}

	public TagFilter getAtoz() {
		return mAtoZ;
	}

	public CustomFieldConfig getCustomField1() {
		return mCustomField1;
	}

	public CustomFieldConfig getCustomField2() {
		return mCustomField2;
	}

	public CustomFieldConfig getCustomField3() {
		return mCustomField3;
	}

	public CustomFieldConfig getCustomField4() {
		return mCustomField4;
	}

	public CustomFieldConfig getCustomField5() {
		return mCustomField5;
	}
	
	public String getExternalFeedbackURL() {
		return mExternalFeedbackURL;
	}
	
	public boolean useExternalFeedback() {
		return mUseExternalFeedback;
	}
}
