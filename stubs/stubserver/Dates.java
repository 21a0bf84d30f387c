// Stands in for the app's servers (test stub): the date formats the stub server sends and reads.
// They are the formats listed at the top of the app's utils/FormatUtils.java (DB date-time
// "yyyy-MM-dd'T'HH:mm:ss" in local time, DB day "yyyy-MM-dd", API "yyyy-MM-dd'T'HH:mm:ss+hh:mm",
// time of day "HH:mm"); plain java.time is used so the server also runs alone.
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class Dates {

    private Dates() { }

    static ZoneId zone = ZoneId.systemDefault();

    /** Date-times in documents and API answers (FormatUtils db / api format). */
    static final DateTimeFormatter DB = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
    /** API date-times with the zone offset (FormatUtils getStringDate_apiFormat): expires, status date. */
    static final DateTimeFormatter API = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
    /** Day-only dates (FormatUtils getISO8601_yyyyMMdd). */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ROOT);
    /** Cookie Expires attribute. */
    static final DateTimeFormatter COOKIE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    /** The *Print fields, ready for display. */
    static final DateTimeFormatter PRINT_DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ROOT);
    static final DateTimeFormatter PRINT_TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT);

    static long now() { return System.currentTimeMillis(); }

    static String db(long ms) { return DB.format(Instant.ofEpochMilli(ms).atZone(zone)); }

    static String dbNow() { return db(now()); }

    static String api(long ms) { return API.format(Instant.ofEpochMilli(ms).atZone(zone)); }

    static String day(long ms) { return DAY.format(Instant.ofEpochMilli(ms).atZone(zone)); }

    static String cookie(long ms) { return COOKIE.format(Instant.ofEpochMilli(ms).atZone(ZoneId.of("GMT"))); }

    /** The first 14 digits of a date string (yyyyMMddHHmmss, zero padded), "" for none.
     *  Every format above compares correctly this way. */
    static String key(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) { if (Character.isDigit(c)) b.append(c); if (b.length() == 14) break; }
        if (b.length() < 8) return "";
        while (b.length() < 14) b.append('0');
        return b.toString();
    }

    /** yyyyMMdd of a date string, "" for none. */
    static String dayKey(String s) { String k = key(s); return k.isEmpty() ? "" : k.substring(0, 8); }

    static String dayKey(long ms) { return dayKey(db(ms)); }

    /** Milliseconds of a date string (local time), or -1. */
    static long parse(String s) {
        String k = key(s);
        if (k.isEmpty()) return -1;
        try {
            LocalDateTime t = LocalDateTime.parse(k, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            return t.atZone(zone).toInstant().toEpochMilli();
        } catch (Exception e) { return -1; }
    }

    /** A day key (yyyyMMdd) as a db date at midnight. */
    static String dbOfDay(String dayKey) {
        LocalDate d = LocalDate.parse(dayKey, DateTimeFormatter.BASIC_ISO_DATE);
        return DB.format(d.atStartOfDay(zone));
    }

    static String nextDay(String dayKey) {
        return LocalDate.parse(dayKey, DateTimeFormatter.BASIC_ISO_DATE).plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static String printDay(String s) {
        long ms = parse(s);
        return ms < 0 ? "" : PRINT_DAY.format(Instant.ofEpochMilli(ms).atZone(zone));
    }

    static String printTime(String s) {
        long ms = parse(s);
        return ms < 0 ? "" : PRINT_TIME.format(Instant.ofEpochMilli(ms).atZone(zone));
    }

    static String printDateTime(String s) {
        long ms = parse(s);
        if (ms < 0) return "";
        ZonedDateTime z = Instant.ofEpochMilli(ms).atZone(zone);
        return PRINT_DAY.format(z) + " " + PRINT_TIME.format(z);
    }
}
