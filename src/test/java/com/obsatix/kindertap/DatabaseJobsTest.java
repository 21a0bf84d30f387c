/*
 * Exercises the app's local database after an admin sign-in, with three checks. A document written
 * through DatabaseUtils must be returned by DatabaseQuery and reach the test server. A class
 * rename must reach the class list held in MainActivity. A document put on the server must arrive
 * locally. Each check polls with Sessions.waitUntil because pushing, pulling and list refreshes
 * happen asynchronously.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The staff database through the app's DatabaseUtils and DatabaseQuery, after a staff login. */
public class DatabaseJobsTest extends AppTest {

    /**
     * Document id of the seeded kid used by every attendance check here.
     */
    private static final String SOFIA = "DEMOSCHOOL.kid.sofia";

    @Test
    public void documentCreatedByTheAppIsFoundByItsQueriesAndReachesTheServer() throws Exception {
        Sessions.signInAndOpen("admin", "admin-pass-1");
        Date now = FormatUtils.getCurrentDateTime();
        // Baseline: the kid has no attendance today, so the later lookup can only find the
        // document created here.
        assertNull(DatabaseQuery.kidAttendancesByDateAndKidId(now, SOFIA));

        Map<String, Object> attendance = new HashMap<>();
        attendance.put("type", "attendanceKid");
        attendance.put("customer", "DEMOSCHOOL.customer");
        attendance.put("kid", SOFIA);
        attendance.put("inDate", FormatUtils.getStringDate_dbAttendanceFormat(now));
        attendance.put("inAdult", "DEMOSCHOOL.adult.admin");
        attendance.put("inManual", true);
        attendance.put("outDate", "");
        attendance.put("outAdult", "");
        attendance.put("outManual", false);
        attendance.put("locations", new ArrayList<>(Arrays.asList("DEMOSCHOOL.main")));
        String id = DatabaseUtils.createDocument(attendance);
        assertNotNull(id);

        Map<String, Object> found = DatabaseQuery.kidAttendancesByDateAndKidId(now, SOFIA);
        assertNotNull(found);
        // attendances holds one list per document; the first is the one just created.
        List<?> row = (List<?>) ((List<?>) found.get("attendances")).get(0);
        // Row order as asserted: id, in date, in adult, inManual as "1", out date, out adult,
        // outManual as "0", so the booleans come back as strings.
        assertEquals(Arrays.asList(id, FormatUtils.getStringDate_dbAttendanceFormat(now), "DEMOSCHOOL.adult.admin", "1", "", "", "0"), row);
        // another day has none
        assertNull(DatabaseQuery.kidAttendancesByDateAndKidId(new Date(now.getTime() - 86_400_000L), SOFIA));

        // Creation is local; waiting until the server holds the id shows the document was pushed.
        Sessions.waitUntil(60, () -> SERVER.doc(id) != null);
        assertEquals(SOFIA, new JSONObject(SERVER.doc(id)).getString("kid"));

        // an observation model has no date, and is created all the same
        Map<String, Object> model = new HashMap<>();
        model.put("type", "obsModel");
        model.put("customer", "DEMOSCHOOL.customer");
        model.put("name", "Growth");
        assertNotNull(DatabaseUtils.createDocument(model));
    }

    @Test
    public void liveQueryFiresWhenADocumentChanges() throws Exception {
        Sessions.signInAndOpen("admin", "admin-pass-1");
        Sessions.waitUntil(30, () -> className() != null);
        assertEquals("Bees", className());

        // The class document is read, renamed and written back whole; the wait below needs the new
        // name to reach MainActivity.sClassListData with no user action.
        Map<String, Object> bees = DatabaseUtils.readDocument("DEMOSCHOOL.class.bees");
        bees.put("name", "Wasps");
        assertTrue(DatabaseUtils.updateDocument("DEMOSCHOOL.class.bees", bees));

        Sessions.waitUntil(30, () -> "Wasps".equals(className()));
    }

    @Test
    public void serverDocumentArrivesByReplication() throws Exception {
        Sessions.signInAndOpen("admin", "admin-pass-1");
        Date now = FormatUtils.getCurrentDateTime();
        // A fixed id lets the row check tell this server-made document apart from any other.
        String id = "DEMOSCHOOL.attendanceKid.fromserver1";
        SERVER.putDoc(id, new JSONObject()
                .put("type", "attendanceKid").put("customer", "DEMOSCHOOL.customer").put("kid", SOFIA)
                .put("inDate", FormatUtils.getStringDate_dbAttendanceFormat(now)).put("inAdult", "DEMOSCHOOL.adult.admin")
                .put("inManual", false).put("outDate", "").put("outAdult", "").put("outManual", false)
                .put("locations", new org.json.JSONArray().put("DEMOSCHOOL.main")).put("docActive", true).toString());

        // The query returns null until the document has been pulled in, so it doubles as the
        // arrival signal.
        Sessions.waitUntil(60, () -> DatabaseQuery.kidAttendancesByDateAndKidId(now, SOFIA) != null);
        List<?> row = (List<?>) ((List<?>) DatabaseQuery.kidAttendancesByDateAndKidId(now, SOFIA).get("attendances")).get(0);
        assertEquals(id, row.get(0));
    }

    /**
     * Returns the first class's name, or null while the static list is unset or empty, which the
     * waits treat as not yet loaded.
     */
    private static String className() {
        List<Map<String, Object>> classes = MainActivity.sClassListData;
        return classes == null || classes.isEmpty() ? null : (String) classes.get(0).get("name");
    }
}
