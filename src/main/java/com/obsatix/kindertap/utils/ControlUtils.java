package com.obsatix.kindertap.utils;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * Static checks on texts, versions and dates. Every check accepts null and then answers false
 * (versionCompare treats null as an empty version).
 */
public class ControlUtils {

    // name@domain.tld, without spaces
    private static final Pattern PATTERN_EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-']+@[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

    // E.164: "+", a country code that does not start with 0, at most 15 digits in all
    private static final Pattern PATTERN_PHONE_E164 = Pattern.compile("^\\+[1-9]\\d{1,14}$");

    // Empty constructor
    public ControlUtils() {
    }

    /***************************************************************************************************
     * Compare versions
     **************************************************************************************************/

    /**
     * Compares dotted versions number by number: negative when version1 is older, 0 when equal,
     * positive when newer. "1.9" < "1.10" and "1.2" equals "1.2.0". A missing or non-numeric part
     * counts as 0, so an empty or null version is older than any other.
     */
    public static int versionCompare(String version1, String version2) {
        String[] parts1 = version1 == null ? new String[0] : version1.trim().split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.trim().split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int number1 = i < parts1.length ? parseVersionNumber(parts1[i]) : 0;
            int number2 = i < parts2.length ? parseVersionNumber(parts2[i]) : 0;
            if (number1 != number2) {
                return Integer.compare(number1, number2);
            }
        }
        return 0;
    }

    /***************************************************************************************************
     * Check texts
     **************************************************************************************************/
    public static boolean checkEmail(String email) {
        return email != null && PATTERN_EMAIL.matcher(email.trim()).matches();
    }

    /**
     * A phone number in E.164 form, e.g. "+393331234567". Spaces are not allowed.
     */
    public static boolean checkPhoneNumberE164(String phoneNumber) {
        return phoneNumber != null && PATTERN_PHONE_E164.matcher(phoneNumber.trim()).matches();
    }

    /***************************************************************************************************
     * Check dates
     **************************************************************************************************/
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        return FormatUtils.getDate(date1).equals(FormatUtils.getDate(date2));
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, FormatUtils.getCurrentDateTime());
    }

    /**
     * Two DB times ("HH:mm") at the same hour and minute, so "9:05" and "09:05" match.
     */
    public static boolean isSameTime(String time1, String time2) {
        long comparable1 = FormatUtils.getTimeComparable(time1);
        long comparable2 = FormatUtils.getTimeComparable(time2);
        return comparable1 >= 0 && comparable1 == comparable2;
    }

    /***************************************************************************************************
     * Private helpers
     **************************************************************************************************/

    /**
     * The leading digits of a version part ("3-beta" gives 3), or 0 when there are none.
     */
    private static int parseVersionNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
