package com.ixnelio.android.db.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings every widget section shares: its widget type, "title", the "widgets" link list and the
 * tab limit. The object may be null, which leaves the title null and the link list empty.
 */
public class BaseConfig {

    private static final int DEFAULT_TAB_LIMIT = 4;

    private final GenieWidget mWidget;
    private final String mTitle;
    private final List<WidgetLink> mWidgets = new ArrayList<WidgetLink>();
    private int mTabLimit = DEFAULT_TAB_LIMIT;

    public BaseConfig(GenieWidget widget, JSONObject object) {
        mWidget = widget;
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

    public int getTabLimit() {
        return mTabLimit;
    }

    public String getTitle() {
        return mTitle;
    }

    public GenieWidget getWidget() {
        return mWidget;
    }

    /**
     * Never null; empty when the section lists no widgets.
     */
    public List<WidgetLink> getWidgets() {
        return mWidgets;
    }

    protected void setTabLimit(int limit) {
        mTabLimit = limit;
    }
}
