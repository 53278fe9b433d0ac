/*
 * Gathers static helpers that the app calls from many places. Most of them parse and format dates,
 * either with fixed patterns or with the device's own date and time formats. Others read Cursor
 * columns with case-insensitive fallbacks, find files through StorageManager, pick icons from flag
 * bits, format sizes and distances, and adjust views. The device-format helpers get their context
 * from EyeGuideCFApp.getInstance(), so the application object must exist before they run. The
 * shared state is three static formatters and the time of the last allowed action.
 */
package de.teldatix.android.eyeguidecf.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class DateUtils {
	/**
	 * parseShortDateTime and formatShortDateTime share this formatter, so both directions use the
	 * same minute-precision pattern in the default time zone; a round trip drops seconds.
	 */
	private static final SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
	/**
	 * The English locale keeps day and month names English whatever the device language is, so
	 * parseAnyDate can read the text back with its first RFC pattern.
	 */
	private static final SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH);
	/**
	 * The pattern has no separator between date and time, which is why parseUtcDate strips the ISO
	 * 'T' before parsing; that method also sets this formatter's zone to UTC on every call.
	 */
	private static final DateFormat compactDateTimeFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.ROOT);
	
	
	/**
	 * Builds a new formatter per call and turns any exception into null, which the callers read as
	 * "try the next pattern". DateFormat.parse may stop before the end of the text, so callers
	 * list longer patterns first.
	 */
	private static Date parseDate(String format, String input, Locale locale) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(format, locale);
			return df.parse(input);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Goes through getStringColumn, so an empty cursor, a missing column, SQL NULL or the text
	 * "null" all give -1; non-numeric text throws NumberFormatException from Integer.valueOf.
	 */
	public static Integer getIntColumn(Cursor cursor,String columnName) {
		String testValue =getStringColumn(cursor,columnName);
		if (!TextUtils.isEmpty(testValue)) return Integer.valueOf(testValue);
		return -1;
	}

	
	/**
	 * Synchronized on the class; looks up the column by its exact name, then in upper case, then
	 * in lower case, and logs and returns "" when none of them exists.
	 */
	public synchronized static String getStringColumn(Cursor cursor,String columnName) {
		if (cursor == null || cursor.getCount() < 1) {
			return "";
		}
		// Position -1 is before the first row, where reading would fail, so the caller's cursor is
		// moved to the first row as a side effect.
		if (cursor.getPosition() == -1) {
			cursor.moveToFirst();
		}
		
		String rc = "";
		int index = cursor.getColumnIndex(columnName);
		if (index > -1) {
			rc = cursor.getString(index);
		} else {		
			index = cursor.getColumnIndex(columnName.toUpperCase(Locale.ENGLISH));
			if (index > -1) {
				rc = cursor.getString(index);	
			} else {
				index = cursor.getColumnIndex(columnName.toLowerCase(Locale.ENGLISH));
				if (index > -1) {
					rc = cursor.getString(index);
				} else {
					AppLogger.logInfo("WARNING: unknown field: "+columnName);
				} 
			}
		}
		
		// SQL NULL and the literal text "null" (any case) both become "", so callers cannot tell
		// them apart from an empty value.
		if (rc == null || (!TextUtils.isEmpty(rc)&&rc.equalsIgnoreCase("null"))) {
			return "";
		}
		
		return rc;
	}
	

	/**
	 * Passes false, so the result always holds the device-formatted date, a space and the time,
	 * even at midnight.
	 */
	public static String formatDate(Date date) {
		return formatDateWithOptionalTime(date, false);
	}
	
	/**
	 * Unlike the other parsers here, this one lets ParseException reach the caller instead of
	 * returning null.
	 */
	public static Date parseShortDateTime(String input) throws ParseException {
		SimpleDateFormat sdf = shortDateTimeFormat;
		return sdf.parse(input);
	}	
	
	/**
	 * Reads a 14-digit timestamp in the default time zone, the inverse of formatCompactTimestamp.
	 * Surrounding whitespace is trimmed; a parse failure is logged and gives 0.
	 */
	public static long parseCompactTimestamp(String input) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
		try {
			return f.parse(input.trim()).getTime();
		} catch (ParseException e) {
			AppLogger.logThrowable(DateUtils.class.getName(), e);
			return 0;
		}
	}
	
	/**
	 * Tries the RFC-style patterns first and the ISO ones second, returning null when neither
	 * matches.
	 */
	public static Date parseAnyDate(String input) {
		Date date = null;
		
		// Upper-casing in the default locale turns a lowercase 't' or 'z' into the 'T' that the
		// ISO patterns expect and the 'Z' that parseIsoDate rewrites.
		String normalizedInput = input.toUpperCase();
		date = parseRfcDate(normalizedInput);
		if (date == null) {
			date = parseIsoDate(normalizedInput);
		}
		
		return date;
	}
	
	/**
	 * Returns the first of the three patterns that parses, or null; the last pattern has no zone
	 * and so parses in the default time zone.
	 */
	private static Date parseIsoDate(String input) {
		//Z instead of -0000
		//+01:00 instead of -0100
		
		String[] formats = new String[] { 
			"yyyy-MM-dd'T'HH:mm:ssZZZ", 
			"yyyy-MM-dd'T'HH:mm:ss.SSSZZZ",
			"yyyy-MM-dd'T'HH:mm:ss"
		};
		
		Date date = null;
		
		// Every "Z" becomes "-0000". Input longer than 20 characters keeps its first 19 and loses
		// all colons after that.
		String normalizedInput = input.replace("Z", "-0000");
		// A 19-character date-time is exactly "yyyy-MM-ddTHH:mm:ss". For input ending ":30+01:00",
		// the tail "+01:00" becomes "+0100", which matches ZZZ. Input ending ":30Z" becomes
		// ":30-0000" and parses as UTC.
		normalizedInput = normalizedInput.length() > 20 ?
				normalizedInput.substring(0, 19) + normalizedInput.substring(19).replace(":", "") : normalizedInput;
					
		// An input with fraction, such as ":30.123+0100", fails the first pattern at the '.' and
		// is then read by the second.
		for (String format : formats) {
			date = parseDate(format, normalizedInput, Locale.ENGLISH);
			if (date != null) {
				return date;
			}
		}
		
		return date;
	}
	
	/**
	 * Any input containing a comma is taken to start with a day name. Numeric-offset (ZZZ)
	 * patterns come before zone-name (zzz) ones, and seconds before minutes only, so a shorter
	 * pattern cannot accept the input early and drop its seconds or zone.
	 */
	private static Date parseRfcDate(String input) {
		String[] formats = new String[] { 
			"EEE, dd MMM yyyy HH:mm:ss ZZZ",
			"EEE, d MMM yyyy HH:mm:ss ZZZ",
			"EEE, d MMM yyyy HH:mm ZZZ",
			"EEE, d MMM yyyy HH:mm:ss zzz",
			"EEE, d MMM yyyy HH:mm zzz",
			"EEE, d MMM yyyy HH:mm:ss",
			"EEE, d MMM yyyy HH:mm"
			};

		// formats without the leading day name
		String[] formatsWithoutDay = new String[] { 
			"d MMM yyyy HH:mm:ss zzz",
			"d MMM yyyy HH:mm zzz",
			"d MMM yyyy HH:mm:ss",
			"d MMM yyyy HH:mm",
			};
		
		Date date = null;
		
		// Only the list that fits the comma is tried; "5 JAN ..." without a day name never reaches
		// the "EEE, " patterns.
		if (input.contains(",")) {
			for (String parseFormat : formats) {
				date = DateUtils.parseDate(parseFormat, input, Locale.ENGLISH);		
				if (date != null) {
					break;
				}
			}
		} else {
			for (String parseFormat : formatsWithoutDay) {
				date = DateUtils.parseDate(parseFormat, input, Locale.ENGLISH);		
				if (date != null) {
					break;
				}
			}
		}
		
		return date;
	}
	
	
	/**
	 * Gives the device's long date format; only formatLongDateWithOptionalTime uses it.
	 */
	private static java.text.DateFormat getLongDateFormat() {
		java.text.DateFormat df = android.text.format.DateFormat.getLongDateFormat(EyeGuideCFApp.getInstance().getApplicationContext());
		return df;
	}
	
	/**
	 * Gives the device time format, which follows the user's 12/24-hour setting; every time string
	 * built in this class comes from here.
	 */
	private static java.text.DateFormat getTimeFormat() {
		java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(EyeGuideCFApp.getInstance().getApplicationContext());
		return df;
	}
	
	/**
	 * Takes the first non-word character of the default-locale date-time pattern. For "dd.MM.yy
	 * HH:mm" that is "."; for "M/d/yy h:mm a" it is "/". If the pattern has no such character, "."
	 * is returned.
	 */
	public static String getDateSeparator() {
		SimpleDateFormat df = new SimpleDateFormat();
		String format = df.toPattern();
		
		Pattern p = Pattern.compile("[^\\w]");
		Matcher m = p.matcher(format);
		
		if (m.find()) {
			String separator = m.group(0);
			if (!TextUtils.isEmpty(separator)) {
				return separator;
			}
		}
		
		return ".";
	}

	/**
	 * Short numeric or long form, depending on the language rule in getLocalDateFormat.
	 */
	public static String formatLocalDate(Date date) {
		DateFormat df = DateUtils.getLocalDateFormat();
		return df.format(date);
	}
	
	/**
	 * Removes every 'Z' and 'T', so "yyyy-MM-ddTHH:mm:ssZ" becomes the compact
	 * "yyyy-MM-ddHH:mm:ss" and is read as UTC. This is the inverse of formatIsoUtc. A failure is
	 * logged and gives null.
	 */
	public static Date parseUtcDate(String input) {
		compactDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			String tmp = input.replace("Z", "");
			tmp = tmp.replace("T", "");
			
			return compactDateTimeFormat.parse(tmp);
		} catch (ParseException e) {
			AppLogger.logException(e);
		}
		
		return null;
	}

	/**
	 * Subtracts one from the major version, so versionName "5.2.1" gives "4". An empty or
	 * non-numeric major version is logged and gives "0".
	 */
	public static String getPreviousMajorVersion() {
		String majorVersion = getAppMajorVersion();
		try {
			int tmp = Integer.parseInt(majorVersion);
			return Integer.toString(tmp - 1);
		} catch (Exception e) {
			AppLogger.logException(e);
			return "0";
		}
	}

	/**
	 * Returns {date, time}, both in device formats; formatTalkDates compares these strings
	 * directly, so formatting here decides what counts as the same day or time.
	 */
	public static String[] formatDateAndTimeParts(Date date) {
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(date);
		
		DateFormat dateformat = DateUtils.getLocalDateFormat();
		String dateStr = dateformat.format(date);
		
		DateFormat timeFormat = DateUtils.getTimeFormat();
		String timeStr = timeFormat.format(date);
		
		
		return new String[] { dateStr, timeStr };
	}

	public static String formatTime(Date date) {
		DateFormat timeFormat = DateUtils.getTimeFormat();
		return timeFormat.format(date);
	}

	public static String formatShortDateTime(Date date) {
		SimpleDateFormat sdf = shortDateTimeFormat;
		return sdf.format(date);
	}

	/**
	 * Formats 00:33 in the device time format and takes the character before "33". "00:33" gives
	 * ":" and "12.33 AM" gives "."; if "33" is missing or at index 0, ":" is returned. Hour 0
	 * keeps the hour digits from ever reading "33".
	 */
	public static String getTimeSeparator() {
		Calendar cal = GregorianCalendar.getInstance();
		cal.set(1900, 0, 1, 0, 33, 0);

		DateFormat df = android.text.format.DateFormat.getTimeFormat(EyeGuideCFApp.getInstance().getApplicationContext());
		String dateStr = df.format(cal.getTime());
		
		int index = dateStr.indexOf("33");
		if (index >= 1) {
			return dateStr.substring(index - 1, index);
		}
		
		return ":";
	}
	
	/**
	 * Produces "yyyy-MM-ddTHH:mm:ssZ" in UTC without milliseconds; parseUtcDate and parseAnyDate
	 * both read this form back.
	 */
	public static String formatIsoUtc(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		return dateFormat.format(date) + "T" + timeFormat.format(date) + "Z";
	}

	/**
	 * With omitTimeIfZero false, the time is always appended. With true, only exactly 00:00:00
	 * local time gives the date alone; milliseconds are not checked.
	 */
	public static String formatDateWithOptionalTime(Date date, boolean omitTimeIfZero) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		
		// HOUR_OF_DAY is the 24-hour field, so only midnight counts as a zero time here and prints
		// the date alone.
		if (!omitTimeIfZero || cal.get(Calendar.HOUR_OF_DAY)!=0||cal.get(Calendar.MINUTE)!=0||cal.get(Calendar.SECOND)!=0) {
			return getLocalDateFormat().format(date) + " " + getTimeFormat().format(date);
		}
		return getLocalDateFormat().format(date);

	}

	/**
	 * Null, empty or '@'-less input is rejected before the platform EMAIL_ADDRESS pattern runs; if
	 * that pattern field is null, any input with '@' counts as valid.
	 */
	public static boolean isValidEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		
		if (!email.contains("@")) {
			return false;
		}
		
		Pattern p = Patterns.EMAIL_ADDRESS;
		if (p == null || p.matcher(email).matches()) {
			return true;
		}

		return false;
	}

	/**
	 * For Chinese ("zh") the device's long date format is used; for every other language the short
	 * date format is used. Both come from the app context, so they follow the device settings.
	 */
	public static DateFormat getLocalDateFormat() {
		DateFormat df = null;
		
		String lang = Locale.getDefault().getLanguage();
		if ("zh".equals(lang)) {
			df = android.text.format.DateFormat.getLongDateFormat(EyeGuideCFApp.getInstance().getApplicationContext());	
		} else {
			df = android.text.format.DateFormat.getDateFormat(EyeGuideCFApp.getInstance().getApplicationContext());	
		}
		return df;
	}

	/**
	 * getDateKey relies on the first eight characters of this string being yyyyMMdd.
	 */
	public static String currentCompactTimestamp() {
		Date now = new Date();
		return formatCompactTimestamp(now);
	}

	/**
	 * Fourteen digits in the default time zone, for example 10:15:30 ends in "101530";
	 * parseCompactTimestamp reads this form back.
	 */
	public static String formatCompactTimestamp(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
		return f.format(date);
	}

	/**
	 * Unlike formatShortDateTime, this uses UTC and keeps seconds.
	 */
	public static String formatUtcDateTime(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}
	
	public static String currentUtcDateTime() {
		Date now = new Date();
		return formatUtcDateTime(now);
	}
	
	/**
	 * Inclusive: a date exactly 5000 ms in the past with a threshold of 5000 gives true. A future
	 * date gives a negative difference and so false for any non-negative threshold. It uses
	 * wall-clock time.
	 */
	public static boolean isOlderThan(Date date, long timeInMilliSeconds) {
		long current = System.currentTimeMillis();
		return (current - date.getTime() >= timeInMilliSeconds);
	}

	/**
	 * Uses the same exact, upper, lower lookup order as getStringColumn, but converts case in the
	 * default locale and leaves the cursor position alone. It returns -1 for an empty cursor, an
	 * empty name or no match.
	 */
	public synchronized static int getColumnIndexIgnoreCase(Cursor cursor,
			String columnName) {
		if (cursor == null || cursor.getCount() < 1) {
			return -1;
		}
		
		if (columnName == null || TextUtils.isEmpty(columnName)) {
			return -1;
		}

		int index = cursor.getColumnIndex(columnName);
		if (index > -1) {
			return index;
		}

		index = cursor.getColumnIndex(columnName.toUpperCase());
		if (index > -1) {
			return index;
		}

		index = cursor.getColumnIndex(columnName.toLowerCase());
		return index;
	}
	
	/**
	 * Returns the file StorageManager resolves for this name only if it exists on disk, otherwise
	 * null.
	 */
	public static File getBackgroundFileIfExists(String fileName) {
		StorageManager.INSTANCE.getBackgroundDir();
		File file = StorageManager.INSTANCE.getBackgroundFile(fileName);
		if (file != null && file.exists()) {
			return file;
		}

		return null;
	}

	/**
	 * Prints a form such as "Mon, 05 Jan yyyy 10:15:30 +0100" with the device's zone offset.
	 */
	public static String formatHttpDate(Date date) {
		SimpleDateFormat sdf = httpDateFormat;
		return sdf.format(date);
	}

	/**
	 * Uses the device's long date form even for Chinese and non-Chinese alike, unlike
	 * getLocalDateFormat; the time, if wanted, is joined with a single space.
	 */
	public static String formatLongDateWithOptionalTime(Date date, boolean wantTime) {
		DateFormat dateFormat = getLongDateFormat();
		String dateStr = dateFormat.format(date);
		
		if (wantTime) {
			DateFormat timeFormat = getTimeFormat();
			String timeStr = timeFormat.format(date);
			dateStr += " " + timeStr;
		}
		return dateStr;
	}

	/**
	 * Logs the outcome on every call, so frequent callers fill the log.
	 */
	public static boolean isWordlistAvailable() {
		boolean rc = FeatureFlags.INSTANCE.isAvailable("WORDLIST");
		
		if (rc) {
			AppLogger.logInfo("wordlist is available");
		} else {
			AppLogger.logInfo("wordlist is NOT available");
		}
		
		return rc;
	}

	/**
	 * Parses the byte count as a float and divides by 1024 up to three times. "1536" gives "1.50
	 * KBytes". Values of 1024 GB and more stay in GBytes, so 2048 GB prints "2048.00 GBytes".
	 * Non-numeric input throws NumberFormatException.
	 */
	public static String formatFileSize(String input) {
		float fileSize = Float.parseFloat(input);
		
		String unit = "Bytes";
		if (fileSize >= 1024) {
			fileSize = fileSize / 1024;
			unit = "KBytes";
		}
		
		if (fileSize >= 1024) {
			fileSize = fileSize / 1024;
			unit = "MBytes";
		}
		
		if (fileSize >= 1024) {
			fileSize = fileSize / 1024;
			unit = "GBytes";
		}
		
		// "####.00" prints no digit before the point for values below one, so 0.5 prints ".50";
		// the decimal separator follows the default locale.
		DecimalFormat df = new DecimalFormat("####.00");
		df.setMinimumFractionDigits(2);

		String fileSizeString = "";
		try {
			fileSizeString = df.format(fileSize);
		} catch (Exception ignore) {
		}
		return fileSizeString + " " + unit;
	}
	
	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}

	/**
	 * Uses today's date with the given hour and minute. formatTalkDates needs the device's own
	 * spelling of midnight and 23:59, such as "12:00 AM", because that spelling does not end with
	 * "00:00".
	 */
	private static String formatTimeOfDay(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return getTimeFormat().format(cal.getTime());
	}

	/**
	 * Both arrays are {date, time} pairs from formatDateAndTimeParts. Three cases are chosen.
	 * Start at midnight and end at midnight or 23:59 counts as all day. Identical start and end
	 * gives "starts from" text. Anything else is a range. forList adds the dates; otherwise the
	 * all-day case shows only the localized all-day text.
	 */
	private static String formatTalkDates(String[] startParts, String[] endParts, boolean forList) {
		String allDayText = EyeGuideCFApp.getInstance().getString(R.string.talk_details_allday);
		String startsFrom = EyeGuideCFApp.getInstance().getString(R.string.talk_details_startsfrom);
		
		String dateHimeLine = "";
		String midnight = formatTimeOfDay(0, 0);
		// Each time is checked both as 24-hour text ("00:00", "23:59") and against
		// formatTimeOfDay's output, so 12-hour device formats are caught too.
		if ((startParts[1].endsWith("00:00") || startParts[1].equals(midnight))
				&& (endParts[1].endsWith("00:00") || endParts[1].endsWith("23:59")
						|| endParts[1].equals(midnight) || endParts[1].equals(formatTimeOfDay(23, 59)))) {
			//allDay
			StringBuilder sb = new StringBuilder();
			if (forList) {
				sb.append(startParts[0]);
				if (!startParts[0].equals(endParts[0])) {
					sb.append(" - ");
					sb.append(endParts[0]);
				}
			} else {
				sb.append(allDayText);
			}
			dateHimeLine = sb.toString();
		} else if (startParts[0].equals(endParts[0]) && startParts[1].equals(endParts[1])) {
			StringBuilder sb = new StringBuilder();
			if (forList) {
				sb.append(startParts[0]);
				sb.append(' ');
			}
			sb.append(startsFrom).append(" ").append(startParts[1]);
			dateHimeLine = sb.toString();
		} else {
			// Range case: in a list, the same day gives "date, two spaces, start - end". Another
			// end day gives "date  start - enddate end". Detail view gives " start - end" with a
			// leading space.
			StringBuilder sb = new StringBuilder();
			if (forList) {
				sb.append(startParts[0]);
				sb.append(' ');
			}
			sb.append(' ');
			sb.append(startParts[1]);
			sb.append(" - ");
			if (forList) {
				if (!endParts[0].equals(startParts[0])) {
					sb.append(endParts[0]);
					sb.append(' ');
				}
			}
			sb.append(endParts[1]);
			dateHimeLine = sb.toString();
		}
		return dateHimeLine;
	}
	
	/**
	 * Keeps versionName up to its first '.', so "5.2.1" gives "5". With no dot, or a dot at index
	 * 0, the whole name is kept. Any exception, including a null versionName, is logged and gives
	 * "".
	 */
	public static String getAppMajorVersion() {
		String version;
		
		try {
			PackageInfo pinfo = EyeGuideCFApp.getInstance().getPackageManager().getPackageInfo(EyeGuideCFApp.getInstance().getPackageName(), 0);
			int len = pinfo.versionName.indexOf('.');
			if (len > 0) {
				return pinfo.versionName.substring(0, len);
			} else {
				return pinfo.versionName;	
			}
		} catch (Exception e) {
			AppLogger.logException(e);
			version = "";
		}
		
		return version;
	}
	
	/**
	 * Uses the list form, which includes the dates.
	 */
	public static String formatDateRange(Date from, Date to) {
		return formatDateRange(from, to, true );
	}
	
	/**
	 * Both ends are turned into device-formatted strings first, so "same day" means the same
	 * formatted date text.
	 */
	public static String formatDateRange(Date from, Date to, boolean forList) {
		String[] startParts = DateUtils.formatDateAndTimeParts(from);
		String[] endParts = DateUtils.formatDateAndTimeParts(to);
		
		return formatTalkDates(startParts, endParts, forList);	
	}

	/**
	 * Pairs pipe-separated names with pipe-separated hall/stand values by index. "A|B" with "H1|"
	 * gives "A", the app's separator and "H1", then ", B". A trailing empty value is dropped by
	 * split, and names without a value stand alone. An empty second argument returns the names
	 * unchanged, pipes included.
	 */
	public static String joinPipeValues(String favlistname, String favlisthallstand) {
		if (TextUtils.isEmpty(favlistname)) {
			return "";
		}
		
		if (TextUtils.isEmpty(favlisthallstand)) {
			return favlistname;
		}
		
		String[] names = favlistname.split("\\|");
		String[] hs = favlisthallstand.split("\\|");
		
		StringBuilder sb = new StringBuilder();
		int index = 0;
		
		for (String name : names) {
			sb.append(name);
			if (hs.length > index && !TextUtils.isEmpty(hs[index])) {
				sb.append(EyeGuideCFApp.getInstance().hallStandSeparator);
				sb.append(hs[index]);
			}
			sb.append(", ");
			index++;
		}

		// Drops the ", " appended after the last name.
		sb.delete(sb.length()-2, sb.length());
		
		return sb.toString().trim();
	}

	/**
	 * Expects decimal red, green and blue with an optional alpha that defaults to 255.
	 * ["255","0","0"] gives opaque red. Null or fewer than three parts gives 0, which is fully
	 * transparent black. Non-numeric parts throw NumberFormatException.
	 */
	public static int parseColor(String[] parts) {
		if (parts == null) {
			return 0;
		}
		
		if (parts.length < 3) {
			return 0;
		}
		
		int red = Integer.parseInt(parts[0]);
		int green = Integer.parseInt(parts[1]);
		int blue = Integer.parseInt(parts[2]);
		int alpha = 255;
		if (parts.length > 3) {
			alpha = Integer.parseInt(parts[3]);
		}
		
		int result = Color.argb(alpha, red, green, blue);

		return result;
		
	}

	/**
	 * Adds a size suffix before the extension: "bg.png" with width 300 gives "bg_320.png", and any
	 * width of 320 or more gives "bg_640.png". It returns the file only if it exists.
	 */
	public static File getImageFileForWidth(String input, int width) {
		String[] parts = input.split("\\.");
		int screenSize = 640;
		if (width < 320) {
			screenSize = 320;
		}

		String tmp = parts[0] + "_"+screenSize+"." + parts[1];
		
		File file = StorageManager.INSTANCE.getBackgroundFile(tmp);
		if (file != null && file.exists()) {
			return file;
		}

		
		return null;
	}

	/**
	 * Searches in this order: name plus the current StorageManager language, then name plus "_de",
	 * then the bare name. The first file of the first non-empty result wins. withLanguage false
	 * skips both suffixed searches.
	 */
	public static File findMediaFile(String mediaFileName, boolean withLanguage) {
		
		if (withLanguage) {
			String tmp = mediaFileName + "_" + StorageManager.INSTANCE.getLanguage();
			File[] files = StorageManager.INSTANCE.findBackgroundFiles(tmp);
			if (files != null && files.length > 0) {
				return files[0];
			}

			tmp = mediaFileName + "_de";
			files = StorageManager.INSTANCE.findBackgroundFiles(tmp);
			if (files != null && files.length > 0) {
				return files[0];
			}
		}
		
		
		File[] files = StorageManager.INSTANCE.findBackgroundFiles(mediaFileName);
		if (files != null && files.length > 0) {
			return files[0];
		}
		
		
		return null;
	}
	
	/**
	 * Accepts Long, Integer, Short and numeric String, so "42" gives 42. Any other type, including
	 * null, throws a plain Exception, and non-numeric text throws NumberFormatException.
	 */
	public static long toLong(Object source) throws Exception {
		if (source instanceof Long) {
			return (Long)source;
		}
		
		if (source instanceof Integer) {
			return Long.parseLong(((Integer)source).toString());
		}
		
		if (source instanceof String) {
			return Long.parseLong((String)source);
		}
		
		if (source instanceof Short) {
			return Long.parseLong(((Short)source).toString());
		}

		throw new Exception("Invalid type of source object");
	}
	
	/**
	 * The unit index is floor(log2(n) / 10), capped at TB. For 1536, log2 is about 10.58, giving
	 * KB and 1.5, which rounds to "2 KB". 1023 stays "1023 B". Negative input is clamped to 0,
	 * giving "0 B".
	 */
	public static String formatByteSize(long input) {
		String units[] = new String[] { "B", "KB", "MB", "GB", "TB" };
		input = Math.max(input, 0);
		double pow = (input != 0) ? log2(input) :0;
		pow = Math.floor(pow/10);
		pow = Math.min(pow, units.length - 1);
		int result = Math.round((float) input / (1L << (long)(10 * pow)));
		
		return result + " " + units[(int)pow];
	}

	
	/**
	 * Sets the decode options on the caller's object even when imageFile is null. The cache is
	 * keyed by absolute path. On a miss, the decoded result is cached, and that result is null if
	 * decoding fails.
	 */
	public static Bitmap decodeCachedBitmap(File imageFile, BitmapFactory.Options opts) {
		if (opts == null) {
			opts = new BitmapFactory.Options();
		}
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		opts.inDither = false;
		opts.inScaled = false;
		
		if (imageFile == null) {
			return null;
		}
		
		Bitmap bm = EyeGuideCFApp.getInstance().getCachedBitmap(imageFile.getAbsolutePath());
		if (null == bm) {
			AppLogger.logInfo("Getting bitmap from Cache failed");
			bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
			EyeGuideCFApp.getInstance().cacheBitmap(imageFile.getAbsolutePath(), bm);
		}
	
		return bm;
	}

	/**
	 * The check runs on the unrounded value, so 999.6 prints "1000 m". 1234 becomes round(12.34) =
	 * 12, then 1.2, printed as "1.2 km" with the locale's decimal separator.
	 */
	public static String formatDistance(double d) {
		if (d < 1000) {
			long rd = Math.round(d);
			
			String result = String.valueOf(rd);
			result += " m";
			return result;
		} else {
			DecimalFormat df = new DecimalFormat("#.0");
			double rd = Math.round(d * 10d / 1000.0);
			rd = rd / 10d;
			return df.format(rd) + " km";
		}
	}

	// flag bits: 2 -> unchecked, 4 -> checked, 8 -> complete / reminder
	public static int getFavoriteIcon( BaseEntity2 entity, int gqFavorite) {

		// Precedence follows the order of the checks. Bit 2 or a zero value wins, so 6 gives
		// unchecked. Then bit 4 wins, so 12 gives checked. Bit 8 alone gives the reminder icon for
		// a Talk only when reminders are enabled, otherwise the fav_checked start value, and gives
		// complete for other entities. Any other non-zero value, such as 16, gives 0.
		int favRef = R.drawable.fav_checked;
		
		if ((gqFavorite & 2) != 0 || gqFavorite == 0) {
			favRef =  R.drawable.fav_unchecked;
		} else if ((gqFavorite & 4)!= 0) {
			favRef =  R.drawable.fav_checked;
		} else if ((gqFavorite & 8)!= 0) {
			
			if (entity instanceof Talk) {
				if (AppContext.getInstance().isReminderEnabled()) {
					favRef = R.drawable.icon_star_round_reminder;
				}
			} else {
				favRef = R.drawable.fav_complete ;
			}
		} else {
			favRef = 0;
		}

		return favRef;

	}

	/**
	 * The day name uses the default locale: "EE" is short and "EEEE" is long. It is followed by a
	 * space and the date from getLocalDateFormat.
	 */
	public static String formatDateWithDayName(Date from,
			boolean wantLongDayName) {

		DateFormat df = DateUtils.getLocalDateFormat();
		String dateStr = df.format(from);
		
		String format = "EE";
		if (wantLongDayName) format = "EEEE";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(from)+" "+dateStr;
		
	}

	/**
	 * Inclusive on both ends. With min 1 and max 6, nextInt % 6 lies in -5..5, abs gives 0..5, and
	 * adding 1 gives 1..6. A new Random is created on each call.
	 */
	public static int randomInRange(int min, int max) {
		Random rand = new Random();
		int rc = Math.abs(rand.nextInt() % (max - min + 1)) + min;
		
		return rc;
	}

	/**
	 * Scrolls at once and checks whether the view reached the target. For an axis that missed, the
	 * target is passed on and -1 marks an axis already in place. The pending values go to a
	 * ScrollRestoreListener on the global layout. This happens only when vo is null, so a caller
	 * passing a listener gets none added.
	 */
	public static void restoreScroll(final NestedScrollView sv, final ViewTreeObserver.OnGlobalLayoutListener vo, final int x, final int y) {
		sv.scrollTo(x, y);
		if (sv.getScrollX() != x || sv.getScrollY() != y) {
			//scrolling is currently not possible
			//probably because of an ongoing layout
			int newx = -1;
			int newy = -1;
			
			if (sv.getScrollX() != x) {
				newx = x;
			}
			
			if (sv.getScrollY() != y) {
				newy = y;
			}
			
			if (null == vo) {
				ScrollRestoreListener listener = new ScrollRestoreListener(newx, sv, newy);
				sv.getViewTreeObserver().addOnGlobalLayoutListener(listener);		
			}
		}
	}

	/**
	 * Picks the most exact call the running API level offers. A SecurityException is logged and
	 * swallowed, so the alarm is then not scheduled and the caller is not told.
	 */
	public static void setAlarmCompat(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				am.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				am.setExact(type, triggerAtMillis, operation);
			} else {
				am.set(type, triggerAtMillis, operation);
			}
		} catch (SecurityException e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Loads the icon fresh on each call; a disabled item gets the tinted copy from tintDisabled.
	 */
	public static void setMenuItemState(Context context, boolean enable, MenuItem item, int iconRes) {
		item.setEnabled(enable);

		Drawable icon = context.getResources().getDrawable(iconRes);
		if (!enable) {
			icon = tintDisabled(icon);
		}

		item.setIcon(icon);
	}

	/**
	 * mutate() gives this drawable its own state, so the color filter does not change other
	 * drawables loaded from the same resource. SRC_IN replaces the colors but keeps the icon's
	 * alpha shape.
	 */
	public static Drawable tintDisabled(Drawable src) {
		if (src == null) {
			return null;
		}

		src = src.mutate();
		int color = -7829368;
		src.setColorFilter(color, PorterDuff.Mode.SRC_IN);

		return src;
	}

	/**
	 * The ids are drawable resources, with 0 meaning none, sized to their intrinsic bounds.
	 */
	public static void setButtonDrawables(Button view, int left, int top, int right, int bot) {
		ColorStateList csl = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// keep the compound drawable tint list across the update on API 23
			csl = view.getCompoundDrawableTintList();
		}

		view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bot);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			view.setCompoundDrawableTintList(csl);
		}

	}


	/**
	 * On false, the user has already seen a long toast, so callers need not show their own
	 * message.
	 */
	public static boolean checkStorageAvailable() {
		if (!StorageManager.hasExternalFilesDir()) {
			Toast.makeText(EyeGuideCFApp.getInstance().getApplicationContext(), R.string.sdcard_required_text, Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * Returns null for a missing key or JSON null. Anything else goes through optString, which
	 * turns non-string values into text, so the number 5 gives "5".
	 */
	public static String getJsonString(JSONObject feed, String key) {
		if (!feed.isNull(key)) {
			return feed.optString(key);
		} else {
			return null;
		}
	}

	/**
	 * Bit 2 or zero gives bookmark_off, then bit 4 gives bookmark_on; every other value, including
	 * 8 alone, gives 0.
	 */
	public static int getBookmarkIcon(int favAdapter) {
		int favRef=0;
		if ((favAdapter & 2) != 0 || favAdapter == 0) {
			favRef =  R.drawable.bookmark_off;
		} else if ((favAdapter & 4)!= 0) {
			favRef =  R.drawable.bookmark_on;
		}

		return favRef;
	}

	@Deprecated
	public static int getLegacyFavoriteIcon( BaseItem entity, int gqFavorite) {

		// Same precedence as getFavoriteIcon without the Talk and reminder branch: bit 8 gives
		// fav_complete, and unmatched values give 0.
		int favRef=0;

		if ((gqFavorite & 2) != 0 || gqFavorite == 0) {
			favRef =  R.drawable.fav_unchecked;
		} else if ((gqFavorite & 4)!= 0) {
			favRef =  R.drawable.fav_checked;
		} else if ((gqFavorite & 8)!= 0) {
			favRef = R.drawable.fav_complete ;
		}

		return favRef;

	}


	/**
	 * elapsedRealtime of the last allowed action, where 0 means none yet. It is shared by every
	 * caller, so one allowed action blocks any other guarded action for a second.
	 */
	private static long lastActionTime;

	/**
	 * Guards actions against a double tap: true, and the time noted, unless the last allowed
	 * action was less than a second ago.
	 */
	public static synchronized boolean isActionAllowed() {
		long now = android.os.SystemClock.elapsedRealtime();
		// An action allowed at 10000 ms blocks a call at 10900 and allows one at 11000. Blocked
		// calls do not move the window. Elapsed realtime is monotonic, so changing the wall clock
		// does not affect it.
		if (lastActionTime != 0 && now - lastActionTime < 1000) {
			return false;
		}
		lastActionTime = now;
		return true;
	}

	/** Today's date as yyyyMMdd, for values that hold for one day only. */
	public static String getDateKey() {
		// Built in the default time zone, so the key changes at local midnight.
		return currentCompactTimestamp().substring(0, 8);
	}

}
