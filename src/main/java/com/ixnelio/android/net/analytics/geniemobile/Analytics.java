package com.ixnelio.android.net.analytics.geniemobile;

import android.content.Context;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.config.GenieWidget;

/**
 * Usage events. They are only logged; no analytics server is used.
 */
public class Analytics {

    public static void notifyDataVersionUpdated(Context context, String versionName) {
        Log.info("^ ANALYTICS: data version updated to " + versionName);
    }

    public static void notifyWidgetOpen(Context context, GenieWidget widget) {
        Log.info("^ ANALYTICS: widget opened " + widget);
    }
}
