package com.ixnelio.android.db.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings every widget section shares: "title" and the "widgets" link list. The object may be
 * null, which leaves the title null and the link list empty. Nothing reads the widget type or the
 * tab limit, so they are not kept.
 */
public class BaseConfig {

    private final String mTitle;
    private final List<WidgetLink> mWidgets = new ArrayList<WidgetLink>();

    public BaseConfig(GenieWidget widget, JSONObject object) {
        mTitle = optString(object, "title");

        // optJSONArray: the root object handed in by ArtworkConfig has "widgets" as an object.
        final JSONArray links = (object == null) ? null : object.optJSONArray("widgets");
        if (links != null) {
            for (int i = 0; i < links.length(); i++) {
                final JSONObject link = links.optJSONObject(i);
                if (link != null) {
                    mWidgets.add(new WidgetLink(link));
                }
            }
        }
    }

    /**
     * Like JSONObject.optString, but the text "null" (a JSON null) gives null, and so does a null
     * object. A missing key gives "".
     */
    public static String optString(JSONObject o, String key) {
        if (o == null) {
            return null;
        }
        String s = o.optString(key);
        if ((s == null) || s.equals("null")) {
            s = null;
        }
        return s;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Never null; empty when the section lists no widgets.
     */
    public List<WidgetLink> getWidgets() {
        return mWidgets;
    }

    /**
     * Called by DashboardConfig; the limit is not kept (see above).
     */
    protected void setTabLimit(int limit) {
    }
}
