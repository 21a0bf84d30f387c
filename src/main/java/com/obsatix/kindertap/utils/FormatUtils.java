package com.obsatix.kindertap.utils;

/*
 * *************************************************************************************************
 * Date and time formats used by this class (other code, and any server, must read and write the
 * same strings):
 *
 *   DB date-time      getStringDate_dbFormat / getDateTimeFromString_dbFormat
 *                     "yyyy-MM-dd'T'HH:mm:ss"            e.g. 2024-01-15T09:30:05
 *                     local time (the default time zone), no zone suffix, whole seconds. Stored
 *                     dates sort as plain strings, so a day is the range [yyyy-MM-dd, next day).
 *   DB attendance     getStringDate_dbAttendanceFormat (read back by getDateTimeFromString)
 *                     "yyyy-MM-dd'T'HH:mm:00"            e.g. 2024-01-15T09:30:00
 *                     same as the DB format with the seconds set to 00 (attendances are by minute)
 *   DB day            getISO8601_yyyyMMdd / getDateFromString_yyyyMMdd
 *                     "yyyy-MM-dd"                       e.g. 2024-01-15
 *                     also the "(date)", "(dateStart)", "(dateStop)" values of API paths
 *   DB time of day    getStringTime_dbFormat / getHourOfDay(String) / getMinuteOfHour(String)
 *                     "HH:mm"                            e.g. 09:30  (24 h, two digits each)
 *   ISO 8601          getISO8601 (preferences, fragment arguments, "replicatedAt", upload "date")
 *                     "yyyy-MM-dd'T'HH:mm:ss.SSS" + offset  e.g. 2024-01-15T09:30:05.123+01:00
 *   API               getStringDate_apiFormat (status "date" and "lastReplicated")
 *                     "yyyy-MM-dd'T'HH:mm:ss" + offset   e.g. 2024-01-15T09:30:05+01:00
 *   Users logs        getStringDate_userLogFormat (mobileLogs "date", part of the checksum)
 *                     "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC  e.g. 2024-01-15T08:30:05.123Z
 *   Log lines         getStringDate_logFormat
 *                     "yyyy-MM-dd HH:mm:ss.SSS"          local time
 *   File names        printDateTimeFilename
 *                     "yyyyMMdd_HHmmss"                  local time
 *
 * getDateTimeFromString reads every string above and any ISO 8601 date or date-time sent by the
 * API: "yyyy-MM-dd", "yyyyMMdd", "yyyy-MM-dd'T'HH:mm", "...:ss", "...:ss.S" (any number of
 * fraction digits), with 'T' or a space, optionally followed by "Z", "+hh:mm", "+hhmm" or "+hh".
 * Without a zone the value is taken in the default time zone.
 *
 * Screen formats come from the user's prefs.prefsDateTime (dateFormat, timeFormat,
 * dateTimeFormat; java.text.SimpleDateFormat patterns) and otherwise default to "dd/MM/yyyy",
 * "HH:mm" and "dd/MM/yyyy HH:mm".
 *
 * Months are 1-based in this class (January = 1), unlike java.util.Calendar.
 * *************************************************************************************************
 */

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers to parse, build and print dates, times, names and numbers. Every method accepts
 * null and then returns null (strings stored in documents), "" (strings shown on screen) or -1
 * (date fields).
 */
public class FormatUtils {

    // Storage formats (always with Locale.US digits)
    private static final String FORMAT_DB_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String FORMAT_DB_ATTENDANCE = "yyyy-MM-dd'T'HH:mm:'00'";
    private static final String FORMAT_DB_DATE = "yyyy-MM-dd";
    private static final String FORMAT_DB_TIME = "HH:mm";
    private static final String FORMAT_ISO8601_NO_ZONE = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String FORMAT_API_NO_ZONE = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String FORMAT_USER_LOG = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String FORMAT_LOG = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String FORMAT_FILENAME = "yyyyMMdd_HHmmss";

    // Screen formats used when the user's prefs have none
    private static final String FORMAT_DEFAULT_PRINT_DATE = "dd/MM/yyyy";
    private static final String FORMAT_DEFAULT_PRINT_TIME = "HH:mm";
    private static final String FORMAT_DEFAULT_PRINT_DATE_TIME = "dd/MM/yyyy HH:mm";

    private static final String PRINT_TIME_EMPTY = "--:--";

