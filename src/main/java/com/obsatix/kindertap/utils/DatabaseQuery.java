/*
 * Builds Couchbase Lite queries over documents told apart by their "type" property, such as adult,
 * foodMenuDate, place, obsModel, class, customer, media, attendance and obs. Most methods pass the
 * built query to a DatabaseQueryUtils helper that runs it and shapes the rows into a map, a list
 * of maps, a list of strings or a boolean. They also pass the type name, and the allData helpers
 * additionally get the database name. Overloads without a dbName argument delegate to their dbName
 * form using DatabaseUtils.getDatabaseName(); methods with no such pair query
 * DatabaseUtils.getDatabase() directly. The two attendance methods run their query here and pack
 * each row into a list of strings. Many filters count a document as live when its "hidden" or
 * "old" property is missing or false.
 */
package com.obsatix.kindertap.utils;

import com.couchbase.lite.ArrayExpression;
import com.couchbase.lite.ArrayFunction;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Expression;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.couchbase.lite.VariableExpression;
import com.obsatix.kindertap.configurations.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

public class DatabaseQuery {

    // Adult

    // Query adult by username
    public static Map<String, Object> employeeByUsername_mainData(String username) {
        // The username is lower-cased before matching, so only lower-case stored usernames can
        // match, and a null username throws before the query is built. Only the four listed
        // employeeRole values qualify, and limit 1 returns at most one row.
        return DatabaseQueryUtils.returnMap_customData(QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.property("username"),
                        SelectResult.property("name"),
                        SelectResult.property("lastName"),
                        SelectResult.property("locations"),
                        SelectResult.property("employeeRole"),
                        SelectResult.property("groupPolicy"),
                        SelectResult.property("photo"),
                        SelectResult.property("gender"),
                        SelectResult.property("birthDate"),
                        SelectResult.property("email")
                )
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("adult"))
                        .and(Expression.property("username").equalTo(Expression.string(username.toLowerCase())))
                        .and(Expression.property("employeeRole").in(Expression.string("admin"), Expression.string("coordinator"), Expression.string("educator"), Expression.string("employee")))
                )
                .limit(Expression.intValue(1)), "adult");
    }

    // Query admin/coordinator/educator/employee adult by docId
    public static Map<String, Object> employeeById_mainData(String docId) {
        // Delegates to the dbName overload using the default database name.
        return employeeById_mainData(DatabaseUtils.getDatabaseName(), docId);
    }

    /**
     * Matches on the document id but still requires type "adult" and one of the four staff roles.
     * An adult document with any other role therefore gives no row.
     */
    public static Map<String, Object> employeeById_mainData(String dbName, String docId) {
        return DatabaseQueryUtils.returnMap_customData(QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.property("username"),
                        SelectResult.property("name"),
                        SelectResult.property("lastName"),
                        SelectResult.property("locations"),
                        SelectResult.property("employeeRole"),
                        SelectResult.property("groupPolicy"),
                        SelectResult.property("photo"),
                        SelectResult.property("gender"),
                        SelectResult.property("birthDate"),
                        SelectResult.property("email")
                )
                .from(DataSource.database(DatabaseUtils.getDatabase(dbName)))
                .where(Meta.id.equalTo(Expression.string(docId))
                        .and(Expression.property("type").equalTo(Expression.string("adult")))
                        .and(Expression.property("employeeRole").in(Expression.string("admin"), Expression.string("coordinator"), Expression.string("educator"), Expression.string("employee")))
                )
                .limit(Expression.intValue(1)), "adult");
    }

    // FoodMenuDate

    // Query stored dates by date
    public static List<Map<String, Object>> foodMenuDateByDate_allData(Date date) {
        // The date is turned into a string by FormatUtils.getISO8601_yyyyMMdd and compared for
        // exact equality. Stored "date" values must use that same string form to match, and a
        // value with extra characters would not match.
        return DatabaseQueryUtils.returnListMap_allData(QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.all())
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("foodMenuDate"))
                        .and(Expression.property("date").equalTo(Expression.string(FormatUtils.getISO8601_yyyyMMdd(date)))))
        , "foodMenuDate", DatabaseUtils.getDatabase().getName());
    }

    // Place

    // Query all places not marked as old
    public static List<Map<String, Object>> place_allData() {
        // A place counts as current when "old" is missing or false; any place with old=true is
        // left out.
        return DatabaseQueryUtils.returnListMap_allData(QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.all())
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("place"))
                        .and(Expression.property("old").isNullOrMissing().or(Expression.property("old").equalTo(Expression.booleanValue(false)))))
        , "place", DatabaseUtils.getDatabase().getName());
    }

    // ObsModel

    public static List<Map<String, Object>> obsModel_mainData() {
        // Leaves out models with "old" or "hidden" set to true. Only the listed properties are
        // selected, not the whole document.
        return DatabaseQueryUtils.returnListMap_customData(QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.property("name"),
                        SelectResult.property("code"),
                        SelectResult.property("credits"),
                        SelectResult.property("lang"),
                        SelectResult.property("desc"),
                        SelectResult.property("inherit"),
                        SelectResult.property("prefs")
                )
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("obsModel"))
                        .and(Expression.property("old").isNullOrMissing().or(Expression.property("old").equalTo(Expression.booleanValue(false))))
                        .and(Expression.property("hidden").isNullOrMissing().or(Expression.property("hidden").equalTo(Expression.booleanValue(false))))
                )
        , "obsModel");
    }

    // Class

    // Query all classes by kid id
    public static List<Map<String, Object>> classByKidId_allData(String kidId) throws CouchbaseLiteException {
        // Delegates to the dbName overload using the default database name.
        return classByKidId_allData(DatabaseUtils.getDatabaseName(), kidId);
    }

    /**
     * Builds ANY kid IN kids SATISFIES kid.kid = kidId. Each element of the class's "kids" array
     * must be an object whose "kid" property holds the kid id. For example, kids
     * [{kid:"k1"},{kid:"k2"}] matches kidId "k2" but not "k3".
     */
    public static List<Map<String, Object>> classByKidId_allData(String dbName, String kidId) {

        // "kid.kid" is the "kid" property of the bound element. It works only because its prefix
        // equals the variable name "kid" used in ANY below.
        VariableExpression kidExprK = ArrayExpression.variable("kid.kid");
        VariableExpression kidExprA = ArrayExpression.variable("kid");

        return DatabaseQueryUtils.returnListMap_allData(QueryBuilder
                        .select(SelectResult.expression(Meta.id),
                                SelectResult.all()
                        )
                        .from(DataSource.database(DatabaseUtils.getDatabase(dbName)))
                        .where(Expression.property("type").equalTo(Expression.string("class"))
                                .and(ArrayExpression.any(kidExprA).in(Expression.property("kids")).satisfies(kidExprK.equalTo(Expression.string(kidId))))
                        )
                , "class", dbName);
    }

    // Customer

    // Query single customer by code
    public static Map<String, Object> customerByCode_allData(String code) {
        // The code is upper-cased before matching, so lookups ignore the caller's casing but
        // stored codes must be upper-case. A null code throws before the query is built.
        return DatabaseQueryUtils.returnMap_allData(QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.all()
                )
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("customer"))
                        .and(Expression.property("code").equalTo(Expression.string(code.toUpperCase())))
                )
                .limit(Expression.intValue(1)), "customer", DatabaseUtils.getDatabase().getName());
    }

    // Media

    // All not uploaded
    public static List<Map<String, Object>> mediaNotUploadedByDeviceSerialNumber_allData() {

        // The device filter always holds App.getGUID() and adds the serial number only when it is
        // known. This lets media tagged with either identity in "device.sn" match.
        Expression[] array;
        if (App.getDeviceSerialNumber() != null)
            array = new Expression[]{Expression.string(App.getGUID()), Expression.string(App.getDeviceSerialNumber())};
        else
            array = new Expression[]{Expression.string(App.getGUID())};

        // Keeps visible media that has a "fileLocal" value and no "fileLocalError" set to true,
        // restricted to this device's identifiers.
        return DatabaseQueryUtils.returnListMap_allData(
                QueryBuilder
                        .select(SelectResult.expression(Meta.id),
                                SelectResult.all()
                        )
                        .from(DataSource.database(DatabaseUtils.getDatabase()))
                        .where(Expression.property("type").equalTo(Expression.string("media"))
                                .and(Expression.property("hidden").isNullOrMissing().or(Expression.property("hidden").equalTo(Expression.booleanValue(false))))
                                .and(Expression.property("fileLocalError").isNullOrMissing().or(Expression.property("fileLocalError").equalTo(Expression.booleanValue(false))))
                                .and(Expression.property("fileLocal").notNullOrMissing())
                                .and(Expression.property("device.sn").in(array))
                        )
                , "media", DatabaseUtils.getDatabase().getName());
    }

    /**
     * Delegates to the dbName overload using the default database name.
     */
    public static Map<String, Object> personByTag_mainData(String tag) {
        return personByTag_mainData(DatabaseUtils.getDatabaseName(), tag);
    }

    /**
     * Finds an adult or kid whose "cards" array contains the tag exactly. Null is passed where
     * other queries give a type name, and the selected "type" column tells the caller which kind
     * matched.
     */
    public static Map<String, Object> personByTag_mainData(String dbName, String tag) {
        return DatabaseQueryUtils.returnMap_customData(
                QueryBuilder
                        .select(SelectResult.expression(Meta.id),
                                SelectResult.property("type"),
                                SelectResult.property("locations"),
                                SelectResult.property("employeeRole"),
                                SelectResult.property("name"),
                                SelectResult.property("lastName"),
                                SelectResult.property("birthDate"),
                                SelectResult.property("recharges")
                        )
                        .from(DataSource.database(DatabaseUtils.getDatabase(dbName)))
                        .where(Expression.property("type").in(Expression.string("adult"), Expression.string("kid"))
                                .and(ArrayFunction.contains(Expression.property("cards"), Expression.string(tag)))
                        )
                        .limit(Expression.intValue(1))
                , null);
    }

    /**
     * Uses the same projection and limit as personByTag_mainData but matches on exact "codeTT"
     * equality, and it has no default-database overload.
     */
    public static Map<String, Object> personByCodeTT_mainData(String dbName, String codeTT) {
        return DatabaseQueryUtils.returnMap_customData(
                QueryBuilder
                        .select(SelectResult.expression(Meta.id),
                                SelectResult.property("type"),
                                SelectResult.property("locations"),
                                SelectResult.property("employeeRole"),
                                SelectResult.property("name"),
                                SelectResult.property("lastName"),
                                SelectResult.property("birthDate"),
                                SelectResult.property("recharges")
                        )
                        .from(DataSource.database(DatabaseUtils.getDatabase(dbName)))
                        .where(Expression.property("type").in(Expression.string("adult"), Expression.string("kid"))
                                .and(Expression.property("codeTT").equalTo(Expression.string(codeTT)))
                        )
                        .limit(Expression.intValue(1))
                , null);
    }

    /**
     * Only existence matters, so the query selects just the id and uses limit 1. It is true when a
     * visible media document has "originalMedia" equal to originalId and a "classes" element whose
     * "key" equals classId.
     */
    public static boolean isMediaDuplicatedByClassIdAndOriginalId(String classId, String originalId) {

        VariableExpression classExprK = ArrayExpression.variable("class.key");
        VariableExpression classExprA = ArrayExpression.variable("class");

        return DatabaseQueryUtils.returnBoolean_hasResults(
                QueryBuilder
                        .select(SelectResult.expression(Meta.id))
                        .from(DataSource.database(DatabaseUtils.getDatabase()))
                        .where(Expression.property("type").equalTo(Expression.string("media"))
                                .and(Expression.property("hidden").isNullOrMissing().or(Expression.property("hidden").equalTo(Expression.booleanValue(false))))
                                .and(Expression.property("originalMedia").equalTo(Expression.string(originalId)))
                                .and(ArrayExpression.any(classExprA).in(Expression.property("classes")).satisfies(classExprK.equalTo(Expression.string(classId))))
                        )
                        .limit(Expression.intValue(1))
        );
    }


    /**
     * Delegates to the dbName overload using the default database name.
     */
    public static Map<String, Object> kidAttendancesByDateAndKidId(Date date, String kidId) {
        return kidAttendancesByDateAndKidId(DatabaseUtils.getDatabaseName(), date, kidId);
    }

    /**
     * Builds a one-day window: inDate must be at least the formatted date and below the formatted
     * next day, set with DateUtils.addDays. The comparison is between strings, so it depends on
     * the stored inDate strings sorting in the same order as the formatted day strings.
     */
    public static Map<String, Object> kidAttendancesByDateAndKidId(String dbName, Date date, String kidId) {

        String dateString = FormatUtils.getISO8601_yyyyMMdd(date);
        String nextDateString = FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(date, 1));

        Query query = QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.property("inDate"),
                        SelectResult.property("inAdult"),
                        SelectResult.property("inManual"),
                        SelectResult.property("outDate"),
                        SelectResult.property("outAdult"),
                        SelectResult.property("outManual")
                )
                .from(DataSource.database(DatabaseUtils.getDatabase(dbName)))
                .where(Expression.property("type").equalTo(Expression.string("attendanceKid"))
                        .and(Expression.property("inDate").greaterThanOrEqualTo(Expression.string(dateString)))
                        .and(Expression.property("inDate").lessThan(Expression.string(nextDateString)))
                        .and(Expression.property("kid").equalTo(Expression.string(kidId)))
                );

        Map<String, Object> map = new HashMap<>();
        List<List<String>> list;

        try {
            ResultSet rs = query.execute();
            list = new ArrayList<>();
            // Each row becomes a fixed-position list: id, inDate, inAdult, inManual, outDate,
            // outAdult, outManual. The booleans are turned into "1" or "0", and getBoolean gives
            // false for a missing value, which becomes "0".
            for (Result result : rs) {
                list.add(Arrays.asList(
                        result.getString("id"),
                        result.getString("inDate"),
                        result.getString("inAdult"),
                        result.getBoolean("inManual") ? "1" : "0",
                        result.getString("outDate"),
                        result.getString("outAdult"),
                        result.getBoolean("outManual") ? "1" : "0"
                ));
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            // A query failure returns null, the same as finding no rows, so callers can't tell the
            // two apart.
            return null;
        }

        if (list.isEmpty()) {
            return null;
        }

        // Result shape is {"kid": kidId, "attendances": [[id, inDate, inAdult, inManual, outDate,
        // outAdult, outManual], ...]}, with one inner list per matching document.
        map.put("kid", kidId);
        map.put("attendances", list);
        return map;
    }

    /**
     * Delegates to the dbName overload using the default database name.
     */
    public static Map<String, Object> adultAttendancesByDateAndAdultId(Date date, String adultId) {
        return adultAttendancesByDateAndAdultId(DatabaseUtils.getDatabaseName(), date, adultId);
    }

    /**
     * Same day window and null rules as kidAttendancesByDateAndKidId, but on "attendanceAdult"
     * documents matched by "adult". Each row has five entries: id, inDate, inManual as "1"/"0",
     * outDate, outManual as "1"/"0".
     */
    public static Map<String, Object> adultAttendancesByDateAndAdultId(String dbName, Date date, String adultId) {

        String dateString = FormatUtils.getISO8601_yyyyMMdd(date);
        String nextDateString = FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(date, 1));

        Query query = QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.property("inDate"),
                        SelectResult.property("inManual"),
                        SelectResult.property("outDate"),
                        SelectResult.property("outManual")
                )
                .from(DataSource.database(DatabaseUtils.getDatabase(dbName)))
                .where(Expression.property("type").equalTo(Expression.string("attendanceAdult"))
                        .and(Expression.property("inDate").greaterThanOrEqualTo(Expression.string(dateString)))
                        .and(Expression.property("inDate").lessThan(Expression.string(nextDateString)))
                        .and(Expression.property("adult").equalTo(Expression.string(adultId)))
                );

        Map<String, Object> map = new HashMap<>();
        List<List<String>> list;

        try {
            ResultSet rs = query.execute();
            list = new ArrayList<>();
            for (Result result : rs) {
                list.add(Arrays.asList(
                        result.getString("id"),
                        result.getString("inDate"),
                        result.getBoolean("inManual") ? "1" : "0",
                        result.getString("outDate"),
                        result.getBoolean("outManual") ? "1" : "0"
                ));
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            return null;
        }

        if (list.isEmpty()) {
            return null;
        }

        // Result shape is {"adult": adultId, "attendances": [...]}.
        map.put("adult", adultId);
        map.put("attendances", list);
        return map;
    }

    /**
     * Delegates to the dbName overload using the default database name.
     */
    public static List<String> obsIdByMediaIdToUpdate_mainData(String mediaDocId) {
        return obsIdByMediaIdToUpdate_mainData(DatabaseUtils.getDatabaseName(), mediaDocId);
    }

    /**
     * Returns the ids of visible obs documents whose "mediasToUpdate" array contains the media
     * document id. The "id" column of each row is picked out by returnListString_byField.
     */
    public static List<String> obsIdByMediaIdToUpdate_mainData(String dbName, String mediaDocId) {
        return DatabaseQueryUtils.returnListString_byField(
                QueryBuilder
                .select(SelectResult.expression(Meta.id))
                .from(DataSource.database(DatabaseUtils.getDatabase(dbName)))
                .where(Expression.property("type").equalTo(Expression.string("obs"))
                        .and(Expression.property("hidden").isNullOrMissing().or(Expression.property("hidden").equalTo(Expression.booleanValue(false))))
                        .and(ArrayFunction.contains(Expression.property("mediasToUpdate"), Expression.string(mediaDocId)))
                ), "id");
    }

    /**
     * Delegates to the dbName overload using the default database name.
     */
    public static List<Map<String, Object>> obsByKidId_mainData(String kidId) {
        return obsByKidId_mainData(DatabaseUtils.getDatabaseName(), kidId);
    }

    /**
     * Matches on the "key" property of the obs document's "kid" object, not on a plain kid id
     * string.
     */
    public static List<Map<String, Object>> obsByKidId_mainData(String dbName, String kidId) {
        return DatabaseQueryUtils.returnListMap_customData(
                QueryBuilder
                        .select(SelectResult.expression(Meta.id),
                                SelectResult.property("obsModel"),
                                SelectResult.property("date"),
                                SelectResult.property("kid"),
                                SelectResult.property("draft")
                        )
                        .from(DataSource.database(DatabaseUtils.getDatabase(dbName)))
                        .where(Expression.property("type").equalTo(Expression.string("obs"))
                                .and(Expression.property("hidden").isNullOrMissing().or(Expression.property("hidden").equalTo(Expression.booleanValue(false))))
                                .and(Expression.property("kid.key").equalTo(Expression.string(kidId)))
                        )
        , "obs");
    }

    /**
     * Uses the same string day window as the attendance methods, applied to "date", and it always
     * queries the default database.
     */
    public static List<Map<String, Object>> obsByDate(Date date) {

        String dateString = FormatUtils.getISO8601_yyyyMMdd(date);
        String nextDateString = FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(date, 1));

        return DatabaseQueryUtils.returnListMap_customData(
                QueryBuilder
                        .select(SelectResult.expression(Meta.id),
                                SelectResult.property("obsModel"),
                                SelectResult.property("date"),
                                SelectResult.property("kid"),
                                SelectResult.property("draft")
                        )
                        .from(DataSource.database(DatabaseUtils.getDatabase()))
                        .where(Expression.property("type").equalTo(Expression.string("obs"))
                                .and(Expression.property("date").greaterThanOrEqualTo(Expression.string(dateString)))
                                .and(Expression.property("date").lessThan(Expression.string(nextDateString)))
                                .and(Expression.property("hidden").isNullOrMissing().or(Expression.property("hidden").equalTo(Expression.booleanValue(false))))
                        )
                , "obs");
    }
}
