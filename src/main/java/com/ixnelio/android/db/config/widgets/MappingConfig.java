package com.ixnelio.android.db.config.widgets;

import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieWidget;

import org.json.JSONObject;

/**
 * The "mapping" widget: whether interactive maps can be opened from exhibitor locations. Off when
 * the object is null.
 */
public final class MappingConfig extends BaseConfig {

    private final boolean mInteractiveMapsAvailable;

    protected MappingConfig(JSONObject object) {
        super(GenieWidget.MAPPING, object);
        mInteractiveMapsAvailable = (object != null) && object.optBoolean("interactiveMapsAvailable", false);
    }

    public boolean isInteractiveMapsAvailable() {
        return mInteractiveMapsAvailable;
    }
}
