package com.allerio.android.utils;

/**
 * Lenient number parsing for values read from views and cursors.
 */
public class ValueCheck {

    /**
     * Returns the fallback for null or text that does not parse as a long.
     */
    public static long tryLong(final String value, final long fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (final NumberFormatException e) {
            return fallback;
        }
    }
}
