/*
 * Pins the app's formatting and parsing helpers in FormatUtils, ControlUtils and JsonUtils to
 * fixed inputs and outputs. The date test sets the default zone to Europe/Rome for a January day,
 * so local strings carry the +01:00 offset. Its round trips check that each writer's output reads
 * back to the same instant, less whatever that format drops. The other tests cover version
 * ordering, the email and E.164 phone checks, and the turning of org.json trees into plain maps
 * and lists.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The date, version, contact and JSON rules the app's jobs rest on. */
public class FormatRulesTest extends AppTest {

    @Test
    public void eachDateFormatReadsBackToTheSameTime() {
        // The default zone is global to the JVM, so it is saved here and restored in finally;
        // otherwise later tests would run in Rome time.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        try {
            // Month 1 is January here, as the "2024-01-15" strings below show.
            Date time = FormatUtils.getDateTime(2024, 1, 15, 9, 30);

            // DB date-time: local, no zone, sorts as a string
            assertEquals("2024-01-15T09:30:00", FormatUtils.getStringDate_dbFormat(time));
            // The db string parses back to the exact same Date, since the time has no seconds or
            // milliseconds to lose.
            assertEquals(time, FormatUtils.getDateTimeFromString_dbFormat(FormatUtils.getStringDate_dbFormat(time)));
            // Fixed-width, zero-padded fields make text order match time order:
            // "2024-01-15T09:30:00" sorts before "2024-01-15T09:31:00".
            assertTrue(FormatUtils.getStringDate_dbFormat(time).compareTo(FormatUtils.getStringDate_dbFormat(FormatUtils.addMinutesInSameDay(time, 1))) < 0);

            // Attendance: seconds dropped
            Date withSeconds = new Date(time.getTime() + 42_000);
            // The 42_000 ms add 42 seconds, which the attendance format writes as :00.
            assertEquals("2024-01-15T09:30:00", FormatUtils.getStringDate_dbAttendanceFormat(withSeconds));
            // So reading it back gives time, not withSeconds.
            assertEquals(time, FormatUtils.getDateTimeFromString(FormatUtils.getStringDate_dbAttendanceFormat(withSeconds)));

            // Day
            assertEquals("2024-01-15", FormatUtils.getISO8601_yyyyMMdd(time));
            // The day reader ignores the time part, so 23:59 on the same day gives the same day
            // value as getDate(time).
            assertEquals(FormatUtils.getDate(time), FormatUtils.getDateFromString_yyyyMMdd("2024-01-15T23:59:00"));

            // Time of day
            assertEquals("09:30", FormatUtils.getStringTime_dbFormat(time));
            assertEquals(9, FormatUtils.getHourOfDay("09:30"));
            // The minute is read even when the hour has no leading zero.
            assertEquals(30, FormatUtils.getMinuteOfHour("9:30"));
            assertTrue(ControlUtils.isSameTime("9:05", "09:05"));

            // ISO 8601 with milliseconds and offset, API with offset, users logs in UTC
            Date precise = new Date(time.getTime() + 5_123);
            // The 5_123 ms add 5 seconds and 123 ms, and in January Rome is one hour ahead of UTC,
            // hence +01:00.
            assertEquals("2024-01-15T09:30:05.123+01:00", FormatUtils.getISO8601(precise));
            assertEquals(precise, FormatUtils.getDateTimeFromString(FormatUtils.getISO8601(precise)));
            // The API format keeps the offset but drops the milliseconds, so reading it back gives
            // time plus exactly 5_000 ms.
            assertEquals("2024-01-15T09:30:05+01:00", FormatUtils.getStringDate_apiFormat(precise));
            assertEquals(new Date(time.getTime() + 5_000), FormatUtils.getDateTimeFromString(FormatUtils.getStringDate_apiFormat(precise)));
            // The user-log format writes UTC with a Z, so 09:30:05.123 in Rome becomes
            // 08:30:05.123Z.
            assertEquals("2024-01-15T08:30:05.123Z", FormatUtils.getStringDate_userLogFormat(precise));
            assertEquals(precise, FormatUtils.getDateTimeFromString(FormatUtils.getStringDate_userLogFormat(precise)));

            // Unreadable or impossible text gives null, not another date
            assertNull(FormatUtils.getDateTimeFromString(""));
            // An impossible day such as February 30 must give null rather than roll over into
            // March.
            assertNull(FormatUtils.getDateTimeFromString("2024-02-30"));
            // A day-first layout is not one the parser accepts.
            assertNull(FormatUtils.getDateTimeFromString("15/01/2024"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts compare as numbers, so 9 < 10 even though "9" sorts after "10" as text.
        assertTrue(ControlUtils.versionCompare("1.9", "1.10") < 0);
        assertTrue(ControlUtils.versionCompare("1.22.0", "1.13.4") > 0);
        // A missing trailing part counts as 0, so "1.2" equals "1.2.0".
        assertEquals(0, ControlUtils.versionCompare("1.2", "1.2.0"));
        // Empty and null versions sort below these real versions.
        assertTrue(ControlUtils.versionCompare("", "1.0.0") < 0);
        assertTrue(ControlUtils.versionCompare(null, "0.0.1") < 0);
    }

    @Test
    public void emailAndPhoneChecksAcceptOnlyWellFormedContacts() {
        assertTrue(ControlUtils.checkEmail("anna@example.com"));
        // Spaces around the address, a plus tag and a subdomain are all accepted.
        assertTrue(ControlUtils.checkEmail(" anna.bianchi+school@mail.example.it "));
        assertFalse(ControlUtils.checkEmail("anna@"));
        assertFalse(ControlUtils.checkEmail("anna example.com"));
        assertFalse(ControlUtils.checkEmail(""));
        assertFalse(ControlUtils.checkEmail(null));

        // Only the form with a leading + and digits with no spaces passes; the number without its
        // prefix and the spaced one fail.
        assertTrue(ControlUtils.checkPhoneNumberE164("+393331234567"));
        assertFalse(ControlUtils.checkPhoneNumberE164("3331234567"));
        assertFalse(ControlUtils.checkPhoneNumberE164("+39 333 1234567"));
        // A short number whose first digit after + is 0 is rejected too.
        assertFalse(ControlUtils.checkPhoneNumberE164("+0123"));
        assertFalse(ControlUtils.checkPhoneNumberE164(null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonConvertsNestedObjectsAndArrays() throws JSONException {
        JSONObject kid = new JSONObject("{\"name\":\"Luca\",\"age\":3,\"photo\":null,"
                + "\"relations\":[{\"adult\":\"a1\",\"allowed\":true}],"
                + "\"prefs\":{\"days\":[1,2,3],\"alert\":{\"enable\":false}}}");

        // Nested JSONObjects become maps and JSONArrays become lists, down to the deepest level.
        HashMap<String, Object> map = JsonUtils.jsonToHashMap(kid);
        assertEquals("Luca", map.get("name"));
        // The number stays an Integer: assertEquals compares it with Integer 3, so a Long or
        // Double would fail.
        assertEquals(3, map.get("age"));
        // A JSON null keeps its key but maps to Java null.
        assertTrue(map.containsKey("photo"));
        assertNull(map.get("photo"));
        Map<String, Object> relation = (Map<String, Object>) ((List<Object>) map.get("relations")).get(0);
        assertEquals("a1", relation.get("adult"));
        assertEquals(true, relation.get("allowed"));
        Map<String, Object> prefs = (Map<String, Object>) map.get("prefs");
        assertEquals(2, ((List<Object>) prefs.get("days")).get(1));
        assertEquals(false, ((Map<String, Object>) prefs.get("alert")).get("enable"));
        // A null input gives an empty map rather than an exception.
        assertTrue(JsonUtils.jsonToHashMap(null).isEmpty());

        List<HashMap<String, Object>> list = JsonUtils.jsonArrayToArrayList(new JSONArray("[{\"id\":\"x\"},{\"id\":\"y\",\"tags\":[]}]"));
        assertEquals(2, list.size());
        assertEquals("y", list.get(1).get("id"));
        // An empty array becomes an empty list, not null.
        assertTrue(((List<Object>) list.get(1).get("tags")).isEmpty());
        try {
            // Elements that are not objects make the conversion throw JSONException, which the
            // catch below expects.
            JsonUtils.jsonArrayToArrayList(new JSONArray("[1]"));
            throw new AssertionError("an array of numbers is not a list of objects");
        } catch (JSONException expected) {
            // the caller's catch handles it
        }
    }
}
