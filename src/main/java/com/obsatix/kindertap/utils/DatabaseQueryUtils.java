/*
 * Turns Couchbase Lite query results into plain Java maps and lists for the rest of the app. Each
 * Query overload executes the query and passes the ResultSet to its matching overload. If
 * execution throws CouchbaseLiteException, the stack trace is printed and an empty list, null or
 * false is returned instead. The allData variants expect rows built with SelectResult.all(), where
 * the document sits under the database name, and they add the row's "id" column when it is
 * present. The customData variants map the row itself through convertResultToMap, which rewrites
 * boolean fields for known document types.
 */
package com.obsatix.kindertap.utils;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Dictionary;
import com.couchbase.lite.Query;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DatabaseQueryUtils {

    /**
     * Returns an empty list, not null, when execution fails, so callers can iterate the result
     * without a null check.
     */
    public static List<Map<String,Object>> returnListMap_allData(Query query, String type, String databaseName){
        try {
            return returnListMap_allData(query.execute(), type, databaseName);
        }catch (CouchbaseLiteException e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Builds one map per row from the dictionary stored under databaseName. A row that fails
     * conversion is skipped and the loop goes on. The exception goes to Crashlytics and to a crash
     * log holding the inputs and the row's keys, count and values. For example, three rows where
     * the second fails give a list of two maps.
     */
    public static List<Map<String,Object>> returnListMap_allData(ResultSet rs, String type, String databaseName){

        List<Map<String,Object>> listResult = new ArrayList<>();

        for (Result result : rs) {

            // With SelectResult.all() the whole document comes back as a dictionary keyed by the
            // data source's name, so databaseName must be the name the query reads from.
            Dictionary dictionary = result.getDictionary(databaseName);

            try {
                Map<String,Object> mapFound = convertDictionaryToMap(dictionary, type);
                // The id is a separate column beside the document dictionary and is present only
                // if the query selected it, so it is merged into the map under the same key.
                if (result.contains("id")){
                    mapFound.put("id", result.getString("id"));
                }
                listResult.add(mapFound);
            }catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);

                JSONObject extraInfo = new JSONObject();
                // Building the diagnostic payload can itself throw. That is caught here so the
                // crash log below is still saved with whatever fields were already added.
                try {
                    extraInfo.put("exception", e.toString());
                    extraInfo.put("message", e.getMessage());
                    extraInfo.put("stackTrace", Log.getStackTraceString(e));

                    // JSONObject.put removes the key when the value is null, so a null name is
                    // replaced by a marker to keep the field visible in the log.
                    extraInfo.put("input_databaseName", databaseName == null ? "NULL" : databaseName);
                    extraInfo.put("input_type", type);

                    extraInfo.put("result_keys", result.getKeys().toString());
                    extraInfo.put("result_count", result.count());
                    extraInfo.put("result_toList", result.toList().toString());

                }catch (Exception eInfo){
                    eInfo.printStackTrace();
                }
                UsersLogsUtils.saveCrashLog(UsersLogsUtils.CustomLogType.EXCEPTION, "DatabaseQueryUtils.returnListMap_allData", extraInfo);
            }
        }

        return listResult;
    }

    /**
     * Returns null both when execution fails and when the query yields no rows, so callers cannot
     * tell the two cases apart.
     */
    static Map<String,Object> returnMap_allData(Query query, String type, String databaseName){
        try{
            return returnMap_allData(query.execute(), type, databaseName);
        }catch (CouchbaseLiteException e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Reads only the first row and ignores any others, so the query should match a single
     * document. Returns null when the set is empty.
     */
    public static Map<String,Object> returnMap_allData(ResultSet rs, String type, String databaseName){
        Map<String,Object> mapFound = null;

        Result result = rs.next();

        if (result != null) {

            Dictionary dictionary = result.getDictionary(databaseName);

            mapFound = convertDictionaryToMap(dictionary, type);
            if (result.contains("id")){
                mapFound.put("id", result.getString("id"));
            }
        }
        return mapFound;
    }

    /**
     * Maps the first row's selected columns directly rather than a nested document dictionary.
     * Returns null when there are no rows or execution fails.
     */
    static Map<String,Object> returnMap_customData(Query query, String type){

        Map<String,Object> mapResult = null;

        ResultSet rs = null;
        try {
            rs = query.execute();
            Result result = rs.next();
            if (result != null) {
                mapResult = convertResultToMap(result, type);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            return null;
        }
        return mapResult;
    }

    /**
     * allResults() gathers every row into a list, and the query counts as having results when that
     * list is non-empty. A failed execution also yields false.
     */
    static boolean returnBoolean_hasResults(Query query){
        boolean hasResults = false;
        try {
            ResultSet rs = query.execute();
            if (rs.allResults().size() > 0 ){
                hasResults = true;
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return hasResults;
    }

    /**
     * Adds one string per row from the named column. A missing or non-string value adds null, so
     * the list size matches the row count.
     */
    static List<String> returnListString_byField(Query query, String field){

        ResultSet rs = null;
        List<String> list;
        try {
            rs = query.execute();
            list = new ArrayList<>();
            for(Result result: rs) {
                list.add(result.getString(field));
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns an empty list on execution failure.
     */
    static List<Map<String,Object>> returnListMap_customData(Query query, String type){

        List<Map<String,Object>> listResult;

        ResultSet rs = null;
        try {
            rs = query.execute();
            listResult = returnListMap_customData(rs, type);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        return listResult;
    }

    /**
     * Unlike the allData variant, a conversion failure here is not caught and reaches the caller.
     */
    public static List<Map<String,Object>> returnListMap_customData(ResultSet rs, String type){

        List<Map<String,Object>> listResult = new ArrayList<>();

        Map<String,Object> map;
        for(Result result: rs){
            map = convertResultToMap(result, type);
            listResult.add(map);
        }

        return listResult;
    }

    /**
     * Converts one row with toMap, then overwrites selected fields with source.getBoolean so they
     * hold Boolean values. The type is the argument or, when that is null, the row's own "type"
     * column. An unknown type leaves the map exactly as toMap built it. For example, a row of type
     * "obs" with a stored draft flag gets "draft" set to true or false.
     */
    public static Map<String,Object> convertResultToMap(Result source, String type){
        String key;
        Map<String,Object> map;
        if (type == null){
            type = source.getString("type");
        }
        // Switching on a null string throws, so a missing type becomes an empty string that
        // matches no case.
        if (type == null){
            type = "";
        }

        map = source.toMap();

        switch (type) {
            case "attendanceKid":
            case "attendanceAdult":
                key = "inManual";
                if (source.contains(key)) {
                    map.put(key, source.getBoolean(key));
                }
                key = "outManual";
                if (source.contains(key)) {
                    map.put(key, source.getBoolean(key));
                }
                break;
            case "obs":
                key = "draft";
                if (source.contains(key)){
                    map.put(key, source.getBoolean(key));
                }
                break;
            case "obsModel":
                key = "inherit";
                if (source.contains(key)){
                    map.put(key, source.getBoolean(key));
                }
                key = "prefs";
                // The nested prefs map is edited in place, with each flag read again from the
                // row's prefs dictionary. Only keys already in the map are rewritten, so absent
                // flags stay absent rather than becoming false.
                if (map.containsKey(key) && map.get(key) instanceof Map) {
                    Map<String, Object> mapPrefs = (Map) map.get(key);
                    if (mapPrefs != null) {
                        String key2;
                        key2 = "draft";
                        if (mapPrefs.containsKey(key2)) {
                            mapPrefs.put(key2, source.getDictionary(key).getBoolean(key2));
                        }
                        key2 = "adult";
                        if (mapPrefs.containsKey(key2)) {
                            mapPrefs.put(key2, source.getDictionary(key).getBoolean(key2));
                        }
                        key2 = "activity";
                        if (mapPrefs.containsKey(key2)) {
                            mapPrefs.put(key2, source.getDictionary(key).getBoolean(key2));
                        }
                        key2 = "place";
                        if (mapPrefs.containsKey(key2)) {
                            mapPrefs.put(key2, source.getDictionary(key).getBoolean(key2));
                        }
                        key2 = "notes";
                        if (mapPrefs.containsKey(key2)) {
                            mapPrefs.put(key2, source.getDictionary(key).getBoolean(key2));
                        }
                    }
                }
                break;
            case "anamnesis":
                key = "warning";
                if (source.contains(key)){
                    map.put(key, source.getBoolean(key));
                }
                break;
        }

        return map;
    }

    /**
     * Resolves the type the same way as convertResultToMap, but every case leaves the map from
     * toMap unchanged.
     */
    public static Map<String,Object> convertDictionaryToMap(Dictionary source, String type){
        Map<String,Object> map;
        if (type == null){
            type = source.getString("type");
        }

        map = source.toMap();

        // Dictionaries need no type-specific conversion
        switch (type) {
            case "attendanceKid":
            case "attendanceAdult":
                break;
            case "obs":
                break;
            case "obsModel":
                break;
            case "anamnesis":
                break;
        }

        return map;
    }
}
