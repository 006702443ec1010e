package com.ixnelio.common.utils.date;

import com.ixnelio.common.platform.PlatformManager;
import com.ixnelio.common.utils.string.CommonStringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The formatters here are shared statics. A DateFormat keeps mutable state while parsing and
 * formatting, so one instance must not be used by several threads at once.
 */
public class TimeFormatter {
	public static final String TIMEZONE_UTC = "UTC";


	/**
	 * resetTimeZones applies this zone to the locale-dependent formats, and
	 * calculateYearlessShortDatePattern applies it to the pattern it builds.
	 */
	protected static final TimeZone DATA_TIME_ZONE = TimeZone.getTimeZone(TIMEZONE_UTC);
	/**
	 * Simple DateFormatter for extracting Hours.
	 */
	private static final DateFormat HOUR_ONLY =  new UtcDateFormatter("H",Locale.US);

	/**
	 * Simple DateFormatter for extracting Minutes.
	 */
	private static final DateFormat MIN_ONLY = new UtcDateFormatter("mm",Locale.US);


	protected static DateFormat userDefinedTimeFormat;


	/**
	 * Example: 2007-03-01T13:00:00Z
	 * What <b>json</b> uses.
	 */
	private static final DateFormat JSON_FORMAT = new UtcDateFormatter("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US);

	/**
	 * Example: Sat, 07 Sep 2002 00:00:01 Z
	 */
	private static final DateFormat RSS_PUB_FORMAT = new UtcDateFormatter("EEE, dd MMM yyyy HH:mm:ss Z",Locale.US);

	/**
	 * Example: 2007-03-01 13:00:00
	 */
	protected static final DateFormat SQLITE_FORMAT = new UtcDateFormatter("yyyy-MM-dd HH:mm:ss",Locale.US);

	/**
	 * Example: 13:00:00
	 */
	private static final DateFormat SQLITE_TIME_FORMAT = new UtcDateFormatter("HH:mm:ss",Locale.US);

	/**
	 * Example: 13:00
	 */
	private static final DateFormat TIME_FORMAT = new UtcDateFormatter("HH:mm",Locale.US);

	/**
	 * Example January
	 */
	private static DateFormat monthFormat = new UtcDateFormatter("MMMM");

	/**
	 * Shorted date, whatever that means for the locale.
	 */
	private static DateFormat sJavaDateShortFormat = DateFormat.getDateInstance(DateFormat.SHORT);

	private static DateFormat sJavaMediumDateShortTime_LocalTz = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	/**
	 * This is built the same way as the line above. Only resetTimeZones makes the two differ, by
	 * giving this one the UTC zone.
	 */
	private static DateFormat sJavaMediumDateShortTime_UTC = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	/**
	 * Example: 2007-03-01
	 */
	public static final DateFormat ISO8601_DATE = new UtcDateFormatter ("yyyy-MM-dd",Locale.US);
	/**
	 * Example Monday 1 January
	 */
	public static DateFormat dayFormat =  new UtcDateFormatter("EEEE d MMMM");
	/**
	 * Long date. E.g. December 1, 2010.
	 */
	public static DateFormat longDayFormat = DateFormat.getDateInstance(DateFormat.LONG);
	/**
	 * Full date, whatever that means for the locale.
	 */
	public static DateFormat sJavaDateFullFormat = DateFormat.getDateInstance(DateFormat.FULL);
	/**
	 * Long date, whatever that means for the locale.
	 */
	public static DateFormat sJavaDateLongFormat = DateFormat.getDateInstance(DateFormat.LONG);
	/**
	 * Medium date, whatever that means for the locale.
	 */
	public static DateFormat sJavaDateMediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	/**
	 * Example Mon 1 Jan
	 */
	public static DateFormat shortDayFormat =  new UtcDateFormatter("EEE d MMM");
	/**
	 * Example 1
	 */
	public static DateFormat dayOfMonthFormat =  new UtcDateFormatter("d");
	/**
	 * Example Mon
	 */
	public static DateFormat shortDayNameFormat =  new UtcDateFormatter("EEE");
	/**
	 * Example 2:00 PM
	 */
	public static DateFormat timeFormat12Hr =  new UtcDateFormatter("h:mm aa");

	/**
	 * For example, "dd.MM.yyyy" loses ".yyyy" and becomes "dd.MM", and "yy/MM/dd" loses "yy/" and
	 * becomes "MM/dd". At most one separator is removed on each side.
	 */
	private static final Pattern YEARLESS_DATE_PATTERN = Pattern.compile("\\W?[Yy]+\\W?");

	/**
	 * This must stay below YEARLESS_DATE_PATTERN and DATA_TIME_ZONE. Static fields initialise in
	 * textual order, so otherwise the pattern builder would see them as null. It is built from the
	 * default locale at class load.
	 */
	private static DateFormat yearlessShortDate =  new UtcDateFormatter(calculateYearlessShortDatePattern(null));

	/**
	 * Null or empty input returns "". When the current locale starts with "pt", the long
	 * Portuguese morning and afternoon markers are replaced with AM and PM.
	 */
	protected static String abbreviateLocaleString(String formatted){
		if (formatted != null && formatted.length() > 0) {
			if(PlatformManager.platform().getCurrentLocale() != null && PlatformManager.platform().getCurrentLocale().length() > 0 && PlatformManager.platform().getCurrentLocale().startsWith("pt")){
				formatted = formatted.replace("Antes do meio-dia", "AM");
				formatted = formatted.replace("Depois do meio-dia", "PM");
			}
		}
		else
		{
			formatted = "";
		}
		return formatted;

	}

	/**
	 * Uses a regex pattern to catch the 'y's in the pattern and also
	 * eat an optional non-word character on either side (i.e. the spaces / dots etc..)
	 * Detailed explanation:
	 *
     *	  \W?: an optional non-word character
     *	  [Yy]+: one or more of capital Y or lower-case y
     *	  \W?: an optional non-word character
	 *
	 * @param locale The locale you are interested in, if supplied as NULL the default locale will be used.
	 * @return The short date pattern for the given locale without the year pattern.
	 */
	public static String calculateYearlessShortDatePattern(final Locale locale){
		final SimpleDateFormat newFormat;
		if (locale == null){
			// The cast assumes DateFormat returns a SimpleDateFormat for this style; any other
			// subclass throws ClassCastException.
			newFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT);
		} else{
			newFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
		}
		newFormat.setTimeZone(DATA_TIME_ZONE);
		String retVal = newFormat.toPattern();
		final String afterPatternRemoval = YEARLESS_DATE_PATTERN.matcher(retVal).replaceAll("");
		if(afterPatternRemoval != null){
			retVal = afterPatternRemoval.trim();
		}
		return retVal;
	}