    // Which of the user's prefs.prefsDateTime patterns printWithUserFormat reads
    private static final int USER_FORMAT_DATE = 0;
    private static final int USER_FORMAT_TIME = 1;
    private static final int USER_FORMAT_DATE_TIME = 2;

    // yyyy-MM-dd or yyyyMMdd, then an optional time, then an optional zone
    private static final Pattern PATTERN_ISO8601 = Pattern.compile(
            "^(\\d{4})-?(\\d{2})-?(\\d{2})" +
            "(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?" +
            "\\s*(Z|z|[+-]\\d{2}(?::?\\d{2})?)?$");

    // H:mm or HH:mm, optionally followed by seconds
    private static final Pattern PATTERN_TIME = Pattern.compile("^(\\d{1,2}):(\\d{2})(?::(\\d{2}))?");

    // Default time zone saved at login, put back at logout
    private static TimeZone sSavedDefaultTimeZone = null;

    // Empty constructor
    public FormatUtils() {
    }

    /***************************************************************************************************
     * Current date and time
     **************************************************************************************************/
    public static Date getCurrentDateTime() {
        return new Date();
    }

    /**
     * Today at 00:00:00.000 in the default time zone.
     */
    public static Date getCurrentDate() {
        return getDate(getCurrentDateTime());
    }

