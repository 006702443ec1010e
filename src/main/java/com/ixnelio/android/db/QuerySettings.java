package com.ixnelio.android.db;

/**
 * Bundle keys of the list query settings (filter text, featured/favourite flags, locations, tag
 * filter).
 */
public interface QuerySettings {
    String QUERY_SETTING_FILTER_TEXT = "query_setting_filter_text";
    String QUERY_SETTING_ISFEATURED = "query_setting_isfeatured";
    String QUERY_SETTING_ISFAVOURITE = "query_setting_isfavourite";
    String QUERY_SETTING_HIDE_IF_NO_LOCATION = "query_setting_hide_if_no_location";
    String QUERY_SETTING_USE_EXPANDED_LOCATIONS = "query_setting_use_expanded_locations";
    String QUERY_SETTING_FILTER_LIST = "query_setting_filter_list";
}
