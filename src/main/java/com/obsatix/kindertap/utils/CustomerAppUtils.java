/*
 * Keeps per-account customer state and preferences for the app: a "passwordExpired" flag stored in
 * a JSON string preference, a logout confirmation dialog, date and time format lookups from the
 * current user's database document, and a throttled warning about the device date. The three
 * password methods share the R.string.preference_customer_adult preference. Each one parses the
 * stored JSON, reads or changes one key, and the two setters write the whole string back. The
 * three format getters walk the same nested "prefs" → "prefsDateTime" path of the user document
 * and return null whenever a level is missing or the value is empty. The two dialog methods build
 * their AlertDialog through AppUtils.createAlertDialog with the passed Context.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAppUtils {

    /**
     * If the stored preference can't be parsed as JSON, this returns false, so an unreadable
     * preference counts as not expired. A parsed object without the key also gives false through
     * optBoolean.
     */
    public static boolean isPasswordExpired() {
        JSONObject jsonPref;
        try {
            jsonPref = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_customer_adult));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return jsonPref.optBoolean("passwordExpired", false);
    }

    /**
     * This is a read-modify-write: every other key in the stored JSON object is kept and only
     * "passwordExpired" is overwritten. If parsing fails, nothing is written back and the old
     * preference stays as it was.
     */
    public static void resetPasswordExpired() {
        try {
            JSONObject jsonPref = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_customer_adult));
            jsonPref.put("passwordExpired", false);
            PreferenceUtils.setStringValue(R.string.preference_customer_adult, jsonPref.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors resetPasswordExpired but stores true. A parse failure leaves the preference
     * untouched, so the flag is not set in that case.
     */
    public static void setPasswordExpired() {
        try {
            JSONObject jsonPref = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_customer_adult));
            jsonPref.put("passwordExpired", true);
            PreferenceUtils.setStringValue(R.string.preference_customer_adult, jsonPref.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onLogout(Context context, App application) {

        AlertDialog.Builder builder;

        // Verifica se il db è stato sincronizzato col server poi fai partire i dialog con la gestione in modo diverso
        if (DatabaseUtils.isReplicatedNow()) {
            // When isReplicatedNow() is true, this builds a plain confirmation with a null title
            // and -1 as the icon argument, unlike the warning branch below.
            builder = AppUtils.createAlertDialog(context,
                    App.getContext().getString(R.string.main_activity_confirm_logout_msg),
                    null,
                    -1);
        } else {
            // This branch runs when isReplicatedNow() is false. It adds a title and the warning
            // icon, with the message kept under the "not_pushed" string resources.
            builder = AppUtils.createAlertDialog(context,
                    App.getContext().getString(R.string.main_activity_confirm_logout_not_pushed_msg),
                    App.getContext().getString(R.string.main_activity_confirm_logout_not_pushed_title),
                    R.drawable.ic_warning);
        }

        builder.setPositiveButton(App.getContext().getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Logout happens only on confirmation. Token deletion and the logout itself are
                // both left to FirebaseUtils.deleteTokenAndDoLogout.
                FirebaseUtils.deleteTokenAndDoLogout(context, application);
            }
        });
        builder.setNegativeButton(App.getContext().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Walks userMap["prefs"]["prefsDateTime"]["dateFormat"]. It returns null if the user document,
     * a nested map or the key is missing, or if the value is null or empty. Any exception also
     * yields null, including a ClassCastException when a level isn't a Map or the value isn't a
     * String. Callers must treat null as "no format set".
     */
    public static String getCurrentDateFormat() {

        try {
            Map<String, Object> userMap = DatabaseUtils.readDocument(App.getCurrentUserId());

            if (userMap != null && userMap.containsKey("prefs")) {
                Map<String, Object> prefs = (Map<String, Object>) userMap.get("prefs");
                if (prefs != null && prefs.containsKey("prefsDateTime")) {
                    Map<String, Object> prefsTime = (Map<String, Object>) prefs.get("prefsDateTime");
                    if (prefsTime != null && prefsTime.containsKey("dateFormat")) {
                        String dateFormat = (String) prefsTime.get("dateFormat");
                        if (dateFormat == null || dateFormat.isEmpty())
                            return null;
                        else
                            return dateFormat;
                    } else
                        return null;
                } else
                    return null;
            } else
                return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same nested path and null rules as getCurrentDateFormat, ending at the "timeFormat"
     * key.
     */
    public static String getCurrentTimeFormat() {

        try {
            Map<String, Object> userMap = DatabaseUtils.readDocument(App.getCurrentUserId());

            if (userMap != null && userMap.containsKey("prefs")) {
                Map<String, Object> prefs = (Map<String, Object>) userMap.get("prefs");
                if (prefs != null && prefs.containsKey("prefsDateTime")) {
                    Map<String, Object> prefsTime = (Map<String, Object>) prefs.get("prefsDateTime");
                    if (prefsTime != null && prefsTime.containsKey("timeFormat")) {
                        String timeFormat = (String) prefsTime.get("timeFormat");
                        if (timeFormat == null || timeFormat.isEmpty())
                            return null;
                        else
                            return timeFormat;
                    } else
                        return null;
                } else
                    return null;
            } else
                return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same nested path and null rules as getCurrentDateFormat, ending at the
     * "dateTimeFormat" key.
     */
    public static String getCurrentDateTimeFormat() {

        try {
            Map<String, Object> userMap = DatabaseUtils.readDocument(App.getCurrentUserId());

            if (userMap != null && userMap.containsKey("prefs")) {
                Map<String, Object> prefs = (Map<String, Object>) userMap.get("prefs");
                if (prefs != null && prefs.containsKey("prefsDateTime")) {
                    Map<String, Object> prefsTime = (Map<String, Object>) prefs.get("prefsDateTime");
                    if (prefsTime != null && prefsTime.containsKey("dateTimeFormat")) {
                        String dateTimeFormat = (String) prefsTime.get("dateTimeFormat");
                        if (dateTimeFormat == null || dateTimeFormat.isEmpty())
                            return null;
                        else
                            return dateTimeFormat;
                    } else
                        return null;
                } else
                    return null;
            } else
                return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the dialog only when the error flag is set and the last notification is either absent
     * or older than App.STATUS_DATE_ERROR_NOTIFY_EVERY_TOT_HOURS hours. The interval is converted
     * to milliseconds to compare with Date.getTime(). For example, a value of 24 needs more than
     * 24*60*60*1000 = 86,400,000 ms to have passed.
     */
    public static void notifyUserIfStatusDateError(Context context) {
        if (PreferenceUtils.getBooleanValue(R.string.preference_status_date_error)) {
            Date currentDate = FormatUtils.getCurrentDateTime();
            Date lastNotifyAt = PreferenceUtils.getDateValue(R.string.preference_status_date_error_last_notify_at);
            if (lastNotifyAt == null || currentDate.getTime() - lastNotifyAt.getTime() > App.STATUS_DATE_ERROR_NOTIFY_EVERY_TOT_HOURS * 60 * 60 * 1000) {
                // The flag is cleared and the time recorded before the dialog is shown. If the
                // flag is set again later, no new dialog appears until the full interval has
                // passed since this moment.
                PreferenceUtils.setBooleanValue(R.string.preference_status_date_error, false);
                PreferenceUtils.setDateValue(R.string.preference_status_date_error_last_notify_at, currentDate);

                AlertDialog.Builder builder = AppUtils.createAlertDialog(
                        context,
                        context.getString(R.string.status_date_error_message_text),
                        context.getString(R.string.status_date_error_message_title),
                        R.drawable.ic_warning);
                builder.setPositiveButton(context.getString(R.string.action_go_to_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system date and time settings screen through the standard
                        // Settings intent action.
                        context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    }
                });
                builder.setNegativeButton(context.getString(R.string.action_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog dialog = builder.create();
                // Making the dialog non-cancelable means back presses and outside touches don't
                // dismiss it. The user has to pick one of the two buttons.
                dialog.setCancelable(false);
                dialog.show();
            }

        }
    }
}
