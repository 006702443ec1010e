package com.ixnelio.android.db.config.features;

import com.ixnelio.android.db.config.BaseConfig;

import org.json.JSONObject;

/**
 * The "myEvent" features: the allowed actions per entity and how the "email my event" address is
 * chosen ("emailMyEventMode"). The object may be null.
 */
public class MyEventFeatures {

    public enum EmailMyEventMode {
        /** Any address may be typed in. */
        DEFAULT("default"),
        /** Only the logged-in visitor's address, which cannot be edited. */
        LOGGED_IN_CANNOT_EDIT_EMAIL("loggedInCannotEditEmail");

        private final String mKey;

        EmailMyEventMode(String key) {
            mKey = key;
        }

        /**
         * DEFAULT for a null or unknown key.
         */
        public static EmailMyEventMode fromString(String key) {
            for (EmailMyEventMode m : values()) {
                if (m.mKey.equals(key)) {
                    return m;
                }
            }
            return DEFAULT;
        }
    }

    private final ActionsAllowed mAllowedActions;
    private final EmailMyEventMode mEmailMyEventMode;

    public MyEventFeatures(JSONObject object) {
        mAllowedActions = new ActionsAllowed((object == null) ? null : object.optJSONObject("allowedActions"));
        mEmailMyEventMode = EmailMyEventMode.fromString(BaseConfig.optString(object, "emailMyEventMode"));
    }

    public ActionsAllowed getAllowedActions() {
        return mAllowedActions;
    }

    public EmailMyEventMode getEmailMyEventMode() {
        return mEmailMyEventMode;
    }
}
