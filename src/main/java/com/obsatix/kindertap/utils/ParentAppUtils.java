/*
 * Reads and updates the signed-in adult's record and the kids and locations lists, each stored in
 * preferences as a JSON string. Every call parses the stored string afresh. The update methods
 * parse, change one key and write the whole string back. Per-kid feature checks come in pairs: a
 * String overload finds the kid with getKid, a linear scan of getAllKids, and passes it to the
 * JSONObject overload. The JSONObject overload returns false when the kid or any nested object is
 * missing. onLogout asks for confirmation and hands logout to FirebaseUtils.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentAppUtils {

    /**
     * Returns "---" when the stored adult cannot be parsed. A missing id is looked up as "", and a
     * null customer code becomes "".
     */
    public static String getCurrentCustomerCode() {
        JSONObject adultJson;
        try {
            adultJson = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult));
        } catch (JSONException e) { e.printStackTrace(); return "---"; }

        String adultId = adultJson.optString("id", "");
        String customerCode = DatabaseUtils.getCustomerCodeFromId(adultId);
        return (customerCode != null ? customerCode : "");
    }

    /**
     * The two fallbacks differ: "---" means the stored adult could not be parsed, while "" means
     * it parsed but has no id.
     */
    public static String getCurrentAdultId() {
        JSONObject adultJson;
        try {
            adultJson = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult));
        } catch (JSONException e) { e.printStackTrace(); return "---"; }

        return adultJson.optString("id", "");
    }

    public static String getCurrentAdultName() {
        JSONObject adultJson;
        try {
            adultJson = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult));
        } catch (JSONException e) { e.printStackTrace(); return "---"; }

        return getAdultName(adultJson);
    }

    /**
     * Both a parse failure and a missing key give false.
     */
    public static boolean isPasswordExpired() {
        JSONObject adultJson;
        try {
            adultJson = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult));
        } catch (JSONException e) { e.printStackTrace(); return false; }

        return adultJson.optBoolean("passwordExpired", false);
    }

    /**
     * Read-modify-write of the whole adult string. If parsing fails, nothing is written and the
     * stored value stays as it was.
     */
    public static void resetPasswordExpired() {
        try {
            JSONObject adultJson = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult));
            adultJson.put("passwordExpired", false);
            PreferenceUtils.setStringValue(R.string.preference_parent_adult, adultJson.toString());
        } catch (JSONException e) { e.printStackTrace(); }
    }

    public static void setPasswordExpired() {
        try {
            JSONObject adultJson = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult));
            adultJson.put("passwordExpired", true);
            PreferenceUtils.setStringValue(R.string.preference_parent_adult, adultJson.toString());
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Replaces the photo value only. Every other key is written back as parsed.
     */
    public static void updateProfilePicture(String newProfilePictureUrl) {
        try {
            JSONObject adultJson = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult));
            adultJson.put("photo", newProfilePictureUrl);
            PreferenceUtils.setStringValue(R.string.preference_parent_adult, adultJson.toString());
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * The email array is replaced wholesale, not merged. getAdultNumEmailsVerified later reads
     * verified flags from these entries.
     */
    public static void updateEmails(JSONArray newEmails) {
        try {
            JSONObject adultJson = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult));
            adultJson.put("email", newEmails);
            PreferenceUtils.setStringValue(R.string.preference_parent_adult, adultJson.toString());
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Each call returns a new parse, so changes to the returned object are not stored unless
     * written back through PreferenceUtils.
     */
    public static JSONObject getAdultData() {
        JSONObject adultJson;
        try {
            adultJson = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult));
        } catch (JSONException e) { e.printStackTrace(); return null; }
        return adultJson;
    }

    public static JSONObject getMessagingPermission() {
        JSONObject messagingPermission;
        try {
            // getJSONObject throws when prefsLocations or messagingParentPermission is missing, so
            // a missing level gives null. Any other exception also ends in null, without a stack
            // trace.
            messagingPermission = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult))
                    .getJSONObject("prefsLocations").getJSONObject("messagingParentPermission");
        } catch (JSONException e) { e.printStackTrace(); return null; } catch (Exception e) { messagingPermission = null; }
        return messagingPermission;
    }

    /**
     * Only the confirm button starts logout, through FirebaseUtils.deleteTokenAndDoLogout with the
     * given context and application. Cancel just closes the dialog.
     */
    public static void onLogout(final Context context, final App application) {
        AlertDialog.Builder builder = AppUtils.createAlertDialog(
                context,
                App.getContext().getString(R.string.parent_main_activity_confirm_logout_msg),
                null,
                -1
        );

        // Set up the buttons
        builder.setPositiveButton(App.getContext().getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseUtils.deleteTokenAndDoLogout(context, application);
            }
        });
        builder.setNegativeButton(App.getContext().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static String getAdultName(JSONObject adultData) {
        if (adultData != null) {
            String name = adultData.optString("name", "");
            String lastName = adultData.optString("lastName", "");
            // A space is inserted only when both parts are non-empty. Example: name "Anna" with an
            // empty lastName passes "Anna" to printPersonalName, not "Anna ".
            return FormatUtils.printPersonalName(name+((name.length() != 0 && lastName.length() != 0) ? " " : "")+lastName);
        }
        return "";
    }

    public static String getKidName(JSONObject kidData) {
        if (kidData != null) {
            String name = kidData.optString("name", "");
            String lastName = kidData.optString("lastName", "");
            // Same joining rule as getAdultName, applied to a kid object.
            return FormatUtils.printPersonalName(name+((name.length() != 0 && lastName.length() != 0) ? " " : "")+lastName);
        }
        return "";
    }

    public static String getCurrentDateFormat() {
        String res;
        try {
            // Path prefs.prefsDateTime.dateFormat. A missing level or key gives null.
            res = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult))
                    .getJSONObject("prefs").getJSONObject("prefsDateTime").getString("dateFormat");
        } catch (JSONException e) { e.printStackTrace(); return null; } catch (Exception e) { res = null; }
        return res;
    }

    public static String getCurrentTimeFormat() {
        String res;
        try {
            // Same path as the date format, but every failure gives null silently, with no stack
            // trace.
            res = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult))
                    .getJSONObject("prefs").getJSONObject("prefsDateTime").getString("timeFormat");
        } catch (Exception e) { res = null; }
        return res;
    }

    public static String getCurrentDateTimeFormat() {
        String res;
        try {
            // Path prefs.prefsDateTime.dateTimeFormat, with the same fallbacks as
            // getCurrentDateFormat.
            res = new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult))
                    .getJSONObject("prefs").getJSONObject("prefsDateTime").getString("dateTimeFormat");
        } catch (JSONException e) { e.printStackTrace(); return null; } catch (Exception e) { res = null; }
        return res;
    }

    public static boolean isSubscriptionDiaryEnabled(String kidId) {
        return isSubscriptionDiaryEnabled(getKid(kidId));
    }

    /**
     * Reads subscription.diary. It is false when the kid, the subscription object or the flag is
     * absent, or when subscription is not an object.
     */
    public static boolean isSubscriptionDiaryEnabled(JSONObject kid) {
        boolean subscriptionDiaryEnabled = false;
        if (kid != null && kid.has("subscription")) {
            JSONObject kidSubscriptionObj = kid.optJSONObject("subscription");
            if (kidSubscriptionObj != null) {
                subscriptionDiaryEnabled = kidSubscriptionObj.optBoolean("diary", false);
            }
        }
        return subscriptionDiaryEnabled;
    }

    public static boolean isAllowedForDiary(String kidId) {
        return isAllowedForDiary(getKid(kidId));
    }

    /**
     * Unlike the download and attendance flags, this one is read from the top level of the kid
     * object.
     */
    public static boolean isAllowedForDiary(JSONObject kid) {
        boolean allowedForDiary = false;
        if (kid != null)
            allowedForDiary = kid.optBoolean("allowedForDiary", false);
        return allowedForDiary;
    }

    /**
     * Each String overload calls getKid, so the kids list can be parsed up to three times here.
     * The JSONObject overload avoids that when the kid is already at hand.
     */
    public static boolean isAllowedForAnyDownload(String kidId) {
        return (
            isAllowedForDocumentDownload(kidId) ||
            isAllowedForDiaryDownload(kidId) ||
            isAllowedForMediaDownload(kidId)
        );
    }

    public static boolean isAllowedForAnyDownload(JSONObject kid) {
        return (
                isAllowedForDocumentDownload(kid) ||
                isAllowedForDiaryDownload(kid) ||
                isAllowedForMediaDownload(kid)
        );
    }

    public static boolean isAllowedForDiaryDownload(String kidId) {
        return isAllowedForDiaryDownload(getKid(kidId));
    }

    /**
     * Reads prefs.diaryDownloadComputed. A missing prefs object gives false.
     */
    public static boolean isAllowedForDiaryDownload(JSONObject kid) {
        boolean allowedForDiaryDownload = false;
        if (kid != null) {
            JSONObject prefs = kid.optJSONObject("prefs");
            if (prefs != null) {
                allowedForDiaryDownload = prefs.optBoolean("diaryDownloadComputed", false);
            }
        }
        return allowedForDiaryDownload;
    }

    public static boolean isAllowedForMediaDownload(String kidId) {
        return isAllowedForMediaDownload(getKid(kidId));
    }

    /**
     * Reads prefs.mediaDownloadComputed, with the same defaults as the diary download check.
     */
    public static boolean isAllowedForMediaDownload(JSONObject kid) {
        boolean allowedForMediaDownload = false;
        if (kid != null) {
            JSONObject prefs = kid.optJSONObject("prefs");
            if (prefs != null) {
                allowedForMediaDownload = prefs.optBoolean("mediaDownloadComputed", false);
            }
        }
        return allowedForMediaDownload;
    }

    public static boolean isAllowedForAbsenceAlert(String kidId) {
        return isAllowedForAbsenceAlert(getKid(kidId));
    }

    /**
     * Reads prefs.prefsAbsenceAlert.enableComputed. Any missing level gives false.
     */
    public static boolean isAllowedForAbsenceAlert(JSONObject kid) {
        boolean allowedForAbsenceAlert = false;
        if (kid != null) {
            JSONObject prefs = kid.optJSONObject("prefs");
            if (prefs != null) {
                JSONObject prefsAbsenceAlert = prefs.optJSONObject("prefsAbsenceAlert");
                if (prefsAbsenceAlert != null) {
                    allowedForAbsenceAlert = prefsAbsenceAlert.optBoolean("enableComputed", false);
                }
            }
        }
        return allowedForAbsenceAlert;
    }

    public static boolean isAllowedForParentJustification(String kidId) {
        return isAllowedForParentJustification(getKid(kidId));
    }

    /**
     * Reads prefs.prefsAttendance.parentJustificationComputed.
     */
    public static boolean isAllowedForParentJustification(JSONObject kid) {
        boolean allowedForParentJustification = false;
        if (kid != null) {
            JSONObject prefs = kid.optJSONObject("prefs");
            if (prefs != null) {
                JSONObject prefsAttendance = prefs.optJSONObject("prefsAttendance");
                if (prefsAttendance != null) {
                    allowedForParentJustification = prefsAttendance.optBoolean("parentJustificationComputed", false);
                }
            }
        }
        return allowedForParentJustification;
    }

    public static boolean isAllowedForAnamnesis(String kidId) {
        return isAllowedForAnamnesis(getKid(kidId));
    }

    /**
     * The anamnesis flag also lives under prefsAttendance, as anamnesisParentComputed.
     */
    public static boolean isAllowedForAnamnesis(JSONObject kid) {
        boolean allowedForAnamnesis = false;
        if (kid != null) {
            JSONObject prefs = kid.optJSONObject("prefs");
            if (prefs != null) {
                JSONObject prefsAttendance = prefs.optJSONObject("prefsAttendance");
                if (prefsAttendance != null) {
                    allowedForAnamnesis = prefsAttendance.optBoolean("anamnesisParentComputed", false);
                }
            }
        }
        return allowedForAnamnesis;
    }

    public static boolean isAllowedForDocumentDownload(String kidId) {
        return isAllowedForDocumentDownload(getKid(kidId));
    }

    /**
     * Document download uses the top-level allowedForDocument key, not a computed flag under
     * prefs.
     */
    public static boolean isAllowedForDocumentDownload(JSONObject kid) {
        boolean allowedForDocumentDownload = false;
        if (kid != null)
            allowedForDocumentDownload = kid.optBoolean("allowedForDocument", false);
        return allowedForDocumentDownload;
    }

    /**
     * Returns null when the stored kids string cannot be parsed as an array.
     */
    public static JSONArray getAllKids() {
        JSONArray allKids;
        try {
            allKids = new JSONArray(PreferenceUtils.getStringValue(R.string.preference_parent_kids));
        } catch (JSONException e) { e.printStackTrace(); return null; }
        return allKids;
    }

    /**
     * Always returns an array, empty when the kids list cannot be read. Entries that are not
     * objects drop out, because isAllowedForDiary(null) is false.
     */
    public static JSONArray getKidsAllowedForDiary() {
        JSONArray allKids = getAllKids();
        JSONArray allowedFordDiaryKids = new JSONArray();

        if (allKids != null) {
            for (int i = 0; i < allKids.length(); i++) {
                JSONObject kid = allKids.optJSONObject(i);
                if (isAllowedForDiary(kid))
                    allowedFordDiaryKids.put(kid);
            }
        }

        return allowedFordDiaryKids;
    }

    /**
     * A null or empty id returns null without reading preferences. Otherwise the first kid whose
     * id matches exactly and case-sensitively is returned, so a duplicate id yields the earlier
     * entry.
     */
    public static JSONObject getKid(String kidId) {
        if (kidId != null && kidId.length() > 0) {
            JSONArray allKids = ParentAppUtils.getAllKids();
            if (allKids != null && allKids.length() > 0) {
                for (int i = 0; i < allKids.length(); i++) {
                    JSONObject kid = allKids.optJSONObject(i);
                    if (kid != null && kid.optString("id", "").compareTo(kidId) == 0) {
                        return kid;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Counts entries whose verified flag is true. Example:
     * [{"verified":true},{"verified":false},"x"] gives 1, because the string entry is skipped and
     * the false one is not counted.
     */
    public static int getAdultNumEmailsVerified(JSONObject adult) {
        int numEmailVerified = 0;

        if (adult != null) {
            JSONArray emails = adult.optJSONArray("email");
            if (emails != null && emails.length() > 0) {
                for (int i = 0; i < emails.length(); i++) {
                    JSONObject emailData = emails.optJSONObject(i);
                    if (emailData != null) {
                        if (emailData.optBoolean("verified", false))
                            numEmailVerified++;
                    }
                }
            }
        }

        return numEmailVerified;
    }

    /**
     * Returns null when the stored locations string cannot be parsed as an array.
     */
    public static JSONArray getLocations() {
        JSONArray allLocations;
        try {
            allLocations = new JSONArray(PreferenceUtils.getStringValue(R.string.preference_parent_locations));
        } catch (JSONException e) { e.printStackTrace(); return null; }
        return allLocations;
    }

}
