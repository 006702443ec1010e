package com.ixnelio.android.db.config;

import com.ixnelio.android.db.config.widgets.WidgetConfig;

/**
 * A resolved widget icon: its name, the drawable found for it (0 when none) and the variant.
 */
public class WidgetIcon {

    private final String mName;
    private final int mResId;
    private final WidgetConfig.IconType mIconType;

    public WidgetIcon(String name, int resId, WidgetConfig.IconType iconType) {
        mName = name;
        mResId = resId;
        mIconType = iconType;
    }

    public WidgetConfig.IconType getIconType() {
        return mIconType;
    }

    public String getName() {
        return mName;
    }

    public int getResId() {
        return mResId;
    }
}
