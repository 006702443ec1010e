package com.ixnelio.android.db.config.widgets;

import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieWidget;

import org.json.JSONObject;

/**
 * The "youTube" widget: the channel "user" and the "tag" filter (space separated). Both are ""
 * when missing; the object may be null.
 */
public final class YouTubeConfig extends BaseConfig {

    private final String mUser;
    private final String mTag;

    protected YouTubeConfig(JSONObject object) {
        super(GenieWidget.YOUTUBE, object);
        mUser = (object == null) ? "" : object.optString("user", "");
        mTag = (object == null) ? "" : object.optString("tag", "");
    }

    public String getTag() {
        return mTag;
    }

    public String getUser() {
        return mUser;
    }
}
