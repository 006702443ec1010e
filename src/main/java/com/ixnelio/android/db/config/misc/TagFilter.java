package com.ixnelio.android.db.config.misc;

import org.json.JSONObject;

/**
 * One list tab of a tag-filtered widget ("aToZ", "country", "featured"). Nothing reads its
 * settings, so none are kept. The object may be null.
 */
public class TagFilter {

    public TagFilter(JSONObject object) {
    }
}