    /***************************************************************************************************
     * Build dates (months from 1 to 12)
     **************************************************************************************************/
    public static Date getDate(int year, int month, int day) {
        // The calendar is lenient, so 29 February of a common year becomes 1 March
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 0, 0, 0);
        return calendar.getTime();
    }

    /**
     * The same day at 00:00:00.000.
     */
    public static Date getDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = getCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns null when a field is negative, which is how getHourOfDay(String) and
     * getMinuteOfHour(String) report a time they could not read.
     */
    public static Date getDateTime(int year, int month, int day, int hourOfDay, int minute) {
        if (year < 0 || month < 0 || day < 0 || hourOfDay < 0 || minute < 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hourOfDay, minute, 0);
        return calendar.getTime();
    }

    /**
     * Adds minutes but never leaves the day of the date: the result is capped at 23:59 (or at
     * 00:00 for negative amounts).
     */
    public static Date addMinutesInSameDay(Date date, int minutes) {
        if (date == null) {
            return null;
        }
        Calendar calendar = getCalendar(date);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        calendar.add(Calendar.MINUTE, minutes);
        if (calendar.get(Calendar.YEAR) != year || calendar.get(Calendar.DAY_OF_YEAR) != dayOfYear) {
            Calendar sameDay = getCalendar(date);
            if (minutes > 0) {
                sameDay.set(Calendar.HOUR_OF_DAY, 23);
                sameDay.set(Calendar.MINUTE, 59);
            } else {
                sameDay.set(Calendar.HOUR_OF_DAY, 0);
                sameDay.set(Calendar.MINUTE, 0);
            }
            sameDay.set(Calendar.SECOND, 0);
            sameDay.set(Calendar.MILLISECOND, 0);
            return sameDay.getTime();
        }
        return calendar.getTime();
    }

    /***************************************************************************************************
     * Date fields (-1 for a null date)
     **************************************************************************************************/
    public static int getYear(Date date) {
        return date == null ? -1 : getCalendar(date).get(Calendar.YEAR);
    }

    /**
     * From 1 (January) to 12 (December).
     */
    public static int getMonth(Date date) {
        return date == null ? -1 : getCalendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return date == null ? -1 : getCalendar(date).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHourOfDay(Date date) {
        return date == null ? -1 : getCalendar(date).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteOfHour(Date date) {
        return date == null ? -1 : getCalendar(date).get(Calendar.MINUTE);
    }

    public static int getSecondOfMinute(Date date) {
        return date == null ? -1 : getCalendar(date).get(Calendar.SECOND);
    }

    public static int getNumDaysOfMonth(Date date) {
        return date == null ? -1 : getCalendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /***************************************************************************************************
     * DB time of day ("HH:mm")
     **************************************************************************************************/
    public static String getStringTime_dbFormat(int hourOfDay, int minute) {
        return String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
    }

    public static String getStringTime_dbFormat(Date date) {
        return formatDate(date, FORMAT_DB_TIME, null);
    }

    /**
     * Hour of a "HH:mm" time, or -1 when the text is not a time.
     */
    public static int getHourOfDay(String time) {
        int[] fields = parseTime(time);
        return fields == null ? -1 : fields[0];
    }

    /**
     * Minute of a "HH:mm" time, or -1 when the text is not a time.
     */
    public static int getMinuteOfHour(String time) {
        int[] fields = parseTime(time);
        return fields == null ? -1 : fields[1];
    }

    /**
     * Seconds from midnight of a "HH:mm" (or "HH:mm:ss") time, so times order as numbers. A null
     * or unreadable time gives -1.
     */
    public static long getTimeComparable(String time) {
        int[] fields = parseTime(time);
        if (fields == null) {
            return -1;
        }
        return fields[0] * 3600L + fields[1] * 60L + fields[2];
    }

    /***************************************************************************************************
     * Strings for the database
     **************************************************************************************************/
    public static String getStringDate_dbFormat(Date date) {
        return formatDate(date, FORMAT_DB_DATE_TIME, null);
    }

    public static String getStringDate_dbAttendanceFormat(Date date) {
        return formatDate(date, FORMAT_DB_ATTENDANCE, null);
    }

    /**
     * "yyyy-MM-dd" of the date in the default time zone.
     */
    public static String getISO8601_yyyyMMdd(Date date) {
        return formatDate(date, FORMAT_DB_DATE, null);
    }

    /**
     * Full ISO 8601 with milliseconds and the offset of the default time zone. getDateTimeFromString
     * gives back the same instant.
     */
    public static String getISO8601(Date date) {
        if (date == null) {
            return null;
        }
        return formatDate(date, FORMAT_ISO8601_NO_ZONE, null) + getZoneOffset(date);
    }

    /***************************************************************************************************
     * Strings for the API, the users logs and the log lines
     **************************************************************************************************/
    public static String getStringDate_apiFormat(Date date) {
        if (date == null) {
            return null;
        }
        return formatDate(date, FORMAT_API_NO_ZONE, null) + getZoneOffset(date);
    }

    public static String getStringDate_userLogFormat(Date date) {
        return formatDate(date, FORMAT_USER_LOG, TimeZone.getTimeZone("UTC"));
    }

    public static String getStringDate_logFormat(Date date) {
        return formatDate(date, FORMAT_LOG, null);
    }

    /***************************************************************************************************
     * Parse strings
     **************************************************************************************************/

    /**
     * Reads the DB format. Other ISO 8601 text is accepted too, so documents written elsewhere
     * still parse.
     */
    public static Date getDateTimeFromString_dbFormat(String dateString) {
        // The DB format is one of the ISO 8601 forms read there
        return getDateTimeFromString(dateString);
    }

    /**
     * Reads an ISO 8601 date or date-time (see the formats at the top of this file). Null, empty,
     * "null" or unreadable text gives null.
     */
    public static Date getDateTimeFromString(String dateString) {
        if (dateString == null) {
            return null;
        }
        Matcher matcher = PATTERN_ISO8601.matcher(dateString.trim());
        if (!matcher.matches()) {
            return null;
        }
        try {
            int year = Integer.parseInt(matcher.group(1));
            int month = Integer.parseInt(matcher.group(2));
            int day = Integer.parseInt(matcher.group(3));
            int hour = matcher.group(4) != null ? Integer.parseInt(matcher.group(4)) : 0;
            int minute = matcher.group(5) != null ? Integer.parseInt(matcher.group(5)) : 0;
            int second = matcher.group(6) != null ? Integer.parseInt(matcher.group(6)) : 0;
            int millisecond = 0;
            if (matcher.group(7) != null) {
                // Only the first three fraction digits count: ".5" is 500 ms, ".123456" is 123 ms
                String fraction = (matcher.group(7) + "00").substring(0, 3);
                millisecond = Integer.parseInt(fraction);
            }

            TimeZone timeZone = TimeZone.getDefault();
            String zone = matcher.group(8);
            if (zone != null) {
                if (zone.equalsIgnoreCase("Z")) {
                    timeZone = TimeZone.getTimeZone("UTC");
                } else {
                    String digits = zone.substring(1).replace(":", "");
                    int offsetHours = Integer.parseInt(digits.substring(0, 2));
                    int offsetMinutes = digits.length() >= 4 ? Integer.parseInt(digits.substring(2, 4)) : 0;
                    timeZone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", zone.substring(0, 1), offsetHours, offsetMinutes));
                }
            }

            Calendar calendar = new GregorianCalendar(timeZone);
            calendar.clear();
            // Not lenient, so "2024-02-30" or "25:00" give null instead of another date
            calendar.setLenient(false);
            calendar.set(year, month - 1, day, hour, minute, second);
            calendar.set(Calendar.MILLISECOND, millisecond);
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            // Also NumberFormatException
            return null;
        }
    }

    /**
     * Reads the day of a "yyyy-MM-dd" or "yyyyMMdd" text, ignoring anything after it, and returns
     * it at 00:00 in the default time zone.
     */
    public static Date getDateFromString_yyyyMMdd(String dateString) {
        if (dateString == null) {
            return null;
        }
        String trimmed = dateString.trim();
        if (trimmed.length() >= 10 && trimmed.charAt(4) == '-') {
            return getDateTimeFromString(trimmed.substring(0, 10));
        }
        if (trimmed.length() >= 8) {
            return getDateTimeFromString(trimmed.substring(0, 8));
        }
        return null;
    }

    /***************************************************************************************************
     * Time zone
     **************************************************************************************************/
    public static void saveDefaultTimeZone() {
        // Kept from the first save until the restore, so a second login does not save a time zone
        // set for the previous user
        if (sSavedDefaultTimeZone == null) {
            sSavedDefaultTimeZone = TimeZone.getDefault();
        }
    }

    public static void restoreDefaultTimeZone() {
        if (sSavedDefaultTimeZone != null) {
            TimeZone.setDefault(sSavedDefaultTimeZone);
            sSavedDefaultTimeZone = null;
        }
    }

    /***************************************************************************************************
     * Print dates and times
     **************************************************************************************************/
    public static String printDate(Date date) {
        return printWithUserFormat(date, USER_FORMAT_DATE, FORMAT_DEFAULT_PRINT_DATE);
    }

    public static String printTime(Date date) {
        return printWithUserFormat(date, USER_FORMAT_TIME, FORMAT_DEFAULT_PRINT_TIME);
    }

    public static String printDateTime(Date date) {
        return printWithUserFormat(date, USER_FORMAT_DATE_TIME, FORMAT_DEFAULT_PRINT_DATE_TIME);
    }

    public static String printTimeEmpty() {
        return PRINT_TIME_EMPTY;
    }

    /**
     * Prints a "HH:mm" DB time in the user's time format. Unreadable text gives "".
     */
    public static String printTimeFromDBFormat(String time) {
        int[] fields = parseTime(time);
        if (fields == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, fields[0]);
        calendar.set(Calendar.MINUTE, fields[1]);
        calendar.set(Calendar.SECOND, fields[2]);
        return printTime(calendar.getTime());
    }

    /**
     * E.g. "Monday 15 January 2024", in the device language.
     */
    public static String printDateLong(Date date) {
        return printCapitalize(formatDate(date, "EEEE d MMMM yyyy", null, Locale.getDefault()));
    }

    /**
     * E.g. "January 2024", in the device language.
     */
    public static String printMonthYear(Date date) {
        return printCapitalize(formatDate(date, "LLLL yyyy", null, Locale.getDefault()));
    }

    /**
     * E.g. "Mon", in the device language.
     */
    public static String printDayOfWeekShort(Date date) {
        return printCapitalize(formatDate(date, "EEE", null, Locale.getDefault()));
    }

    public static String printDateTimeFilename(Date date) {
        return formatDate(date, FORMAT_FILENAME, null);
    }

    /**
     * "Today", "Yesterday" or "Tomorrow" (from the system, in the device language), otherwise the
     * day with weekday and month, plus the year when it is not the current year.
     */
    public static String printDateFriendly(Date date) {
        if (date == null) {
            return "";
        }
        String relativeDay = printRelativeDay(date);
        if (relativeDay != null) {
            return relativeDay;
        }
        boolean sameYear = getYear(date) == getYear(getCurrentDateTime());
        String pattern = sameYear ? "EEE d MMM" : "d MMM yyyy";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), sameYear ? "EEEdMMM" : "dMMMyyyy");
        }
        return printCapitalize(formatDate(date, pattern, null, Locale.getDefault()));
    }

    /**
     * Friendly day and time, e.g. "Yesterday, 10:30".
     */
    public static String printDateAndTimeFriendly(Date date) {
        if (date == null) {
            return "";
        }
        return printDateFriendly(date) + ", " + printTime(date);
    }

    /**
     * Friendly day plus the full date and time, e.g. "Today, 15/01/2024 10:30" or
     * "Mon 8 Jan, 10:30".
     */
    public static String printDatePlusTimeFriendly(Date date) {
        if (date == null) {
            return "";
        }
        String relativeDay = printRelativeDay(date);
        if (relativeDay != null) {
            return relativeDay + ", " + printDateTime(date);
        }
        return printDateFriendly(date) + ", " + printTime(date);
    }

    /**
     * Only the time for today, otherwise the friendly day (as in a list of chats).
     */
    public static String printDateOrTimeFriendly(Date date) {
        if (date == null) {
            return "";
        }
        if (getDaysFromToday(date) == 0) {
            return printTime(date);
        }
        return printDateFriendly(date);
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String printVideoDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /***************************************************************************************************
     * Print ages
     **************************************************************************************************/

    /**
     * Age from a "yyyy-MM-dd" birth date.
     */
    public static String printAge(String birthDate) {
        return printAge(getDateFromString_yyyyMMdd(birthDate));
    }

    /**
     * Years and months (e.g. "2 years, 3 months"); months alone under one year and days alone
     * under one month. A missing or future birth date gives "".
     */
    public static String printAge(Date birthDate) {
        int[] age = getAge(birthDate, getCurrentDate());
        if (age == null) {
            return "";
        }
        if (age[0] > 0) {
            return printDuration(age[0], age[1] > 0 ? age[1] : -1, -1);
        }
        if (age[1] > 0) {
            return printDuration(-1, age[1], -1);
        }
        return printDuration(-1, -1, age[2]);
    }

    /**
     * Whole years of age today, e.g. "35 years".
     */
    public static String printAgeInYears(Date birthDate) {
        return printAgeInYears(birthDate, getCurrentDate());
    }

    /**
     * Whole years of age at the given date (e.g. the years turned on a birthday).
     */
    public static String printAgeInYears(Date birthDate, Date atDate) {
        int[] age = getAge(birthDate, atDate);
        if (age == null) {
            return "";
        }
        return printDuration(age[0], -1, -1);
    }

    /***************************************************************************************************
     * Print names and texts
     **************************************************************************************************/

    /**
     * Each word starts with a capital letter ("mario ROSSI" gives "Mario Rossi"; "McDonald" is
     * kept). Words "null", left by joining a missing name, are dropped.
     */
    public static String printPersonalName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (word.isEmpty() || word.equals("null")) {
                continue;
            }
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(capitalizeWord(word));
        }
        return result.toString();
    }

    public static String printClassName(String name) {
        return printTitleName(name);
    }

    public static String printPlaceName(String name) {
        return printTitleName(name);
    }

    public static String printLocationName(String name) {
        return printTitleName(name);
    }

    public static String printActivityName(String name) {
        return printTitleName(name);
    }

    public static String printFoodName(String name) {
        return printTitleName(name);
    }

    public static String printObsModelName(String name) {
        return printTitleName(name);
    }

    public static String printAnamnesisModelName(String name) {
        return printTitleName(name);
    }

    public static String printObsModelDescription(String description) {
        return description == null ? "" : description.trim();
    }

    public static String printActivityCategorization(String categorization) {
        return printCapitalize(categorization == null ? null : categorization.trim());
    }

    /**
     * "kid" or "adult" of an anamnesis model, as a label.
     */
    public static String printAnamnesisPersonType(String personType) {
        if ("kid".equals(personType)) {
            return App.getContext().getString(R.string.translate_kid_male);
        } else if ("adult".equals(personType)) {
            return App.getContext().getString(R.string.translate_employee_role_employee_male);
        }
        return "";
    }

    public static String printFoodQuantity(String quantity) {
        return printCapitalize(quantity);
    }

    public static String printPeeQuantity(String quantity) {
        return printCapitalize(quantity);
    }

    public static String printPooQuantity(String quantity) {
        return printCapitalize(quantity);
    }

    /**
     * First letter in upper case, the rest as it is. Null gives "".
     */
    public static String printCapitalize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String printUpperCase(String text) {
        return text == null ? "" : text.toUpperCase(Locale.getDefault());
    }

    /**
     * The text with the given styles, for TextView.setText. colorResId is a color resource, 0 for
     * none.
     */
    public static CharSequence printText(String text, boolean bold, boolean italic, boolean underline, int colorResId) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        int length = text.length();
        if (bold && italic) {
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (bold) {
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (italic) {
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (underline) {
            spannable.setSpan(new UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (colorResId != 0) {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), colorResId)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The map as indented JSON, for logs and diagnostics.
     */
    public static String printJSON(Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        try {
            return new JSONObject(map).toString(2);
        } catch (JSONException e) {
            return map.toString();
        }
    }

    /***************************************************************************************************
     * Print numbers
     **************************************************************************************************/

    /**
     * Up to two decimals, none when the value is whole: 12.0 gives "12", 12.345 gives "12.35"
     * (with the device's separators).
     */
    public static String printDoubleFriendly(double value) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(value);
    }

    /**
     * Always two decimals, e.g. "1,234.50" (with the device's separators). Null gives "".
     */
    public static String printPriceDouble(Double value) {
        if (value == null) {
            return "";
        }
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(value);
    }

    /**
     * Rounds half up to the given number of decimals: round(2.345, 2) is 2.35.
     */
    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(Math.max(places, 0), RoundingMode.HALF_UP).doubleValue();
    }

    /***************************************************************************************************
     * Conversions
     **************************************************************************************************/
    public static float convertDpToPixel(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources(context).getDisplayMetrics());
    }

    public static float convertSpToPixel(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources(context).getDisplayMetrics());
    }

    /**
     * Upper-case hex digits, two per byte: {0x04, 0xA1} gives "04A1".
     */
    public static String convertByteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return result.toString();
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : digest) {
                result.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Copies a map into a HashMap, nested maps into HashMaps and nested lists into ArrayLists, so
     * the result can be stored in a Bundle and changed freely.
     */
    public static HashMap<String, Object> convertMapToHashMap(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), convertValue(entry.getValue()));
        }
        return result;
    }

    /***************************************************************************************************
     * Private helpers
     **************************************************************************************************/
    private static Object convertValue(Object value) {
        if (value instanceof Map) {
            return convertMapToHashMap((Map<String, Object>) value);
        } else if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(convertValue(item));
            }
            return list;
        }
        return value;
    }

    private static Calendar getCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static String formatDate(Date date, String pattern, TimeZone timeZone) {
        return formatDate(date, pattern, timeZone, Locale.US);
    }

    private static String formatDate(Date date, String pattern, TimeZone timeZone, Locale locale) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
        }
        return dateFormat.format(date);
    }

    /**
     * Offset of the default time zone at that date, as "+hh:mm" (or "-hh:mm").
     */
    private static String getZoneOffset(Date date) {
        int offsetMinutes = TimeZone.getDefault().getOffset(date.getTime()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * The user's pattern when there is a usable one, otherwise the default one. Null gives "".
     */
    private static String printWithUserFormat(Date date, int userFormat, String defaultPattern) {
        if (date == null) {
            return "";
        }
        String userPattern;
        try {
            userPattern = userFormat == USER_FORMAT_DATE ? App.getCurrentDateFormat()
                    : userFormat == USER_FORMAT_TIME ? App.getCurrentTimeFormat()
                    : App.getCurrentDateTimeFormat();
        } catch (RuntimeException e) {
            // No app context or preferences yet (e.g. before the app is set up)
            userPattern = null;
        }
        if (userPattern != null && !userPattern.isEmpty()) {
            try {
                return new SimpleDateFormat(userPattern, Locale.getDefault()).format(date);
            } catch (IllegalArgumentException e) {
                LogUtils.w("FORMAT_UTILS", "Bad date pattern: " + userPattern);
            }
        }
        return new SimpleDateFormat(defaultPattern, Locale.getDefault()).format(date);
    }

    /**
     * {hour, minute, second} of "H:mm", "HH:mm" or "HH:mm:ss" (a date-time text is read after
     * its 'T'), or null.
     */
    private static int[] parseTime(String time) {
        if (time == null) {
            return null;
        }
        String text = time.trim();
        int separator = text.indexOf('T');
        if (separator >= 0) {
            text = text.substring(separator + 1);
        }
        Matcher matcher = PATTERN_TIME.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        int hour = Integer.parseInt(matcher.group(1));
        int minute = Integer.parseInt(matcher.group(2));
        int second = matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 0;
        if (hour > 23 || minute > 59 || second > 59) {
            return null;
        }
        return new int[]{hour, minute, second};
    }

    /**
     * Calendar days from today to the date: 0 today, -1 yesterday, 1 tomorrow. Other days give
     * Integer.MIN_VALUE (before) or Integer.MAX_VALUE (after).
     */
    private static int getDaysFromToday(Date date) {
        Date day = getDate(date);
        Date today = getCurrentDate();
        for (int offset = -1; offset <= 1; offset++) {
            Calendar calendar = getCalendar(today);
            calendar.add(Calendar.DAY_OF_MONTH, offset);
            if (calendar.getTime().equals(day)) {
                return offset;
            }
        }
        return day.before(today) ? Integer.MIN_VALUE : Integer.MAX_VALUE;
    }

    /**
     * "Today", "Yesterday" or "Tomorrow" from the system, or null for other days.
     */
    private static String printRelativeDay(Date date) {
        int days = getDaysFromToday(date);
        if (days < -1 || days > 1) {
            return null;
        }
        return printCapitalize(android.text.format.DateUtils.getRelativeTimeSpanString(
                date.getTime(), getCurrentDateTime().getTime(), android.text.format.DateUtils.DAY_IN_MILLIS).toString());
    }

    /**
     * {years, months, days} from the birth date to the date, or null when either is missing or
     * the birth date is later.
     */
    private static int[] getAge(Date birthDate, Date atDate) {
        if (birthDate == null || atDate == null) {
            return null;
        }
        Calendar birth = getCalendar(getDate(birthDate));
        Calendar at = getCalendar(getDate(atDate));
        if (birth.after(at)) {
            return null;
        }
        int years = at.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int months = at.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        int days = at.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            months--;
            Calendar previousMonth = (Calendar) at.clone();
            previousMonth.add(Calendar.MONTH, -1);
            days += previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        if (months < 0) {
            years--;
            months += 12;
        }
        return new int[]{years, months, days};
    }

    /**
     * Years, months and days (a negative amount is left out) in the device language: the system
     * measure format from Android 7, otherwise Italian or English words.
     */
    private static String printDuration(int years, int months, int days) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<android.icu.util.Measure> measures = new ArrayList<>();
            if (years >= 0) measures.add(new android.icu.util.Measure(years, android.icu.util.MeasureUnit.YEAR));
            if (months >= 0) measures.add(new android.icu.util.Measure(months, android.icu.util.MeasureUnit.MONTH));
            if (days >= 0) measures.add(new android.icu.util.Measure(days, android.icu.util.MeasureUnit.DAY));
            return android.icu.text.MeasureFormat.getInstance(Locale.getDefault(), android.icu.text.MeasureFormat.FormatWidth.WIDE)
                    .formatMeasures(measures.toArray(new android.icu.util.Measure[0]));
        }
        boolean italian = Locale.getDefault().getLanguage().equals("it");
        List<String> parts = new ArrayList<>();
        if (years >= 0) parts.add(years + (italian ? (years == 1 ? " anno" : " anni") : (years == 1 ? " year" : " years")));
        if (months >= 0) parts.add(months + (italian ? (months == 1 ? " mese" : " mesi") : (months == 1 ? " month" : " months")));
        if (days >= 0) parts.add(days + (italian ? (days == 1 ? " giorno" : " giorni") : (days == 1 ? " day" : " days")));
        return android.text.TextUtils.join(italian ? " e " : ", ", parts);
    }

    /**
     * Trimmed, first letter in upper case. Null stays null, since these names are also stored.
     */
    private static String printTitleName(String name) {
        if (name == null) {
            return null;
        }
        return printCapitalize(name.trim());
    }

    /**
     * A word written all in capitals becomes lower case first; then the first letter and every
     * letter after an apostrophe or a hyphen are capitals ("d'angelo-rossi" gives "D'Angelo-Rossi").
     */
    private static String capitalizeWord(String word) {
        String text = word.equals(word.toUpperCase(Locale.getDefault())) ? word.toLowerCase(Locale.getDefault()) : word;
        StringBuilder result = new StringBuilder(text.length());
        boolean capitalizeNext = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            result.append(capitalizeNext ? Character.toUpperCase(c) : c);
            capitalizeNext = (c == '\'' || c == '-' || c == '’');
        }
        return result.toString();
    }

    private static Resources getResources(Context context) {
        return context != null ? context.getResources() : Resources.getSystem();
    }
}