	/**
	 * This returns null, not "", for empty or unparseable input, unlike the doFormat methods.
	 */
	public static String convertFromJsonToSqlite(String jsonDateString) {
		String retVal = null;
		if(validateDateString(jsonDateString)){
			try {
				final Date parsed = JSON_FORMAT.parse(jsonDateString);
				retVal = SQLITE_FORMAT.format(parsed);
			} catch (final ParseException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	public static String convertFromSqliteToJson(String date) {
		return doFormatFromSqlite(JSON_FORMAT, date);

	}

	public static Date convertJsonStringToDate(final String toParse) {
		return convertToDate(JSON_FORMAT,toParse);
	}

	public static Date convertSqliteStringToDate(final String toParse) {
		return convertToDate(SQLITE_FORMAT, toParse);
	}

	/**
	 * Attempts to pull out the date from the string.<br>
	 */
	public static Date convertToDate(final DateFormat fmt,final String formatted) {
		// A null string gives null without parsing, and an unparseable one prints a stack trace
		// and also gives null. parse(String) may stop before the end of the text, so trailing
		// characters are ignored.
		Date parsed = null;
		if(formatted != null){
			try {
				parsed = fmt.parse(formatted);
			} catch (final ParseException e) {
				e.printStackTrace();
			}
		}
		return parsed;
	}

	/**
	 *
	 * @param fmt the format to translate the Date to.
	 * @param toFormat The date to translate
	 * @return A String representation of the date.
	 */
	public static String doFormat(final DateFormat fmt, final Date toFormat){
		return fmt.format(toFormat);

	}

	/**
	 * Any exception from parsing or formatting, not only ParseException, gives "".
	 */
	public static String doFormat(final DateFormat fmt, final DateFormat outPutFormat, final String dateInputString){
		if(!validateDateString(dateInputString)){
			return "";
		}
		String retVal;
		try {
			final Date date = fmt.parse(dateInputString);
			retVal = outPutFormat.format(date);
		} catch (final Exception e) {
			e.printStackTrace();
			retVal = "";
		}
		return retVal;
	}

	public static String doFormat(final DateFormat outPutFormat, final String dateInputString, final TimeZone conferenceTimeZone) {
		return doFormatFromSqlite(outPutFormat, dateInputString);
	}

	public static String doFormatFromJson(final DateFormat outPutFormat, final String dateInputString) {
		String retVal;
		if(!validateDateString(dateInputString)){
			return "";
		}
		try {
			final Date date = JSON_FORMAT.parse(dateInputString);
			retVal = outPutFormat.format(date);
		} catch (final Exception e) {
			e.printStackTrace();
			retVal = "";
		}
		return retVal;
	}

	public static String doFormatFromSqlite(final DateFormat outPutFormat, final String dateInputString) {
		String retVal;
		if(!validateDateString(dateInputString)){
			return "";
		}
		try {
			final Date date = SQLITE_FORMAT.parse(dateInputString);
			retVal = outPutFormat.format(date);
		} catch (final Exception e) {
			e.printStackTrace();
			retVal = "";
		}
		return retVal;
	}

	/**
	 * Given a formatter, attempts to format the time using the given format. <br>
	 * Does not adjust to the local timezone as it is already known that only a time is being provided in the form sqlite time <b>(HOUR:MINUTE:SECOND)</b>
	 */
	public static String doFormatTimeOnlyFromSqlite(final DateFormat fmt, final String sqliteTime, final TimeZone conferenceTimeZone) {
		// sqliteTime must not be null, because only ParseException is caught. An unparseable value
		// gives "".
		String retVal;
		try{
			final Date d = SQLITE_TIME_FORMAT.parse(sqliteTime);
			retVal = fmt.format(d);
		} catch (final ParseException e){
			e.printStackTrace();
			retVal = "";
		}
		return retVal;
	}

	/**
	 * Convert the date given in the format to a local time
	 */
	public static String doLocalTimeFormat(final DateFormat dateFormat, final String date) {
		String retVal;
		if(!validateDateString(date)){
			retVal = "";
		}else{
			try{
				final Date d = SQLITE_FORMAT.parse(date);
				retVal = dateFormat.format(d);
			}catch (final ParseException e){
				e.printStackTrace();
				retVal = "";
			}
		}
		return retVal;
    }

	/**
	 * Convert the date given in the format to a local time
	 */
	public static String doRSSLocalTimeFormat(final DateFormat dateFormat, String date) {
		// A date ending in " Z" is returned trimmed but unparsed. On a parse failure the trimmed
		// input is returned rather than "", unlike the other formatters.
		String retVal;
		if(!validateDateString(date)){
			retVal = "";
		}else{
			try{
				date = date.trim();
				// Whitespace-only input that passed validateDateString is empty after the trim.
				if (date.length()<=0){
					retVal = "";
				}else if (date.endsWith(" Z")){
					//don't convert it, leave it alone.
					retVal = date;
				}else{
					final Date d =RSS_PUB_FORMAT.parse(date);
					retVal = dateFormat.format(d);
				}
			}catch (final ParseException e){
				e.printStackTrace();
				retVal = date;
			}
		}
		return retVal;

	}

	/**
	 * An unknown input type or an unparseable date gives "". When inUTC is true the formatter set
	 * to UTC is used; otherwise the one left in the default time zone.
	 */
	public static String formatMediumDateShortTime(final INPUT inputType,final String date,final boolean inUTC){
		String formatted;
		if(!validateDateString(date)){
			formatted = "";
		} else{
			Date toFormat;
			switch(inputType){
			case JSON:
				toFormat = convertJsonStringToDate(date);
				break;
			case SQLITE:
				toFormat = TimeFormatter.convertSqliteStringToDate(date);
				break;
			default:
				toFormat = null;
				break;
			}
			if(toFormat == null){
				formatted = "";
			}else if(inUTC){
				formatted = doFormat(sJavaMediumDateShortTime_UTC,toFormat);
			}
			else{
				formatted = doFormat(sJavaMediumDateShortTime_LocalTz,toFormat);
			}
		}
		return formatted;
	}

	public static TimeZone getDataTimeZone(){
		return DATA_TIME_ZONE;
	}

	public static String getHourFromJson(final String json){
		return doFormatFromJson(HOUR_ONLY, json);
	}

	public static String getMinFromJson(final String json){
		return doFormatFromJson(MIN_ONLY, json);
	}

	public static String getMonthName(final DateFormat dateFormat, final String date) {
		return doFormat(dateFormat, monthFormat, date);
	}

	public static String getNowAsJsonString() {
		return JSON_FORMAT.format(new Date());
	}

	public static String getShortDayFromJson(final String dateInDBFormat) {
		return doFormatFromJson(shortDayNameFormat, dateInDBFormat);
	}

	public static String getShortDayFromSqlite(final String dateInDBFormat) {
		return doFormatFromSqlite(shortDayNameFormat, dateInDBFormat);
	}

	/**
	 * This uses a Calendar in the default time zone, not UTC, so the result is local midnight, and
	 * null means today. For example, 2013-04-12 15:03:23 local becomes 2013-04-12 00:00:00.000
	 * local.
	 */
	public static Date getStartOfDay(Date d) {

		Calendar dCal = Calendar.getInstance();
        if (d != null) {
            dCal.setTime(d);
        }
        dCal.set(Calendar.HOUR_OF_DAY, 0);
        dCal.set(Calendar.MINUTE, 0);
        dCal.set(Calendar.SECOND, 0);
        dCal.set(Calendar.MILLISECOND, 0);
        d=dCal.getTime();
        return d;
	}

	public static String getTimeFromJsonDate(final String sqliteDate) {
		return doFormatFromJson(TIME_FORMAT, sqliteDate);
	}

	public static String getTimeFromSqliteDate(final String sqliteDate) {
		return doFormatFromSqlite(TIME_FORMAT, sqliteDate);
	}

	public static String getYearlessShortDateFromSqlite(final String sqliteDate){
		return doFormatFromSqlite(yearlessShortDate, sqliteDate);
	}

	/**
	 * The locale-dependent formats are created in the default time zone and do not format in UTC
	 * until this runs.
	 */
	public static void init(){
		resetTimeZones();
	}

	/**
	 * This should only be called when the language changes
	 *
	 * @param locale
	 *            The new locale we should be formatting the patterns for.
	 */
	public static void resetFormatting(final Locale locale) {
		sJavaDateFullFormat = DateFormat.getDateInstance(DateFormat.FULL, locale);
		sJavaDateLongFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
		sJavaDateMediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		sJavaDateShortFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);

		sJavaMediumDateShortTime_UTC = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
		sJavaMediumDateShortTime_LocalTz = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
		timeFormat12Hr = new UtcDateFormatter("h:mm aa", locale);
		dayFormat =  new UtcDateFormatter("EEEE d MMMM", locale);
		monthFormat = new UtcDateFormatter("MMMM", locale);

		shortDayFormat =  new UtcDateFormatter("EEE d MMM", locale);
		shortDayNameFormat = new UtcDateFormatter("EEE", locale);
		yearlessShortDate =  new UtcDateFormatter(TimeFormatter.calculateYearlessShortDatePattern(locale));
		dayOfMonthFormat = new UtcDateFormatter("d", locale);

		// After a reset, longDayFormat uses this fixed pattern instead of the locale's LONG style
		// that it had at class load.
		longDayFormat = new UtcDateFormatter("EEEE d MMMM, yyyy - h:mm a", locale);
		// Cleared so that no format built for the previous locale stays in use.
		userDefinedTimeFormat = null;
		// This must come after all the assignments above, because new DateFormat instances start
		// in the default time zone.
		resetTimeZones();

	}

	/**
	 * sJavaMediumDateShortTime_LocalTz is left out, so it keeps the default time zone that
	 * formatMediumDateShortTime uses when inUTC is false.
	 */
	private static void resetTimeZones() {
		//  reset the timezone on the locale-dependent formats
		sJavaDateFullFormat.setTimeZone(DATA_TIME_ZONE);
		sJavaDateLongFormat.setTimeZone(DATA_TIME_ZONE);
		sJavaDateMediumFormat.setTimeZone(DATA_TIME_ZONE);
		sJavaDateShortFormat.setTimeZone(DATA_TIME_ZONE);
		sJavaMediumDateShortTime_UTC.setTimeZone(DATA_TIME_ZONE);
	}

	/**
	 * Null input gives null output, whereas the String-based methods give "".
	 */
	public static String toJsonString(final Date date) {
		String formatted = null;
	if(date != null){
			try {
				formatted = JSON_FORMAT.format(date);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return formatted;
	}

	/**
	 * Will return in the form: 2013-04-12T15:03:23Z
	 * @param date The date in milliseconds
	 * @return A String in the form 2013-04-12T15:03:23Z that corresponds to @param date.
	 */
	public static String toJsonString(final long date){
		return toJsonString(new Date(date));
	}

	public static String toNumericDayString(final Date date){
		String formatted = null;
		if(date != null){
			try {
				formatted = ISO8601_DATE.format(date);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return formatted;
	}

	/**
	 * When this check fails, every String entry point that calls it returns "" before parsing, or
	 * null in convertFromJsonToSqlite.
	 */
	protected static boolean validateDateString(final String date){
		return CommonStringUtils.has(date);
	}


	/**
	 * Provides enums for the different types of input on the api.
	 */
	public enum INPUT{
		/**
		 * formatMediumDateShortTime maps only these two constants. A new constant falls to its
		 * default branch and formats as "".
		 */
		JSON,SQLITE
	}
}
