/*
 * Static helpers for kid records: deciding presence from attendance rows, building display strings
 * of kid names, sorting kid lists with three comparators, picking or filtering kids by id, and
 * checking media-policy fields read from the database. The name-string builders feed
 * checkMediaPolicy and checkMediaPolicyNo. Those two resolve each id through
 * DatabaseUtils.readDocument and wrap the outcome in a MediaPolicyCheck. Several methods sort the
 * list they are given in place, so callers see their own list reordered. User-facing text comes
 * from string resources via App.getContext(), with placeholders such as {{value}} and {{name}}
 * filled by plain string replacement.
 */
package com.obsatix.kindertap.utils;

import android.text.TextUtils;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.PrefsInfo;
import com.obsatix.kindertap.configurations.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class KidUtils {

    /**
     * Holds only static members, so the private constructor keeps it from being instantiated.
     */
    private KidUtils(){}

    /**
     * Returns false for a null or empty list, and true for any non-empty list when attendance is
     * not real-time. In real-time mode each row is read with the check-in time at index 1 and the
     * check-out time at index 4, both parsed by FormatUtils.getDateTimeFromString.
     */
    public static boolean isPresent(List<List<String>> presenceArray, PrefsInfo prefsInfo) {
        if (presenceArray != null && !presenceArray.isEmpty()
        ) {
            if (prefsInfo.isAttendanceRealTime()) {

                Date now = FormatUtils.getCurrentDateTime();

                // If the first row's check-in falls on a different day from now, the kid counts as
                // present at once, before any row's times are compared.
                if (presenceArray.get(0).size() > 0) {
                    Date lastInPresence = FormatUtils.getDateTimeFromString(presenceArray.get(0).get(1));
                    if (lastInPresence != null) {
                        if (!ControlUtils.isSameDay(lastInPresence, now)) {
                            return true;
                        }
                    }
                }

                for (List<String> presence : presenceArray) {
                    Date inDate = FormatUtils.getDateTimeFromString(presence.get(1));
                    Date outDate = FormatUtils.getDateTimeFromString(presence.get(4));

                    LogUtils.e("PRESENCE", "inDate: " + inDate);
                    LogUtils.e("PRESENCE", "outDate: " + outDate);

                    // A row counts when check-in is not in the future and there is either no
                    // check-out or the check-out plus the configured delay in minutes has not yet
                    // passed. With delay 10, out at 09:00 and now 09:05, 09:10 >= 09:05, so the
                    // kid is still present. A check-in that parses to null never matches.
                    if (inDate != null && inDate.compareTo(now) <= 0
                            && (
                            outDate == null
                                    || DateUtils.addMinutes(outDate, prefsInfo.getAttendanceRealTimeDelay()).compareTo(now) >= 0
                    )
                    )
                    {
                        return true;
                    }

                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Sorts kidList in place by KidInfo's own ordering, then condenses the printKidName() values.
     * Sorting is passed as false because the names already follow the sorted kids. A null list
     * gives an empty string.
     */
    public static String getKidsNamesCondensed(List<KidInfo> kidList) {
        if (kidList != null) {
            Collections.sort(kidList);
            List<String> kidNames = new ArrayList<>();
            for (KidInfo kidInfo : kidList) kidNames.add(kidInfo.printKidName());
            return getKidsNamesCondensed_fromStringList(kidNames, false);
        } else return "";
    }

    /**
     * Same path as getKidsNamesCondensed, but every name is joined with ", " and none are dropped.
     */
    public static String getKidsNames(List<KidInfo> kidList) {
        if (kidList != null) {
            Collections.sort(kidList);
            List<String> kidNames = new ArrayList<>();
            for (KidInfo kidInfo : kidList) kidNames.add(kidInfo.printKidName());
            return getKidsNames_fromStringList(kidNames, false);
        } else return "";
    }

    /**
     * Up to two names are joined with ", ". From three on, only the first is kept, followed by the
     * resource text with {{value}} replaced by the remaining count; for example, five names give
     * the first name plus 4. Null or empty input gives an empty string. With toBeSorted, the
     * caller's list is sorted in place.
     */
    public static String getKidsNamesCondensed_fromStringList(List<String> kidNames, boolean toBeSorted) {
        if (kidNames != null) {
            if (toBeSorted) Collections.sort(kidNames);
            if (kidNames.size() == 0) return "";
            else if (kidNames.size() <= 2) return TextUtils.join(", ", kidNames);
            else return kidNames.get(0) + " " + App.getContext().getString(R.string.translate_and_other_n_kids).replace("{{value}}", String.valueOf(kidNames.size() - 1));
        } else return "";
    }

    /**
     * Null or empty input gives an empty string; toBeSorted sorts the caller's list in place.
     */
    public static String getKidsNames_fromStringList(List<String> kidNames, boolean toBeSorted) {
        if (kidNames != null) {
            if (toBeSorted) Collections.sort(kidNames);
            if (kidNames.size() == 0) return "";
            else return TextUtils.join(", ", kidNames);
        } else return "";
    }

    public static void sortListByName(List<KidInfo> kidList) {
        Collections.sort(kidList, new KidNameOrder());
    }

    /**
     * Orders by first name ignoring case, with null names first, and breaks ties on last name
     * through StringUtils.compareIgnoreCase, which also accepts nulls. Two kids with null first
     * names compare equal without looking at last names, so the stable Collections.sort keeps
     * their existing order.
     */
    private static class KidNameOrder implements Comparator<KidInfo>
    {
        public int compare(KidInfo object1, KidInfo object2)
        {
            if (object1.getKidName() == null && object2.getKidName() == null) return 0;
            else if (object1.getKidName() == null) return -1; // considered as the smallest
            else if (object2.getKidName() == null) return 1;
            else if (object1.getKidName().compareToIgnoreCase(object2.getKidName()) != 0)
                return object1.getKidName().compareToIgnoreCase(object2.getKidName());
            else
                return StringUtils.compareIgnoreCase(object1.getKidLastName(), object2.getKidLastName());
        }
    }

    public static void sortListByLastName(List<KidInfo> kidList) {
        Collections.sort(kidList, new KidLastNameOrder());
    }

    /**
     * Mirror of KidNameOrder keyed on last name, with null last names first. Ties fall back to
     * String.compareToIgnoreCase on first names.
     */
    private static class KidLastNameOrder implements Comparator<KidInfo>
    {
        public int compare(KidInfo object1, KidInfo object2)
        {
            if (object1.getKidLastName() == null && object2.getKidLastName() == null) return 0;
            else if (object1.getKidLastName() == null) return -1; // considered as the smallest
            else if (object2.getKidLastName() == null) return 1;
            else if (object1.getKidLastName().compareToIgnoreCase(object2.getKidLastName()) != 0)
                return object1.getKidLastName().compareToIgnoreCase(object2.getKidLastName());
            else
                return object1.getKidName().compareToIgnoreCase(object2.getKidName());
        }
    }

    public static void sortListByGroupAndName(List<KidInfo> kidList) {
        Collections.sort(kidList, new KidGroupAndNameOrder());
    }

    /**
     * Orders by group ignoring case with null groups first, then by first name, then by last name.
     * The name steps use StringUtils.compareIgnoreCase, so null names are allowed there. Kids
     * whose groups are both null compare equal regardless of their names.
     */
    private static class KidGroupAndNameOrder implements Comparator<KidInfo>
    {
        public int compare(KidInfo object1, KidInfo object2)
        {
            if (object1.getKidGroup() == null && object2.getKidGroup() == null) return 0;
            else if (object1.getKidGroup() == null) return -1; // considered as the smallest
            else if (object2.getKidGroup() == null) return 1;
            else if (object1.getKidGroup().compareToIgnoreCase(object2.getKidGroup()) != 0)
                return object1.getKidGroup().compareToIgnoreCase(object2.getKidGroup());
            else if (StringUtils.compareIgnoreCase(object1.getKidName(), object2.getKidName()) != 0)
                return StringUtils.compareIgnoreCase(object1.getKidName(), object2.getKidName());
            else
                return StringUtils.compareIgnoreCase(object1.getKidLastName(), object2.getKidLastName());
        }
    }

    // get subgroup list from kidInfoAll by kidIdList
    public static List<KidInfo> getKidInfoSubList(List<KidInfo> kidInfoAll, List<String> kidIdList) {
        // The result keeps kidInfoAll's order, not kidIdList's, and holds what getCopy returns.
        // Ids match by exact equals, and either list being null gives an empty list.
        List<KidInfo> result = new ArrayList<>();

        if(kidInfoAll == null) return result;
        if(kidIdList == null) return result;

        for(KidInfo kidInfo : kidInfoAll) {
            if(kidIdList.contains(kidInfo.getKidId())) {
                result.add(kidInfo.getCopy());
            }
        }
        return result;
    }

    // get list from kidInfoAll without the kids in kidIdList
    public static List<KidInfo> getKidInfoCleanedList(List<KidInfo> kidInfoAll, List<String> kidIdList) {
        // Inverse of getKidInfoSubList, except that a null kidIdList excludes nobody, so every
        // kid's getCopy result is returned in kidInfoAll's order.
        List<KidInfo> result = new ArrayList<>();

        if(kidInfoAll == null) return result;

        for(KidInfo kidInfo : kidInfoAll) {
            if(kidIdList != null
                && kidIdList.contains(kidInfo.getKidId())
            ) {} else result.add(kidInfo.getCopy());
        }
        return result;
    }

    // get kidInfo from kidInfoAll by kidId
    public static KidInfo getKidInfoFromList(List<KidInfo> kidInfoAll, String kidId) {
        // Unlike the list filters, ids match ignoring case, and the first match wins. A null kidId
        // or no match returns null.
        if(kidInfoAll == null) return null;

        for(KidInfo kidInfo : kidInfoAll) {
            if(kidId != null
                && kidId.compareToIgnoreCase(kidInfo.getKidId()) == 0
            ) return kidInfo.getCopy();
        }
        return null;
    }

    public static ArrayList<String> getIdList(List<KidInfo> kidList) {
        // Never returns null: a null or empty list gives a new empty ArrayList.
        ArrayList<String> kidIds = new ArrayList<>();

        if(kidList == null || kidList.isEmpty()) return kidIds;

        for(KidInfo kidInfo : kidList) {
            kidIds.add(kidInfo.getKidId());
        }

        return kidIds;
    }

    /**
     * Flags kids whose database document lacks mediaPolicy or has it set to "no" or "internal". A
     * null or empty id list is itself reported as an error. Ids whose document reads as null are
     * skipped, not flagged.
     */
    public static MediaPolicyCheck checkMediaPolicy(ArrayList<String> kidIdList) {
        if (kidIdList == null || kidIdList.isEmpty()) {
            return new MediaPolicyCheck(true, R.color.colorError, App.getContext().getString(R.string.media_policy_no_kid_error));
        }

        ArrayList<String> kidsWithoutMediaPermission = new ArrayList<>();
        for (String kidId : kidIdList) {
            Map<String, Object> kidDoc = DatabaseUtils.readDocument(kidId);
            if (kidDoc != null
                    && (
                    !kidDoc.containsKey("mediaPolicy")
                            || ((String) kidDoc.get("mediaPolicy")).compareTo("no") == 0
                            || ((String) kidDoc.get("mediaPolicy")).compareTo("internal") == 0
            )
            ) {
                String kidName = "";
                if (kidDoc.containsKey("name")
                        && kidDoc.get("name") != null
                ) kidName = (String) kidDoc.get("name");
                String kidLastName = "";
                if (kidDoc.containsKey("lastName")
                        && kidDoc.get("lastName") != null
                ) kidLastName = (String) kidDoc.get("lastName");

                // A kid with neither a first nor a last name is listed as "---", so the message
                // still accounts for them.
                kidName = (kidName.length() > 0 || kidLastName.length() > 0)
                        ? FormatUtils.printPersonalName((kidName + " " + kidLastName))
                        : "---"
                ;
                kidsWithoutMediaPermission.add(kidName);
            }
        }

        // One flagged kid is named directly, while several use the sorted, condensed name string:
        // the first sorted name plus the remaining count. No flagged kid gives error false with
        // the ok message.
        if (kidsWithoutMediaPermission.size() == 1) {
            return new MediaPolicyCheck(true, R.color.colorError,
                    App.getContext().getString(R.string.media_policy_one_kid_without_media_permission)
                            .replace("{{name}}", kidsWithoutMediaPermission.get(0))
            );
        } else if (kidsWithoutMediaPermission.size() > 1) {
            return new MediaPolicyCheck(true, R.color.colorError,
                    App.getContext().getString(R.string.media_policy_n_kid_without_media_permission)
                            .replace("{{name}}", KidUtils.getKidsNamesCondensed_fromStringList(kidsWithoutMediaPermission, true))
            );
        }

        return new MediaPolicyCheck(false, R.color.colorWhite, App.getContext().getString(R.string.media_policy_ok));
    }

    /**
     * Narrower variant: only mediaPolicy equal to "no" is flagged, and a missing policy or
     * "internal" is not. An empty id list is not an error here. Every outcome uses colorBlack, and
     * no flagged kid yields an empty message.
     */
    public static MediaPolicyCheck checkMediaPolicyNo(ArrayList<String> kidIdList) {
        if (kidIdList == null || kidIdList.isEmpty()) {
            return new MediaPolicyCheck(false, R.color.colorBlack, "");
        }

        ArrayList<String> kidsNoMediaPermission = new ArrayList<>();
        for (String kidId : kidIdList) {
            Map<String, Object> kidDoc = DatabaseUtils.readDocument(kidId);
            if (kidDoc != null) {
                // The name is built for every readable document, before the policy test decides
                // whether it is kept.
                String kidName = FormatUtils.printPersonalName((
                        (String) kidDoc.get("name") + " "
                                + (String) kidDoc.get("lastName")
                ));
                if (kidDoc.containsKey("mediaPolicy") && ((String) kidDoc.get("mediaPolicy")).compareTo("no") == 0)
                    kidsNoMediaPermission.add(kidName);
            }
        }

        if (kidsNoMediaPermission.size() == 1) {
            return new MediaPolicyCheck(true, R.color.colorBlack,
                    App.getContext().getString(R.string.media_policy_no_one_kid_error)
                            .replace("{{name}}", kidsNoMediaPermission.get(0))
            );
        } else if (kidsNoMediaPermission.size() > 1) {
            return new MediaPolicyCheck(true, R.color.colorBlack,
                    App.getContext().getString(R.string.media_policy_no_n_kid_error)
                            .replace("{{name}}", KidUtils.getKidsNamesCondensed_fromStringList(kidsNoMediaPermission, true))
            );
        }

        return new MediaPolicyCheck(false, R.color.colorBlack, "");
    }

    /**
     * Maps a stored relation keyword to its localized label, matching case-sensitively. Null stays
     * null, and any unlisted keyword gives an empty string.
     */
    public static String translateRelationKind(String relationKind) {
        if (relationKind == null) return null;

        switch (relationKind) {
            case("father"): return App.getContext().getString(R.string.translate_father);
            case("mother"): return App.getContext().getString(R.string.translate_mother);
            case("grandfather"): return App.getContext().getString(R.string.translate_grandfather);
            case("grandmother"): return App.getContext().getString(R.string.translate_grandmother);
            case("uncle"): return App.getContext().getString(R.string.translate_uncle);
            case("aunt"): return App.getContext().getString(R.string.translate_aunt);
            // "other" uses the male-form resource.
            case("other"): return App.getContext().getString(R.string.translate_other_male);
        }
        return "";
    }

    /**
     * Result of the media-policy checks: error tells whether kids were flagged or input was
     * missing, colorId is a color resource id for display, and message is the finished text.
     */
    public static class MediaPolicyCheck {
        public boolean error;
        public int colorId;
        public String message;

        public MediaPolicyCheck(boolean error, int colorId, String message) {
            this.error = error;
            this.colorId = colorId;
            this.message = message;
        }
    }

}
