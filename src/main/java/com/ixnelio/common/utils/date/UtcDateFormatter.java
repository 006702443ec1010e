/*
 * Pins a SimpleDateFormat to the UTC time zone in both constructors, so parsing and formatting
 * never use the JVM's default zone.
 */
package com.ixnelio.common.utils.date;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A SimpleDateFormat that parses and formats in UTC.
 */
public class UtcDateFormatter extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	public UtcDateFormatter(final String pattern) {
		super(pattern);
		setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public UtcDateFormatter(final String pattern, final Locale locale) {
		super(pattern, locale);
		setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
