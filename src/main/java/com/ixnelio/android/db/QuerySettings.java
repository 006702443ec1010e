package com.ixnelio.android.db;

/**
 * Implemented by the list screens that pass list query settings. Their bundle keys
 * ("query_setting_*") are written out where they are used, so none are declared here.
 */
public interface QuerySettings {
}
