package com.ixnelio.android.db.config;

import android.content.Context;

import com.allerio.android.R;
import com.ixnelio.android.db.config.widgets.WidgetConfig;

/**
 * Widget icons and icon-set colours.
 */
public final class IconManager {

    private IconManager() {
    }

    /**
     * Nothing reads the icon (see WidgetIcon), so no drawable is looked up.
     */
    public static WidgetIcon getIcon(Context ctx, long namespace, String iconName, String iconSet,
                                     WidgetConfig.IconType iconType) {
        return new WidgetIcon();
    }

    /**
     * The text colour resource of an icon set: light for "white", dark for "default" and "dark",
     * the given default for any other or a null name.
     */
    public static int getFontColourColourId(String iconSetName, int defaultColourResId) {
        final int id;
        if ("white".equals(iconSetName)) {
            id = R.color.icon_set_white;
        } else if ("default".equals(iconSetName) || "dark".equals(iconSetName)) {
            id = R.color.icon_set_dark;
        } else {
            id = defaultColourResId;
        }
        return id;
    }
}
