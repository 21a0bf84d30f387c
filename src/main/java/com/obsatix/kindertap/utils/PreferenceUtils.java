package com.obsatix.kindertap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link java.lang.Class} handling all functions related to persistent preferences.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class PreferenceUtils {

    // Only static methods; never instantiated.
    private  PreferenceUtils() { }

    ///////////////////////////////////////////////////////////
    // SET VALUES
    ///////////////////////////////////////////////////////////

    /**
     * This static method sets the string value corresponding to the specified key.
     */
    public static void setStringValue(int stringId, String value) {
        // All values go to one private preferences file named by R.string.preference_file_key.
        // Keys are resource strings resolved through the App context.
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(App.getContext().getString(stringId), value);
        // apply() writes to disk asynchronously; in-process reads see the new value immediately.
        editor.apply();
    }

    /**
     * This static method sets the int value corresponding to the specified key.
     */
    public static void setIntValue(int stringId, int value) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(App.getContext().getString(stringId), value);
        editor.apply();
    }

    /**
     * This static method sets the long value corresponding to the specified key.
     */
    public static void setLongValue(int stringId, long value) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(App.getContext().getString(stringId), value);
        editor.apply();
    }

    /**
     * This static method sets the boolean value corresponding to the specified key.
     */
    public static void setBooleanValue(int stringId, boolean value) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(App.getContext().getString(stringId), value);
        editor.apply();
    }

    /**
     * This static method sets the date --in ISO-8601 format-- corresponding to the specified key.
     */
    public static void setDateValue(int stringId, Date value) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null date is stored as null, which for SharedPreferences removes the key.
        editor.putString(App.getContext().getString(stringId),
                value == null ? null : FormatUtils.getISO8601(value));
        editor.apply();
    }

    /**
     * This static method sets the date --in ISO-8601 format-- corresponding to the specified key.
     */
    public static void setDateValue(String key, Date value) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,
                value == null ? null : FormatUtils.getISO8601(value));
        editor.apply();
    }

    /**
     * This static method sets a string {@link java.util.Set}, using the strings as values.
     */
    public static void setStringListValue(int stringListId, List<String> stringList) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // The list is stored as a set, so duplicates collapse. For example, ["a","b","a"] is
        // stored as {a,b}, and the original order is not kept.
        Set<String> tmpStringSet = new TreeSet<>();
        for (String string : stringList) {
            tmpStringSet.add(string);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(App.getContext().getString(stringListId), tmpStringSet);
        editor.apply();
    }

    // The JSON is stored as its string form; a null value removes the key.
    public static void setJSONObjectValue(int stringId, JSONObject value) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(App.getContext().getString(stringId), value == null ? null : value.toString());
        editor.apply();
    }

    ///////////////////////////////////////////////////////////
    // GET VALUES
    ///////////////////////////////////////////////////////////

    /**
     * This static method returns the string value corresponding to the specified key.
     */
    public static String getStringValue(int stringId) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A missing key yields "".
        return preferences.getString(App.getContext().getString(stringId), "");
    }

    /**
     * This static method returns the string value corresponding to the specified key.
     */
    public static String getStringValue(int stringId, String defaultValue) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return preferences.getString(App.getContext().getString(stringId), defaultValue);
    }

    /**
     * This static method returns the int value corresponding to the specified key.
     */
    public static int getIntValue(int stringId) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A missing key yields Integer.MIN_VALUE, which callers can test as an "unset" sentinel.
        return preferences.getInt(App.getContext().getString(stringId), Integer.MIN_VALUE);
    }

    /**
     * This static method returns the int value corresponding to the specified key.
     */
    public static int getIntValue(int stringId, int defaultValue) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return preferences.getInt(App.getContext().getString(stringId), defaultValue);
    }

    /**
     * This static method returns the long value corresponding to the specified key.
     */
    public static long getLongValue(int stringId) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A missing key yields Integer.MIN_VALUE widened to long (-2147483648), not
        // Long.MIN_VALUE.
        return preferences.getLong(App.getContext().getString(stringId), Integer.MIN_VALUE);
    }

    /**
     * This static method returns the long value corresponding to the specified key.
     */
    public static long getLongValue(int stringId, long defaultValue) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return preferences.getLong(App.getContext().getString(stringId), defaultValue);
    }

    /**
     * This static method returns the boolean value corresponding to the specified key.
     */
    public static boolean getBooleanValue(int stringId) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A missing key yields false.
        return preferences.getBoolean(App.getContext().getString(stringId), false);
    }

    /**
     * This static method returns the boolean value corresponding to the specified key.
     */
    public static boolean getBooleanValue(int stringId, boolean defaultValue) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return preferences.getBoolean(App.getContext().getString(stringId), defaultValue);
    }

    /**
     * This static method returns the date --in ISO-8601 format-- corresponding to the
     * specified key.
     */
    public static Date getDateValue(int stringId) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A missing key is passed to the parser as an empty string.
        return FormatUtils.getDateTimeFromString(
                preferences.getString(App.getContext().getString(stringId), ""));
    }

    /**
     * This static method returns the date --in ISO-8601 format-- corresponding to the
     * specified key.
     */
    public static Date getDateValue(String key) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return FormatUtils.getDateTimeFromString(preferences.getString(key, ""));
    }

    /**
     * This static method gets from the shared preferences a string list.
     */
    public static ArrayList<String> getStringListValue(int stringListId) {
        // Try to get a list saved as string set
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Set<String> stringSet;
        try {
            Set<String> defaultSet = new TreeSet<>();
            // getStringSet throws if the key holds another type, which is caught below. The
            // returned set is copied into a new list, so callers may modify the result without
            // touching the stored set.
            stringSet = preferences.getStringSet(App.getContext().getString(stringListId), defaultSet);
            return new ArrayList<>(stringSet);

        } catch (Exception e) {
            // If it is not stored as a string list, returns an empty list
            return new ArrayList<>();
        }
    }

    public static JSONObject getJSONObjectValue(int stringId) {
        SharedPreferences preferences = App.getContext().getSharedPreferences(
                App.getContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String value = preferences.getString(App.getContext().getString(stringId), "");
        // A missing or empty value yields an empty JSONObject.
        if (value.isEmpty()) {
            return new JSONObject();
        }
        // Transform string to JSONObject
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            // Malformed JSON also yields an empty object, so callers cannot tell an absent value
            // from a corrupt one.
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
