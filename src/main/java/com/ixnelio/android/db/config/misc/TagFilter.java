package com.ixnelio.android.db.config.misc;

import com.ixnelio.android.db.config.BaseConfig;

import org.json.JSONObject;

/**
 * One list tab of a tag-filtered widget ("aToZ", "country", "featured"), with its "title". The
 * object may be null.
 */
public class TagFilter {

    private final String mTitle;

    public TagFilter(JSONObject object) {
        mTitle = BaseConfig.optString(object, "title");
    }

    public String getTitle() {
        return mTitle;
    }
}
