package com.ixnelio.android.db.config;

import org.json.JSONObject;

/**
 * One entry of a config's "widgets" list: the widget it opens ("type"), its module key, label and
 * icon name.
 */
public class WidgetLink {

    private final GenieWidget mType;
    private final String mKey;
    private final String mTitle;
    private final String mIcon;

    public WidgetLink(JSONObject object) {
        mType = GenieWidget.fromString(BaseConfig.optString(object, "type"));
        mKey = BaseConfig.optString(object, "key");
        mTitle = BaseConfig.optString(object, "title");
        mIcon = BaseConfig.optString(object, "icon");
    }

    public String getIcon() {
        return mIcon;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public GenieWidget getType() {
        return mType;
    }
}
