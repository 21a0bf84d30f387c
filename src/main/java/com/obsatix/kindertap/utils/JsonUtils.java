package com.obsatix.kindertap.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts org.json values into plain Java collections: objects become HashMap<String, Object>,
 * arrays become ArrayList<Object>, JSONObject.NULL becomes null and the other values (String,
 * Boolean, Integer, Long, Double...) are kept as org.json gives them.
 */
public class JsonUtils {

    // Empty constructor
    public JsonUtils() {
    }

    /***************************************************************************************************
     * JSON object to map
     **************************************************************************************************/

    /**
     * Nested objects and arrays are converted too. A null object gives an empty map.
     */
    public static HashMap<String, Object> jsonToHashMap(JSONObject jsonObject) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convertValue(jsonObject.get(key)));
        }
        return map;
    }

    /***************************************************************************************************
     * JSON array of objects to list of maps
     **************************************************************************************************/

    /**
     * Every element must be an object, otherwise JSONException is thrown. A null array gives an
     * empty list.
     */
    public static ArrayList<HashMap<String, Object>> jsonArrayToArrayList(JSONArray jsonArray) throws JSONException {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonToHashMap(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    /***************************************************************************************************
     * Private helpers
     **************************************************************************************************/
    private static ArrayList<Object> jsonArrayToList(JSONArray jsonArray) throws JSONException {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(convertValue(jsonArray.get(i)));
        }
        return list;
    }

    private static Object convertValue(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return jsonToHashMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return jsonArrayToList((JSONArray) value);
        }
        return value;
    }
}
