/*
 * Reads the activity stream widget's sponsor switch, which is off when the key is missing.
 */
package com.ixnelio.android.db.config.widgets;

import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieWidget;

import org.json.JSONObject;

/**
 * The "activityStream" widget: whether the sponsor advert sits above the stream.
 */
public final class ActivityStreamConfig extends BaseConfig {

    private final boolean mSponsorDisplayed;

    /**
     * The object must not be null; WidgetConfig builds this only when the section exists.
     */
    protected ActivityStreamConfig(JSONObject object) {
        super(GenieWidget.ACTIVITYSTREAM, object);
        mSponsorDisplayed = object.optBoolean("sponsorDisplayed", false);
    }

    public boolean isSponsorDisplayed() {
        return mSponsorDisplayed;
    }
}
