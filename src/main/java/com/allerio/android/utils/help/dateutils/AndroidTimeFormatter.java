package com.allerio.android.utils.help.dateutils;

import android.content.Context;

import com.ixnelio.common.utils.date.TimeFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * TimeFormatter that follows the device's 12/24-hour setting for times.
 */
public class AndroidTimeFormatter extends TimeFormatter {

    /**
     * The user's time format, built on first use (and again after resetFormatting clears it).
     */
    private static synchronized DateFormat getUserTimeFormat(final Context context, final TimeZone zone) {
        if (userDefinedTimeFormat == null) {
            if (android.text.format.DateFormat.is24HourFormat(context)) {
                userDefinedTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                userDefinedTimeFormat = (DateFormat) timeFormat12Hr.clone();
            }
        }
        userDefinedTimeFormat.setTimeZone(zone);
        return userDefinedTimeFormat;
    }

    /**
     * Formats the time of an SQLite date-time ("yyyy-MM-dd HH:mm:ss"); "" on bad input.
     */
    public static String doFormatTime(final Context context, final String sqliteDateTime, final TimeZone zone) {
        final DateFormat fmt = getUserTimeFormat(context, zone);
        synchronized (fmt) {
            return doFormat(fmt, sqliteDateTime, zone);
        }
    }
}
