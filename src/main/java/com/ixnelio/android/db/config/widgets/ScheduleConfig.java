package com.ixnelio.android.db.config.widgets;

import android.util.Pair;

import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieWidget;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ScheduleConfig extends BaseConfig {

	/**
	 * Maps a day key to its (startHour, endHour). Days with no entry use the global range, 0 to 23
	 * unless setGlobalDayBoundary changes it.
	 */
	private final Map<String, Pair<Integer,Integer>> mCalendarStartEnd = new HashMap<String, Pair<Integer,Integer>>();
	private int mGlobalDayMin = 0;
	private int mGlobalDayMax = 23;	
	
	private final boolean mEnableFilters;
	private final boolean mEnableSharing;
	private final boolean mDefaultToList;
	private final boolean mAllowToggle;
	private final boolean mUseExternalFeedback;
	private final String mExternalFeedbackURL;
	private final String mFeedbackOkMessage;
	private final String mFeedbackZipFileId;
	private final String mFeedbackZipFileMd5;

	protected ScheduleConfig(JSONObject object) {
		super(GenieWidget.SCHEDULE, object);

		// Unlike the tag-filtered configs, object is used without a null check, so it must be
		// non-null.
		mEnableFilters = object.optBoolean("enableFilters");
		mEnableSharing = object.optBoolean("enableSharing");
		mDefaultToList = object.optBoolean("defaultToList", false);
		mAllowToggle = object.optBoolean("allowToggle", true);
		mUseExternalFeedback = object.optBoolean("useExternalFeedback", false);
        String feedbackMessageOK = object.optString("feedbackOkMessage", "");
        // A value that arrives as the word null becomes empty; other text is kept whole.
        feedbackMessageOK = feedbackMessageOK.equals("null") ? "" : feedbackMessageOK;
		mFeedbackOkMessage = feedbackMessageOK; 
		

		// The zip id and md5 are both null when the feedbackZip block is absent.
		final JSONObject feedbackZip = object.optJSONObject("feedbackZip");
		if (feedbackZip != null) {
			mFeedbackZipFileId = BaseConfig.optString(feedbackZip, "id");
			mFeedbackZipFileMd5 = BaseConfig.optString(feedbackZip, "md5Hash");
		} else {
			mFeedbackZipFileId = null;
			mFeedbackZipFileMd5 = null;
		}
		
		if(mUseExternalFeedback) {
			mExternalFeedbackURL = BaseConfig.optString(object, "externalFeedbackURL");
		} else {
			mExternalFeedbackURL = null;
		}

	}

	/**
	 * A null day is ignored. Adding the same day again replaces its earlier boundary.
	 */
	public void addEventDayBoundary(String day, int startHour, int endHour){
		if(day != null){
		mCalendarStartEnd.put(day, new Pair<Integer,Integer>(startHour, endHour));
			}
	}
	
	public boolean allowToggle() {
		return mAllowToggle;
	}
	
	public boolean defaultToList() {
		return mDefaultToList;
	}
	
	public boolean enableSharing() {
		return mEnableSharing;
	}
	
	/**
	 * The key must match the string given to addEventDayBoundary exactly. Otherwise a new pair
	 * with the current global range is returned.
	 */
	public Pair<Integer,Integer> getDayBoundary(String date){
		Pair<Integer,Integer> out = mCalendarStartEnd.get(date);
		
		if(out == null){
			out = new Pair<Integer,Integer>(mGlobalDayMin,mGlobalDayMax);
		}
		
		return out;
	}
	
	public String getExternalFeedbackURL() {
		return mExternalFeedbackURL;
	}
	
	public String getFeedbackOkMessege() {
		return mFeedbackOkMessage;
	}
	
	public String getFeedbackZipFileId() {
		return mFeedbackZipFileId;
	}

	public String getFeedbackZipFileMd5() {
		return mFeedbackZipFileMd5;
	}
	public boolean useExternalFeedback() {
		return mUseExternalFeedback;
	}
	
	/**
	 * Affects every later lookup for days without their own boundary. Days already added keep
	 * theirs, and min is not checked against max.
	 */
	public void setGlobalDayBoundary(int min, int max){
		mGlobalDayMin = min;
		mGlobalDayMax = max;
	}

	public boolean getEnableFilters() {
		return mEnableFilters;
	}
}
