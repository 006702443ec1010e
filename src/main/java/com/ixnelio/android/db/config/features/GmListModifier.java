package com.ixnelio.android.db.config.features;

import com.allerio.android.R;
import com.ixnelio.android.db.config.BaseConfig;

import org.json.JSONObject;

/**
 * How lists of one entity show their row images: "showThumbnail" (default true) and
 * "defaultThumbnailUrl", used when a row has no image. The object may be null.
 */
public class GmListModifier {

    private final boolean mShowThumbnail;
    private final String mDefaultThumbnailUrl;
    private final int mVersion;

    public GmListModifier(JSONObject object, int version) {
        mShowThumbnail = (object == null) || object.optBoolean("showThumbnail", true);
        mDefaultThumbnailUrl = BaseConfig.optString(object, "defaultThumbnailUrl");
        mVersion = version;
    }

    public String getDefaultThumbnailUrl() {
        return mDefaultThumbnailUrl;
    }

    public int getPlaceholderAssetId() {
        return R.drawable.image_placeholder;
    }

    /**
     * The "features" section's version; 0 when it has none.
     */
    public int getVersion() {
        return mVersion;
    }

    public boolean showThumbnail() {
        return mShowThumbnail;
    }
}
