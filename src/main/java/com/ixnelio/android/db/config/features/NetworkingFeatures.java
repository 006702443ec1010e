package com.ixnelio.android.db.config.features;

import org.json.JSONObject;

/**
 * The "networking" features: meetings and messages between visitors, plus the visitor list's
 * images. Both switches are off when the section or key is missing.
 */
public class NetworkingFeatures extends GmListModifier {

    private final boolean mEnableMeetings;
    private final boolean mEnableMessages;

    public NetworkingFeatures(JSONObject object, int version) {
        super(object, version);
        mEnableMeetings = (object != null) && object.optBoolean("enableMeetings", false);
        mEnableMessages = (object != null) && object.optBoolean("enableMessages", false);
    }

    public boolean isEnableMeetings() {
        return mEnableMeetings;
    }

    public boolean isEnableMessages() {
        return mEnableMessages;
    }
}
