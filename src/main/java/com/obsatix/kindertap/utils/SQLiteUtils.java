package com.obsatix.kindertap.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates for the internal SQLite tables, as "yyyy-MM-dd HH:mm:ss" in UTC (SQLite's own DATETIME
 * text). Stored values therefore sort and compare as plain strings, also across time zone changes.
 */
public class SQLiteUtils {

    private static final String FORMAT_SQLITE_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    // Empty constructor
    public SQLiteUtils() {
    }

    /***************************************************************************************************
     * Date to SQLite text
     **************************************************************************************************/
    public static String getDateTime(Date date) {
        if (date == null) {
            return null;
        }
        return getDateFormat().format(date);
    }

    /***************************************************************************************************
     * SQLite text to date
     **************************************************************************************************/

    /**
     * Null, empty or unreadable text gives null.
     */
    public static Date parseDateTime(String dateTime) {
        if (dateTime == null || dateTime.isEmpty()) {
            return null;
        }
        try {
            return getDateFormat().parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /***************************************************************************************************
     * Private helpers
     **************************************************************************************************/
    private static SimpleDateFormat getDateFormat() {
        // A new instance each time: SimpleDateFormat is not thread safe
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_SQLITE_DATE_TIME, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }
}
