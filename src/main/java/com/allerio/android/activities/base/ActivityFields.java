package com.allerio.android.activities.base;

/**
 * Marker for classes that share the activities' extra keys. It defines no members.
 */
public interface ActivityFields {
}
