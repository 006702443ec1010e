package com.ixnelio.android.db.config;

import android.content.Context;

import com.allerio.android.R;
import com.ixnelio.android.db.config.widgets.WidgetConfig;

import java.util.Locale;

/**
 * Finds widget icons and icon-set colours among the app's resources.
 */
public final class IconManager {

    private IconManager() {
    }

    /**
     * Looks for the drawable "icon_[set]_[name]" (with "_tab" appended for the TABS variant), then
     * for the same name without the set. The namespace is not used: all events share the app's
     * icons. The icon's resource id is 0 when neither exists.
     */
    public static WidgetIcon getIcon(Context ctx, long namespace, String iconName, String iconSet,
                                     WidgetConfig.IconType iconType) {
        final String suffix = (iconType == WidgetConfig.IconType.TABS) ? "_tab" : "";
        int id = 0;
        if (iconName != null) {
            if (iconSet != null) {
                id = findDrawable(ctx, "icon_" + iconSet + "_" + iconName + suffix);
            }
            if (id == 0) {
                id = findDrawable(ctx, "icon_" + iconName + suffix);
            }
        }
        return new WidgetIcon(iconName, id, iconType);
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

    private static int findDrawable(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name.toLowerCase(Locale.US), "drawable", ctx.getPackageName());
    }
}
