/*
 * Reads, edits and creates diary-post and media documents, which are held as string-keyed maps,
 * and maps post and menu subtypes to their titles, icons and stored codes. Most updaters follow
 * one path: read the document with DatabaseUtils.readDocument and return false if it is missing,
 * change some fields, set docActive, record the change through getNewEdits, then write it back
 * with updateDocument. Kid entries are built by getNewKids, which reuses an existing entry with
 * the same key and creates new entries with default values. Removed kids and medias are kept in
 * their lists and flagged hidden rather than dropped. The insert methods build a fresh map with a
 * CREATE edit and pass it to createDocument or createDocumentWithId, and the dialog helpers run a
 * delete or remove only after the user confirms.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.FoodInfo;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.PostInfo;
import com.obsatix.kindertap.components.PrefsInfo;
import com.obsatix.kindertap.configurations.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PostUtils
{
    /**
     * getNewEdits compares this window with the age of an earlier edit. If the same adult made the
     * same operation less than 60 seconds ago, that edit's date is moved to now and no entry is
     * added. Example: a MODIFY at second 0 and another at second 45 give one entry dated 45. A
     * third at second 100 is 55 seconds after 45, so it merges again. Because each merge moves the
     * date forward, a steady burst of edits collapses into one entry.
     */
    private static final int DELAY_TO_CREATE_NEW_EDIT_SECONDS = 60;

    /**
     * Stored as the one-letter codes "c", "m", "d" and "r" through getEditOperation_dbFormat, and
     * read back by parseEditOperation.
     */
    public enum EditOperation {CREATE, MODIFY, DELETE, RESTORE}

    /**
     * Each constant has a stored string form, such as SNACK_MORNING written as "snackMorning". PEE
     * and POO stay separate constants but share one icon and one menu section.
     */
    public enum PostSubtype {NOTICE, GENERIC, SNACK_MORNING, ACTIVITY, LUNCH, NAP, PEE, POO, SNACK_AFTERNOON, DINNER}

    /**
     * Menu sections of the diary. GENERICS covers both GENERIC and NOTICE posts, and PEE_AND_POO
     * covers both PEE and POO posts. PREVIEW has a title and an icon but matches no post in
     * getPostListByMenuSubtype, so that method returns an empty list for it.
     */
    public enum MenuSubtype {GENERICS, SNACK_MORNING, ACTIVITIES, LUNCH, NAPS, PEE_AND_POO, SNACK_AFTERNOON, DINNER, PREVIEW}

    //*****************************************************************************************
    // MENÙ

    public static String getMenuSubtypeTitle(MenuSubtype subtype)
    {
        // A null subtype makes the switch throw NullPointerException. Each of the nine constants
        // returns a string resource resolved through the application context. The trailing null is
        // reached only by a constant that has no case here.
        switch (subtype) {
            case GENERICS:
                return App.getContext().getString(R.string.menu_diary_generics);
            case SNACK_MORNING:
                return App.getContext().getString(R.string.menu_diary_snack_morning);
            case ACTIVITIES:
                return App.getContext().getString(R.string.menu_diary_activities);
            case LUNCH:
                return App.getContext().getString(R.string.menu_diary_lunch);
            case NAPS:
                return App.getContext().getString(R.string.menu_diary_naps);
            case PEE_AND_POO:
                return App.getContext().getString(R.string.menu_diary_pee_and_poo);
            case SNACK_AFTERNOON:
                return App.getContext().getString(R.string.menu_diary_snack_afternoon);
            case DINNER:
                return App.getContext().getString(R.string.menu_diary_dinner);
            case PREVIEW:
                return App.getContext().getString(R.string.menu_diary_preview);
        }

        return null;
    }

    public static int getMenuSubtypeDrawableId(MenuSubtype subtype)
    {
        // default shares the GENERICS branch, which gives every method path a return value and
        // sends any unlisted constant to the combined generic-and-notice icon. Posts use a
        // separate generic icon in getPostSubtypeDrawableId.
        switch (subtype) {
            case GENERICS:
            default:
                return R.drawable.ic_post_generic_and_notice;
            case SNACK_MORNING:
                return R.drawable.ic_post_snack_morning;
            case ACTIVITIES:
                return R.drawable.ic_post_activity;
            case LUNCH:
                return R.drawable.ic_post_lunch;
            case NAPS:
                return R.drawable.ic_post_nap;
            case PEE_AND_POO:
                return R.drawable.ic_post_pee_and_poo;
            case SNACK_AFTERNOON:
                return R.drawable.ic_post_snack_afternoon;
            case DINNER:
                return R.drawable.ic_post_dinner;
            case PREVIEW:
                return R.drawable.ic_post_preview;
        }
    }

    public static String getPostSubtypeTitle(PostSubtype subtype)
    {
        // Same shape as getMenuSubtypeTitle, one string resource per post subtype. It returns null
        // only for a constant missing from the switch and throws on a null subtype.
        switch(subtype) {
            case NOTICE:
                return App.getContext().getString(R.string.diary_subtype_title_notice);
            case GENERIC:
                return App.getContext().getString(R.string.diary_subtype_title_generic);
            case SNACK_MORNING:
                return App.getContext().getString(R.string.diary_subtype_title_snack_morning);
            case ACTIVITY:
                return App.getContext().getString(R.string.diary_subtype_title_activity);
            case LUNCH:
                return App.getContext().getString(R.string.diary_subtype_title_lunch);
            case NAP:
                return App.getContext().getString(R.string.diary_subtype_title_nap);
            case PEE:
                return App.getContext().getString(R.string.diary_subtype_title_pee);
            case POO:
                return App.getContext().getString(R.string.diary_subtype_title_poo);
            case SNACK_AFTERNOON:
                return App.getContext().getString(R.string.diary_subtype_title_snack_afternoon);
            case DINNER:
                return App.getContext().getString(R.string.diary_subtype_title_dinner);
        }

        return null;
    }

    public static int getPostSubtypeDrawableId(PostSubtype subtype)
    {
        // NOTICE gets its own icon here, unlike the menu, which shows one icon for both generics
        // and notices. PEE and POO fall through to the same shared icon, and default joins
        // GENERIC.
        switch(subtype) {
            case NOTICE:
                return R.drawable.ic_post_notice;
            case GENERIC:
            default:
                return R.drawable.ic_post_generic;
            case SNACK_MORNING:
                return R.drawable.ic_post_snack_morning;
            case ACTIVITY:
                return R.drawable.ic_post_activity;
            case LUNCH:
                return R.drawable.ic_post_lunch;
            case NAP:
                return R.drawable.ic_post_nap;
            case PEE:
            case POO:
                return R.drawable.ic_post_pee_and_poo;
            case SNACK_AFTERNOON:
                return R.drawable.ic_post_snack_afternoon;
            case DINNER:
                return R.drawable.ic_post_dinner;
        }
    }

    public static PostSubtype parsePostSubtype(String subtype)
    {
        // Matches are exact and case-sensitive, and this is the inverse of
        // getPostSubtype_dbFormat. Example: "snackMorning" gives SNACK_MORNING, "SnackMorning"
        // gives null, and a null string throws from the string switch.
        switch (subtype) {
            case "generic":
                return PostSubtype.GENERIC;
            case "notice":
                return PostSubtype.NOTICE;
            case "snackMorning":
                return PostSubtype.SNACK_MORNING;
            case "activity":
                return PostSubtype.ACTIVITY;
            case "lunch":
                return PostSubtype.LUNCH;
            case "nap":
                return PostSubtype.NAP;
            case "pee":
                return PostSubtype.PEE;
            case "poo":
                return PostSubtype.POO;
            case "snackAfternoon":
                return PostSubtype.SNACK_AFTERNOON;
            case "dinner":
                return PostSubtype.DINNER;
        }

        return null;
    }

    public static String getPostSubtype_dbFormat(PostSubtype subtype)
    {
        // Gives the codes that insertPostFood writes into the post's "subtype" field. The other
        // insert methods write the same literals directly, so a code changed here has to change in
        // parsePostSubtype and in those literals too.
        switch (subtype) {
            case GENERIC:
                return "generic";
            case NOTICE:
                return "notice";
            case SNACK_MORNING:
                return "snackMorning";
            case ACTIVITY:
                return "activity";
            case LUNCH:
                return "lunch";
            case NAP:
                return "nap";
            case PEE:
                return "pee";
            case POO:
                return "poo";
            case SNACK_AFTERNOON:
                return "snackAfternoon";
            case DINNER:
                return "dinner";
        }

        return null;
    }

    /**
     * Builds a new sorted list for one menu section and never changes postList. Posts are dropped
     * when hidden, unless includeHiddenPosts is true, or when prefsInfo disables their subtype.
     * The rest are kept only if their subtype belongs to menuSubtype. prefsInfo must be non-null
     * whenever postList has elements.
     */
    public static List<PostInfo> getPostListByMenuSubtype(List<PostInfo> postList, MenuSubtype menuSubtype, PrefsInfo prefsInfo, boolean includeHiddenPosts)
    {
        List<PostInfo> newList = new ArrayList<>();
        // A null input gives an empty mutable list rather than null, so callers can iterate and
        // add without a check.
        if (postList == null) {
            return newList;
        }

        for (PostInfo postInfo : postList) {
            if (!includeHiddenPosts && postInfo.isHidden()) {
                continue;
            }

            // The preference check comes before the section match, so a disabled subtype is
            // excluded even from its own section. Example: with NOTICE disabled, GENERICS returns
            // only GENERIC posts.
            if (!prefsInfo.isDiarySubtypeEnabled(postInfo.getSubtype())) {
                continue;
            }

            // PREVIEW has no case, so it adds nothing and the method returns an empty list for
            // that section.
            switch (menuSubtype) {
                case GENERICS:
                    if (postInfo.getSubtype() == PostSubtype.GENERIC || postInfo.getSubtype() == PostSubtype.NOTICE) {
                        newList.add(postInfo);
                    }
                    break;
                case SNACK_MORNING:
                    if (postInfo.getSubtype() == PostSubtype.SNACK_MORNING) {
                        newList.add(postInfo);
                    }
                    break;
                case ACTIVITIES:
                    if (postInfo.getSubtype() == PostSubtype.ACTIVITY) {
                        newList.add(postInfo);
                    }
                    break;
                case LUNCH:
                    if (postInfo.getSubtype() == PostSubtype.LUNCH) {
                        newList.add(postInfo);
                    }
                    break;
                case NAPS:
                    if (postInfo.getSubtype() == PostSubtype.NAP) {
                        newList.add(postInfo);
                    }
                    break;
                case PEE_AND_POO:
                    if (postInfo.getSubtype() == PostSubtype.PEE || postInfo.getSubtype() == PostSubtype.POO) {
                        newList.add(postInfo);
                    }
                    break;
                case SNACK_AFTERNOON:
                    if (postInfo.getSubtype() == PostSubtype.SNACK_AFTERNOON) {
                        newList.add(postInfo);
                    }
                    break;
                case DINNER:
                    if (postInfo.getSubtype() == PostSubtype.DINNER) {
                        newList.add(postInfo);
                    }
                    break;
            }
        }

        // Sorting uses PostInfo's natural ordering, so PostInfo must implement Comparable and its
        // compareTo sets the displayed order.
        Collections.sort(newList);
        return newList;
    }

    //*******************************************************************************************************
    // AGGIORNAMENTO DIVERSE INFORMAZIONI DEL POST

    public static boolean removeOnTop(Map<String, Object> adultInfo, String postId)
    {
        // Reads the post and returns false only when it cannot be read.
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // Clears the flag only when it is present and true. Otherwise the method returns true
        // without writing, so an already-off flag counts as success and records no edit.
        if (postDoc.containsKey("onTop") && (boolean)postDoc.get("onTop")) {
            postDoc.remove("onTop");

            // Clearing the flag counts as a modification. An edit is recorded, and getKidsNewEdits
            // stamps the same dateEdit on every kid entry, hidden ones included.
            postDoc.put("docActive", true);
            postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));
            postDoc.put("kids", getKidsNewEdits(postDoc.get("kids"), EditOperation.MODIFY));

            return DatabaseUtils.updateDocument(postId, postDoc);
        }

        return true;
    }

    public static boolean setOnTop(Map<String, Object> adultInfo, String postId)
    {
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // Idempotent: a post that is already on top returns true with no write and no edit entry.
        if (postDoc.containsKey("onTop") && (boolean)postDoc.get("onTop")) {
            return true;
        }

        postDoc.put("onTop", true);

        postDoc.put("docActive", true);
        // As in removeOnTop, the change adds or merges a MODIFY edit and stamps every kid entry's
        // dateEdit.
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));
        postDoc.put("kids", getKidsNewEdits(postDoc.get("kids"), EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean updatePost(Map<String, Object> adultInfo, String postId, String subtype, String text, Date date, String startTime, String stopTime, String placeId, boolean onTop)
    {
        // Rewrites the editable fields of a post from the form values. Empty or null optional
        // values remove their key instead of storing an empty string.
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // Only the calendar day is taken from date. The start and stop times are built from that
        // day plus the hour and minute parsed from startTime and stopTime, so both fall on the
        // same day.
        int year = FormatUtils.getYear(date);
        int month = FormatUtils.getMonth(date);
        int day = FormatUtils.getDay(date);

        Date dateStart = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(startTime), FormatUtils.getMinuteOfHour(startTime));
        // dateStop is computed even when stopTime is empty, but it is stored only when stopTime is
        // non-empty, as checked further down.
        Date dateStop = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(stopTime), FormatUtils.getMinuteOfHour(stopTime));

        Map<String, Object> placeDoc = null;
        // A missing or unreadable place document leaves placeName null, which later makes the
        // method remove "place" even though placeId was given.
        if (placeId != null) {
            placeDoc = DatabaseUtils.readDocument(placeId);
        }

        String placeName = null, placeNameLong = null;
        if (placeDoc != null) {
            placeName = FormatUtils.printPlaceName((String)placeDoc.get("name"));
            placeNameLong = FormatUtils.printPlaceName((String)placeDoc.get("nameLong"));
        }

        if (text != null && !text.isEmpty()) {
            postDoc.put("text", text);
        }
        else {
            postDoc.remove("text");
        }

        // "date" is always overwritten with the start date-time, so every update can move the post
        // in time.
        postDoc.put("date", FormatUtils.getStringDate_dbFormat(dateStart));

        if (stopTime != null && !stopTime.isEmpty()) {
            postDoc.put("dateStop", FormatUtils.getStringDate_dbFormat(dateStop));
        }
        else {
            postDoc.remove("dateStop");
        }

        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));
        postDoc.put("kids", getKidsNewEdits(postDoc.get("kids"), EditOperation.MODIFY));

        // The place is stored as a nested map holding the id and the display name. nameLong is
        // added only when it is non-empty and differs from name ignoring case. Example: name
        // "Garden" with nameLong "garden" omits nameLong, while "Garden area" keeps it.
        if (placeId != null && placeName != null) {
            Map<String, Object> placeMap = new HashMap<>();
            placeMap.put("key", placeId);
            placeMap.put("name", placeName);

            if (placeNameLong != null && !placeNameLong.isEmpty() && placeName.compareToIgnoreCase(placeNameLong) != 0) {
                placeMap.put("nameLong", placeNameLong);
            }

            postDoc.put("place", placeMap);
        }
        else {
            postDoc.remove("place");
        }

        // The subtype argument is written to the "course" field, not to "subtype", so the post's
        // own "subtype" is never changed here. Null or empty removes "course".
        if (subtype != null && !subtype.isEmpty()) {
            postDoc.put("course", subtype);
        }
        else {
            postDoc.remove("course");
        }

        // onTop mirrors the argument exactly. Passing false clears a flag that setOnTop set
        // earlier.
        if (onTop) {
            postDoc.put("onTop", true);
        }
        else if (postDoc.containsKey("onTop")) {
            postDoc.remove("onTop");
        }

        LogUtils.e("POST_ACTIVITY", postId + " - " + text + " - " + dateStart + " - " + dateStop);
        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean updateMedias(Map<String, Object> adultInfo, String postId, ArrayList<String> mediasToMaintain)
    {
        // Makes the post-level media list match mediasToMaintain. Listed keys become visible,
        // unlisted entries are flagged hidden, and listed keys with no entry are appended.
        // Example: existing A and B with the list B and C gives A hidden, B visible and a new
        // entry for C.
        LogUtils.e("UPDATE_MEDIA_LIST", "" + postId + " - " + (mediasToMaintain == null ? "NULL" : mediasToMaintain.size()));
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        List<Map<String, Object>> mediasList = new ArrayList<>();
        // The instanceof guard treats a missing or non-list "medias" value as empty, and that
        // value is then replaced or removed on write.
        if (postDoc.containsKey("medias") && postDoc.get("medias") instanceof List) {
            try {
                mediasList = (List<Map<String, Object>>) postDoc.get("medias");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (mediasList == null) {
                mediasList = new ArrayList<>();
            }

            for (Map<String, Object> mediaMap : mediasList) {
                // A null mediasToMaintain hides every existing entry, and nothing is appended
                // afterwards.
                if (mediasToMaintain != null && mediasToMaintain.contains((String)mediaMap.get("key"))) {
                    mediaMap.remove("hidden");
                }
                else {
                    mediaMap.put("hidden", true);
                }
            }
        }

        if (mediasToMaintain != null) {
            for (String mediaId : mediasToMaintain) {
                boolean found = false;

                // Entries that are null or have no key are skipped during the search, so they
                // never count as a match and are left in the list as they are.
                for (Map<String, Object> mediaMap : mediasList) {
                    if (mediaMap == null) {
                        continue;
                    }

                    String tmp = (String)mediaMap.get("key");
                    if (tmp == null) {
                        continue;
                    }

                    if (mediaId.compareTo(tmp) == 0) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    Map<String, Object> mediaMap = new HashMap<>();
                    mediaMap.put("key", mediaId);
                    mediasList.add(mediaMap);
                }
            }
        }

        // An empty list removes the field instead of storing an empty array.
        if (mediasList.size() > 0) {
            postDoc.put("medias", mediasList);
        }
        else {
            postDoc.remove("medias");
        }

        // Any media change also stamps dateEdit on every kid entry of the post, together with the
        // post-level edit record.
        postDoc.put("kids", getKidsNewEdits(postDoc.get("kids"), EditOperation.MODIFY));
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

       return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean updateKidMedias(Map<String, Object> adultInfo, String postId, KidInfo kidInfo, List<String> mediaKeysToMaintain)
    {
        // Unpacks the kid's id and the start date attached to kidInfo. A null start date matches
        // the first entry for that kid whatever its date.
        return updateKidMedias(adultInfo, postId, kidInfo.getKidId(), kidInfo.getKidPostDateStart(), mediaKeysToMaintain);
    }

    /**
     * Applies the same keep, hide and append rules as updateMedias, but only to the "medias" list
     * inside one kid entry. An entry matches when its key equals kidId and either kidPostDateStart
     * is null or it equals the entry's "date". Only the first match is changed, and with no match
     * the method returns false without writing.
     */
    public static boolean updateKidMedias(Map<String, Object> adultInfo, String postId, String kidId, String kidPostDateStart, List<String> mediaKeysToMaintain)
    {
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // Controllare se ho (kidId && datePost) (non so come gestire il caso di recurring con data editata delle settimane successive alla prima)
        // -> Altrimenti no

        List<Map<String, Object>> kidsList = new ArrayList<>();
        boolean updated = false;

        if (postDoc.containsKey("kids")) {
            // "kids" is assumed to hold a list of maps, and its entries are edited in place before
            // the list is put back.
            kidsList = (List<Map<String, Object>>)postDoc.get("kids");

            for (int i = 0; i < kidsList.size(); i++) {
                String tmp = (String)kidsList.get(i).get("key");
                if (tmp == null || kidId.compareTo(tmp) != 0) {
                    continue;
                }

                tmp = (String)kidsList.get(i).get("date");

                // An entry without a "date" can be matched only by a null kidPostDateStart. Kid
                // entries get a "date" only from defaults such as the one insertPostNap passes, or
                // from updateKidDate.
                if (kidPostDateStart == null || (tmp != null && kidPostDateStart.compareTo(tmp) == 0)) {
                    List<Map<String, Object>> mediasList = new ArrayList<>();
                    if (kidsList.get(i).containsKey("medias") && kidsList.get(i).get("medias") instanceof List) {
                        try {
                            mediasList = (List<Map<String, Object>>) kidsList.get(i).get("medias");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mediasList == null) {
                            mediasList = new ArrayList<>();
                        }

                        // Listed keys are unhidden and every other entry of this kid is hidden,
                        // mirroring the post-level rule.
                        for (Map<String, Object> mediaMap : mediasList) {
                            if (mediaKeysToMaintain != null && mediaKeysToMaintain.contains((String)mediaMap.get("key"))) {
                                mediaMap.remove("hidden");
                            }
                            else {
                                mediaMap.put("hidden", true);
                            }
                        }
                    }

                    if (mediaKeysToMaintain != null) {
                        for (String mediaId : mediaKeysToMaintain) {
                            boolean found = false;

                            for (Map<String, Object> mediaMap : mediasList) {
                                if (mediaId.compareTo((String)mediaMap.get("key")) == 0) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                Map<String, Object> mediaMap = new HashMap<>();
                                mediaMap.put("key", mediaId);
                                mediasList.add(mediaMap);
                            }
                        }
                    }

                    if (mediasList.size() > 0) {
                        kidsList.get(i).put("medias", mediasList);
                    }
                    else {
                        kidsList.get(i).remove("medias");
                    }

                    // Only this kid entry gets a new dateEdit. The other kids keep theirs, unlike
                    // the post-level media methods, which stamp them all.
                    kidsList.get(i).put("dateEdit", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
                    updated = true;
                    break;
                }
            }
        }

        // No matching kid entry means nothing changed, so no write and no edit record happen.
        if (!updated) {
            return false;
        }

        postDoc.put("kids", kidsList);
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean addMedias(Map<String, Object> adultInfo, String postId, List<String> mediasToAdd)
    {
        // Adds medias to the post without hiding anything. Listed keys that exist are unhidden,
        // and missing ones are appended as entries holding only the key. Example: existing A
        // (hidden) and B with the list A and C gives A visible, B unchanged and a new entry for C.
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        List<Map<String, Object>> mediasList = new ArrayList<>();
        if (postDoc.containsKey("medias") && postDoc.get("medias") instanceof List) {
            try {
                mediasList = (List<Map<String, Object>>) postDoc.get("medias");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (mediasList == null) {
                mediasList = new ArrayList<>();
            }

            for (Map<String, Object> mediaMap : mediasList) {
                // Unlike updateMedias, unlisted entries keep their current hidden state.
                if (mediasToAdd != null && mediasToAdd.contains((String)mediaMap.get("key"))) {
                    mediaMap.remove("hidden");
                }
            }
        }

        if (mediasToAdd != null) {
            for (String mediaId : mediasToAdd) {
                boolean found = false;

                for (Map<String, Object> mediaMap : mediasList) {
                    String tmp = (String)mediaMap.get("key");
                    if (tmp == null) {
                        continue;
                    }

                    if (mediaId.compareTo(tmp) == 0) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    Map<String, Object> mediaMap = new HashMap<>();
                    mediaMap.put("key", mediaId);
                    mediasList.add(mediaMap);
                }
            }
        }


        // The field is removed only when the post had no medias and nothing was added.
        if (mediasList.size() > 0) {
            postDoc.put("medias", mediasList);
        }
        else {
           postDoc.remove("medias");
        }

        postDoc.put("kids", getKidsNewEdits(postDoc.get("kids"), EditOperation.MODIFY));
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean removeMedias(Map<String, Object> adultInfo, String postId, List<String> mediasToDelete)
    {
        // Soft-deletes medias: listed keys are flagged hidden and stay in the list, so addMedias
        // can later restore them by unhiding.
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        List<Map<String, Object>> mediasList = new ArrayList<>();
        if (postDoc.containsKey("medias") && postDoc.get("medias") instanceof List) {
            try {
                mediasList = (List<Map<String, Object>>) postDoc.get("medias");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (mediasList == null) {
                mediasList = new ArrayList<>();
            }

            for (Map<String, Object> mediaMap : mediasList) {
                // Keys not found in the list are ignored, and nothing is appended.
                if (mediasToDelete != null && mediasToDelete.contains((String)mediaMap.get("key"))) {
                    mediaMap.put("hidden", true);
                }
            }
        }

        // With no previous medias the list stays empty, so the remove has nothing to delete and
        // the document still gains an edit record.
        if (mediasList.size() > 0) {
            postDoc.put("medias", mediasList);
        }
        else {
            postDoc.remove("medias");
        }

        postDoc.put("kids", getKidsNewEdits(postDoc.get("kids"), EditOperation.MODIFY));
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    /**
     * Kid-level counterpart of addMedias, using the same entry match as updateKidMedias: kidId
     * must equal the key, and a null kidPostDateStart matches the first entry of that kid. Returns
     * false with no write when no entry matches.
     */
    public static boolean addKidMedias(Map<String, Object> adultInfo, String postId, String kidId, String kidPostDateStart, List<String> mediaIdsToAdd)
    {
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // Controllare se ho (kidId && datePost) (non so come gestire il caso di recurring con data editata delle settimane successive alla prima)
        // -> Altrimenti no

        List<Map<String, Object>> kidsList = new ArrayList<>();
        boolean updated = false;

        if (postDoc.containsKey("kids")) {
            kidsList = (List<Map<String, Object>>)postDoc.get("kids");

            for (int i = 0; i < kidsList.size(); i++) {

                String tmp = (String)kidsList.get(i).get("key");

                if (tmp == null || kidId.compareTo(tmp) != 0) {
                    continue;
                }

                tmp = (String)kidsList.get(i).get("date");

                if (kidPostDateStart == null || (tmp != null && kidPostDateStart.compareTo(tmp) == 0)) {
                    List<Map<String, Object>> mediasList = new ArrayList<>();
                    if (kidsList.get(i).containsKey("medias") && kidsList.get(i).get("medias") instanceof List) {
                        try {
                            mediasList = (List<Map<String, Object>>) kidsList.get(i).get("medias");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mediasList == null) {
                            mediasList = new ArrayList<>();
                        }

                        for (Map<String, Object> mediaMap : mediasList) {
                            // Listed keys already present are unhidden, and the other medias of
                            // this kid keep their state.
                            if (mediaIdsToAdd != null && mediaIdsToAdd.contains((String) mediaMap.get("key"))) {
                                mediaMap.remove("hidden");
                            }
                        }
                    }

                    if (mediaIdsToAdd != null) {
                        for (String mediaId : mediaIdsToAdd) {
                            boolean found = false;

                            for (Map<String, Object> mediaMap : mediasList) {
                                tmp = (String) mediaMap.get("key");

                                if (tmp == null) {
                                    continue;
                                }

                                if (mediaId.compareTo(tmp) == 0) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                Map<String, Object> mediaMap = new HashMap<>();
                                mediaMap.put("key", mediaId);
                                mediasList.add(mediaMap);
                            }
                        }
                    }

                    if (mediasList.size() > 0) {
                        kidsList.get(i).put("medias", mediasList);
                    }
                    else {
                        kidsList.get(i).remove("medias");
                    }

                    // The dateEdit stamp is limited to the matched kid entry.
                    kidsList.get(i).put("dateEdit", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
                    updated = true;
                    break;
                }
            }
        }

        if (!updated) {
            return false;
        }

        postDoc.put("kids", kidsList);
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    /**
     * Kid-level counterpart of removeMedias: listed keys inside the matched kid entry are flagged
     * hidden and kept. Returns false with no write when no kid entry matches.
     */
    public static boolean removeKidMedias(Map<String, Object> adultInfo, String postId, String kidId, String kidPostDateStart, List<String> mediaIdsToRemove)
    {
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // Controllare se ho (kidId && datePost) (non so come gestire il caso di recurring con data editata delle settimane successive alla prima)
        // -> Altrimenti no

        List<Map<String, Object>> kidsList = new ArrayList<>();
        boolean updated = false;

        if (postDoc.containsKey("kids")) {
            kidsList = (List<Map<String, Object>>)postDoc.get("kids");

            for (int i = 0; i < kidsList.size(); i++) {

                String tmp = (String)kidsList.get(i).get("key");

                if (tmp == null || kidId.compareTo(tmp) != 0) {
                    continue;
                }

                tmp = (String)kidsList.get(i).get("date");

                if (kidPostDateStart == null || (tmp != null && kidPostDateStart.compareTo(tmp) == 0)) {
                    List<Map<String, Object>> mediasList = new ArrayList<>();
                    if (kidsList.get(i).containsKey("medias") && kidsList.get(i).get("medias") instanceof List) {
                        try {
                            mediasList = (List<Map<String, Object>>) kidsList.get(i).get("medias");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mediasList == null) {
                            mediasList = new ArrayList<>();
                        }

                        for (Map<String, Object> mediaMap : mediasList) {
                            // Keys not present in this kid's medias are ignored, so nothing is
                            // appended.
                            if (mediaIdsToRemove != null && mediaIdsToRemove.contains((String) mediaMap.get("key"))) {
                                mediaMap.put("hidden", true);
                            }
                        }
                    }

                    if (mediasList.size() > 0) {
                        kidsList.get(i).put("medias", mediasList);
                    }
                    else {
                        kidsList.get(i).remove("medias");
                    }

                    kidsList.get(i).put("dateEdit", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
                    updated = true;
                    break;
                }
            }
        }

        if (!updated) {
            return false;
        }

        postDoc.put("kids", kidsList);
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean addKids(Map<String, Object> adultInfo, String postId, List<KidInfo> kidsToAdd, Map<String, Object> defaultValuesMap)
    {
        // Convenience form with no pre-existing filter and with dateEdit stamped on new or
        // restored entries.
        return addKids(adultInfo, postId, kidsToAdd, defaultValuesMap, null, true);
    }

    public static boolean addKids(Map<String, Object> adultInfo, String postId, List<KidInfo> kidsToAdd, Map<String, Object> defaultValuesMap, Map<String, Object> preExistingValuesMap)
    {
        // Same as the full form with setDateEdit true.
        return addKids(adultInfo, postId, kidsToAdd, defaultValuesMap, preExistingValuesMap, true);
    }

    public static boolean addKids(Map<String, Object> adultInfo, String postId, List<KidInfo> kidsToAdd, Map<String, Object> defaultValuesMap, boolean setDateEdit)
    {
        // Same as the full form with no pre-existing filter.
        return addKids(adultInfo, postId, kidsToAdd, defaultValuesMap, null, setDateEdit);
    }

    public static boolean addKids(Map<String, Object> adultInfo, String postId, List<KidInfo> kidsToAdd, Map<String, Object> defaultValuesMap, Map<String, Object> preExistingValuesMap, boolean setDateEdit)
    {
        // Merges kidsToAdd into the post's kids without removing anyone. getNewKids gives one
        // entry per requested kid, either a reused entry or a new one, and every old entry not
        // matched is appended after them unchanged. kidsToAdd must be non-null, since the log line
        // reads its size before anything else.
        LogUtils.e("UPDATE_KID_LIST_ADD", "" + postId + " - " + kidsToAdd.size());
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        List<Map<String, Object>> oldKidsList = new ArrayList<>();
        if (postDoc.containsKey("kids")) {
            oldKidsList = (List<Map<String, Object>>) postDoc.get("kids");
        }

        // When preExistingValuesMap is set, an old entry is reused only if its values equal every
        // listed value. Otherwise a new entry with the defaults is made for that kid.
        List<Map<String, Object>> newKidsList = getNewKids(oldKidsList, kidsToAdd, defaultValuesMap, preExistingValuesMap, setDateEdit);

        if (oldKidsList != null && !oldKidsList.isEmpty()) {
            for (Map<String, Object> oldKidMap : oldKidsList) {
                boolean found = false;

                // An old entry counts as represented only if it has the same key and also passes
                // the pre-existing check. Example: the filter asks for date D, and kid K's old
                // entry has date E. A new K entry is created, the old one fails the check here,
                // and the post ends with two K entries.
                for (Map<String, Object> newKidMap : newKidsList) {
                    String newKidId = (String)newKidMap.get("key");
                    // Each old entry is expected to carry a string "key".
                    if (((String)oldKidMap.get("key")).compareTo(newKidId) != 0) {
                        continue;
                    }

                    boolean preexistingOk = true;
                    if (preExistingValuesMap != null && !preExistingValuesMap.isEmpty()) {
                        for (String valueKey : preExistingValuesMap.keySet()) {
                            if (!oldKidMap.containsKey(valueKey) || !oldKidMap.get(valueKey).equals(preExistingValuesMap.get(valueKey))) {
                                preexistingOk = false;
                                break;
                            }
                        }
                    }

                    if (!preexistingOk) {
                        continue;
                    }

                    found = true;
                    break;
                }

                if (!found) {
                    newKidsList.add(oldKidMap);
                }
            }
        }

        // Resulting order: the entries for kidsToAdd in request order, then the untouched old
        // entries.
        postDoc.put("kids", newKidsList);

        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean updateKids(Map<String, Object> adultInfo, String postId, List<KidInfo> kidsToUpdate, Map<String, Object> defaultValuesMap)
    {
        // Makes the post's visible kids match kidsToUpdate. Listed kids are reused or created, and
        // a hidden reused entry is unhidden. Old entries not in the list are flagged hidden and
        // appended. Example: old A and B updated to B and C gives B, a new C, then A hidden.
        LogUtils.e("UPDATE_KID_LIST", "" + postId + " - " + kidsToUpdate.size());
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // One timestamp is shared by every entry hidden in this call.
        String dateNow = FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime());

        List<Map<String, Object>> oldKidsList = new ArrayList<>();
        if (postDoc.containsKey("kids")) {
            oldKidsList = (List<Map<String, Object>>) postDoc.get("kids");
        }

        // Uses the defaults with no pre-existing filter and with setDateEdit true, so a restored
        // or new entry also gets this call's date as dateEdit.
        List<Map<String, Object>> newKidsList = getNewKids(oldKidsList, kidsToUpdate, defaultValuesMap);

        if (oldKidsList != null && !oldKidsList.isEmpty()) {
            for (Map<String, Object> oldKidMap : oldKidsList) {
                boolean found = false;

                for (Map<String, Object> newKidMap : newKidsList) {
                    if (((String)oldKidMap.get("key")).compareTo((String)newKidMap.get("key")) != 0) {
                        continue;
                    }

                    found = true;
                    break;
                }

                if (!found) {
                    // Hiding keeps the entry, with its data, for history. Only hidden and dateEdit
                    // change.
                    oldKidMap.put("hidden", true);
                    oldKidMap.put("dateEdit", dateNow);
                    newKidsList.add(oldKidMap);
                }
            }
        }

        postDoc.put("kids", newKidsList);

        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean updateKidText(Map<String, Object> adultInfo, String postId, KidInfo kidInfo, String text)
    {
        // Sets or clears the text of one kid entry, matched by kid id and, when kidInfo carries
        // one, by the entry's "date". An empty or null text removes the key. Returns false with no
        // write when no entry matches.
        LogUtils.e("UPDATE_KID_TEXT", "" + postId + " - " + kidInfo.getKidId());
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // Controllare se ho (kidId && datePost) (non so come gestire il caso di recurring con data editata delle settimane successive alla prima)
        // -> Altrimenti no

        List<Map<String, Object>> kidsList = new ArrayList<>();
        boolean updated = false;

        if (postDoc.containsKey("kids")) {
            kidsList = (List<Map<String, Object>>) postDoc.get("kids");
            String kidPostDateStart = kidInfo.getKidPostDateStart();

            for (int i = 0; i < kidsList.size(); i++) {
                String kidId = kidInfo.getKidId();
                if (kidId.compareTo((String)kidsList.get(i).get("key")) != 0) {
                    continue;
                }

                // With a null start date the first entry for the kid is edited whatever its date.
                if (kidPostDateStart == null || kidPostDateStart.compareTo((String)kidsList.get(i).get("date")) == 0) {
                    if (text != null && !text.isEmpty()) {
                        kidsList.get(i).put("text", text);
                    } else {
                        kidsList.get(i).remove("text");
                    }

                    kidsList.get(i).put("dateEdit", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
                    updated = true;
                    break;
                }
            }
        }

        if (!updated) {
            return false;
        }

        postDoc.put("kids", kidsList);
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static void removeKidWithAlertDialog(Map<String, Object> adultInfo, String postId, KidInfo kidInfo, Context context, int confirmTextId)
    {
        // Shows a confirmation built from confirmTextId. The confirm button calls removeKid, and
        // the cancel button only lets the dialog close.
        AlertDialog.Builder builder = AppUtils.createAlertDialog(context, context.getString(confirmTextId), null, -1);

        builder.setPositiveButton(context.getString(R.string.action_confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // The boolean from removeKid is not used here, and no result is shown.
                removeKid(adultInfo, postId, kidInfo);
            }
        });

        builder.setNegativeButton(context.getString(R.string.action_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static boolean removeKid(Map<String, Object> adultInfo, String postId, KidInfo kidInfo)
    {
        // Soft-removes one kid: the first matching entry is flagged hidden and stamped with
        // dateEdit, and it stays in the list. addKids or updateKids can restore it later through
        // getNewKids. Returns false with no write when no entry matches.
        LogUtils.e("REMOVE_KID", postId + " - " + kidInfo.getKidId());
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // Controllare se ho (kidId && datePost) (non so come gestire il caso di recurring con data editata delle settimane successive alla prima)
        // -> Altrimenti no

        List<Map<String, Object>> kidsList = new ArrayList<>();
        boolean updated = false;
        String dateNow = FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime());

        if (postDoc.containsKey("kids")) {
            kidsList = (List<Map<String, Object>>) postDoc.get("kids");
            String kidPostDateStart = kidInfo.getKidPostDateStart();

            for (int i = 0; i < kidsList.size(); i++) {
                String kidId = kidInfo.getKidId();
                if (kidId.compareTo((String)kidsList.get(i).get("key")) != 0) {
                    continue;
                }

                // The matching rule is the same as in updateKidText: a null start date accepts any
                // entry with the kid's key.
                if (kidPostDateStart == null || kidPostDateStart.compareTo((String)kidsList.get(i).get("date")) == 0) {
                    kidsList.get(i).put("hidden", true);
                    kidsList.get(i).put("dateEdit", dateNow);
                    updated = true;
                    break;
                }
            }
        }

        if (!updated) {
            return false;
        }

        postDoc.put("kids", kidsList);
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean updateKidQuantity(Map<String, Object> adultInfo, String postId, KidInfo kidInfo, int newQuantity, String newText)
    {
        // Replaces the whole "qty" map of the matched kid entry with the new number and text, so
        // earlier fields of that map are dropped. newText is stored even when null.
        LogUtils.e("UPDATE_KID_QUANTITY", "" + postId + " - " + kidInfo.getKidId());
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // Controllare se ho (kidId && datePost) (non so come gestire il caso di recurring con data editata delle settimane successive alla prima)
        // -> Altrimenti no

        List<Map<String, Object>> kidsList = new ArrayList<>();
        boolean updated = false;

        if (postDoc.containsKey("kids")) {
            kidsList = (List<Map<String, Object>>) postDoc.get("kids");
            String kidPostDateStart = kidInfo.getKidPostDateStart();

            for (int i = 0; i < kidsList.size(); i++) {
                String kidId = kidInfo.getKidId();
                if (kidId.compareTo((String)kidsList.get(i).get("key")) != 0) {
                    continue;
                }

                if (kidPostDateStart == null || kidPostDateStart.compareTo((String)kidsList.get(i).get("date")) == 0) {
                    // The timestamp is taken only once a match is found, so a miss creates no date
                    // string.
                    String currentDateString = FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime());

                    Map<String, Object> qtyMap = new HashMap<>();
                    qtyMap.put("n", newQuantity);
                    qtyMap.put("text", newText);

                    kidsList.get(i).put("qty", qtyMap);
                    kidsList.get(i).put("dateEdit", currentDateString);
                    updated = true;
                    break;
                }
            }
        }

        if (!updated) {
            return false;
        }

        postDoc.put("kids", kidsList);
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        // This log line runs only after a successful match, just before the write.
        LogUtils.e("POST_GENERIC_NOTICE", "" + postId + " - Update Kids");
        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean updateKidDate(Map<String, Object> adultInfo, String postId, KidInfo kidInfo, String newTime)
    {
        // Moves one kid's start time while keeping it on the post's day. newTime gives the hour
        // and minute, the post's "date" gives the day, and an empty newTime removes the kid's
        // "date". Example: the post is on some day at 08:00 and newTime is 10:15, so the kid's
        // date becomes that day at 10:15.
        LogUtils.e("UPDATE_KID_DATE", "" + postId + " - " + kidInfo.getKidId() + " - IN " + (kidInfo.getKidPostDateStart() == null ? "NULL" : kidInfo.getKidPostDateStart()));
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        Date dateStart = null;
        if (newTime != null && !newTime.isEmpty()) {
            // The post's "date" is parsed only when a new time is given, so a post without a date
            // can still have kid dates cleared.
            Date tmp = FormatUtils.getDateTimeFromString_dbFormat((String)postDoc.get("date"));
            dateStart = FormatUtils.getDateTime(FormatUtils.getYear(tmp), FormatUtils.getMonth(tmp), FormatUtils.getDay(tmp), FormatUtils.getHourOfDay(newTime), FormatUtils.getMinuteOfHour(newTime));
        }

        List<Map<String, Object>> kidsList = new ArrayList<>();
        boolean updated = false;

        if (postDoc.containsKey("kids")) {
            kidsList = (List<Map<String, Object>>) postDoc.get("kids");
            String kidPostDateStart = kidInfo.getKidPostDateStart();

            for (int i = 0; i < kidsList.size(); i++) {
                String kidId = kidInfo.getKidId();
                if (kidId.compareTo((String)kidsList.get(i).get("key")) != 0) {
                    continue;
                }

                // The entry is found with the old start date from kidInfo. After the change that
                // value no longer matches the stored "date", so later per-kid edits need a KidInfo
                // holding the new date or a null date.
                if (kidPostDateStart == null || kidPostDateStart.compareTo((String)kidsList.get(i).get("date")) == 0) {
                    if (dateStart != null) {
                        kidsList.get(i).put("date", FormatUtils.getStringDate_dbFormat(dateStart));
                    } else {
                        kidsList.get(i).remove("date");
                    }

                    kidsList.get(i).put("dateEdit", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
                    updated = true;
                    break;
                }
            }
        }

        if (!updated) {
            return false;
        }

        postDoc.put("kids", kidsList);
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static boolean updateKidDateStop(Map<String, Object> adultInfo, String postId, KidInfo kidInfo, String newTime)
    {
        // Same day-keeping rule as updateKidDate, applied to "dateStop": an empty newTime removes
        // it. The kid's "date" is left alone, so the same KidInfo still matches this entry
        // afterwards.
        LogUtils.e("UPDATE_KID_DATE_STOP", "" + postId + " - " + kidInfo.getKidId() + " - IN " + (kidInfo.getKidPostDateStart() == null ? "NULL" : kidInfo.getKidPostDateStart()));
        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        Date dateStop = null;
        if (newTime != null && !newTime.isEmpty()) {
            // The stop time takes its day from the post's start "date", not from any stop date.
            Date tmp = FormatUtils.getDateTimeFromString_dbFormat((String)postDoc.get("date"));
            dateStop = FormatUtils.getDateTime(FormatUtils.getYear(tmp), FormatUtils.getMonth(tmp), FormatUtils.getDay(tmp), FormatUtils.getHourOfDay(newTime), FormatUtils.getMinuteOfHour(newTime));
        }

        List<Map<String, Object>> kidsList = new ArrayList<>();
        boolean updated = false;

        if (postDoc.containsKey("kids")) {
            kidsList = (List<Map<String, Object>>) postDoc.get("kids");
            String kidPostDateStart = kidInfo.getKidPostDateStart();

            for (int i = 0; i < kidsList.size(); i++) {
                String kidId = kidInfo.getKidId();
                if (kidId.compareTo((String)kidsList.get(i).get("key")) != 0) {
                    continue;
                }

                if (kidPostDateStart == null || kidPostDateStart.compareTo((String) kidsList.get(i).get("date")) == 0) {
                    if (dateStop != null) {
                        kidsList.get(i).put("dateStop", FormatUtils.getStringDate_dbFormat(dateStop));
                    } else {
                        kidsList.get(i).remove("dateStop");
                    }

                    kidsList.get(i).put("dateEdit", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
                    updated = true;
                    break;
                }
            }
        }

        if (!updated) {
            return false;
        }

        postDoc.put("kids", kidsList);
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    /* ***********************************************************
    //  Crea la lista dei KID formattata per il database: i bimbi già presenti (e con i valori richiesti)
    //  vengono riusati, gli altri vengono aggiunti con i valori di default
    //  Uscita: List<Map<String, Object>>
    *************************************************************** */

    private static List<Map<String, Object>> getNewKids(List<Map<String, Object>> oldKidsList, List<KidInfo> kidsToAdd, Map<String, Object> defaultValuesMap)
    {
        // Uses no pre-existing filter and sets dateEdit. This is the form the post insert methods
        // and updateKids call.
        return getNewKids(oldKidsList, kidsToAdd, defaultValuesMap, null, true);
    }

    private static List<Map<String, Object>> getNewKids(List<Map<String, Object>> oldKidsList, List<KidInfo> kidsToAdd, Map<String, Object> defaultValuesMap, Map<String, Object> preExistingValuesMap)
    {
        // Keeps dateEdit on while adding a pre-existing filter.
        return getNewKids(oldKidsList, kidsToAdd, defaultValuesMap, preExistingValuesMap, true);
    }

    private static List<Map<String, Object>> getNewKids(List<Map<String, Object>> oldKidsList, List<KidInfo> kidsToAdd, Map<String, Object> defaultValuesMap, boolean setDateEdit)
    {
        // Media code uses this form with false, so media kid entries get dateAdd but no dateEdit.
        return getNewKids(oldKidsList, kidsToAdd, defaultValuesMap, null, setDateEdit);
    }

    private static List<Map<String, Object>> getNewKids(List<Map<String, Object>> oldKidsList, List<KidInfo> kidsToAdd, Map<String, Object> defaultValuesMap, Map<String, Object> preExistingValuesMap, boolean setDateEdit)
    {
        // The returned list follows the order of kidsToAdd. A reused entry is the same map object
        // as in oldKidsList, so removing "hidden" from it also changes the old list. kidsToAdd
        // must be non-null, and a kid with a null id is skipped. Repeated ids are not merged, so
        // the same kid requested twice appears twice.
        List<Map<String, Object>> kidsList = new ArrayList<>();
        Map<String, Object> kidInfoMap;

        // One timestamp is shared by all new and restored entries of this call, so they carry
        // identical dateAdd and dateEdit values.
        Date now = FormatUtils.getCurrentDateTime();
        String dateNow = FormatUtils.getStringDate_dbFormat(now);

        for (KidInfo kidInfo : kidsToAdd) {
            String kidId = kidInfo.getKidId();
            if (kidId == null) {
                continue;
            }

            boolean found = false;
            if (oldKidsList != null && !oldKidsList.isEmpty()) {
                for (Map<String, Object> kidOldMap : oldKidsList) {
                    // equals on the kid id tolerates an old entry without a key, which just does
                    // not match.
                    if (!kidId.equals(kidOldMap.get("key"))) {
                        continue;
                    }

                    boolean preexistingOk = true;
                    if (preExistingValuesMap != null && !preExistingValuesMap.isEmpty()) {
                        for (String valueKey : preExistingValuesMap.keySet()) {
                            // Every key in the filter must be present in the old entry with an
                            // equal value. An entry missing one key fails, as does one whose
                            // stored value is null.
                            if (!kidOldMap.containsKey(valueKey) || !kidOldMap.get(valueKey).equals(preExistingValuesMap.get(valueKey))) {
                                preexistingOk = false;
                                break;
                            }
                        }
                    }

                    if (!preexistingOk) {
                        continue;
                    }

                    // Only restoring a hidden entry counts as an edit. A visible reused entry
                    // keeps its previous dateEdit.
                    if (kidOldMap.containsKey("hidden")) {
                        kidOldMap.remove("hidden");
                        if (setDateEdit) {
                            kidOldMap.put("dateEdit", dateNow);
                        }
                    }

                    kidsList.add(kidOldMap);

                    found = true;
                    break;
                }
            }

            if (found) {
                continue;
            }

            // A new entry stores the id, the printed name and dateAdd, plus dateEdit when
            // requested.
            kidInfoMap = new HashMap<>();
            kidInfoMap.put("key", kidId);
            kidInfoMap.put("name", kidInfo.printKidName());
            kidInfoMap.put("dateAdd", dateNow);
            if (setDateEdit) {
                kidInfoMap.put("dateEdit", dateNow);
            }

            // Defaults are copied after the base fields, so a default with the same name as a base
            // field, such as "name", replaces it.
            if (defaultValuesMap != null && !defaultValuesMap.isEmpty()) {
                for (String key : defaultValuesMap.keySet()) {
                    kidInfoMap.put(key, defaultValuesMap.get(key));
                }
            }

            kidsList.add(kidInfoMap);
        }

        return kidsList;
    }

    /* ***********************************************************
    //  Se una edit precedente ha la stessa operazione, è dello stesso adulto ed è più recente di
    //  DELAY_TO_CREATE_NEW_EDIT_SECONDS secondi, ne aggiorna solo la data;
    //  altrimenti aggiunge una nuova edit mantenendo lo storico
    *************************************************************** */

    public static List<Map<String, Object>> getNewEdits(Object oldEditsObject, Map<String, Object> adultInfo, EditOperation operation)
    {
        // Returns a new list holding the same edit maps in the same order, plus at most one new
        // entry. Only the first earlier edit that qualifies is merged, and its date moves to now.
        // The new entry stores the whole adultInfo map under "adult", together with the date and
        // the operation code.
        List<Map<String, Object>> newEditsList = new ArrayList<>();

        Date now = FormatUtils.getCurrentDateTime();
        // adultInfo must be non-null. Its "key" is the identity compared with the "adult" map of
        // earlier edits.
        String idAdult = (String)adultInfo.get("key");
        String code = getEditOperation_dbFormat(operation);
        List<Map<String, Object>> oldEditsList = null;
        try {
            // A null or non-list value is treated as having no earlier edits, so the result holds
            // just one new entry.
            if (oldEditsObject != null && oldEditsObject instanceof List) {
                oldEditsList = (List<Map<String, Object>>) oldEditsObject;
            }
        }
        catch (ClassCastException e) {}

        boolean done = false;
        if (oldEditsList != null && !oldEditsList.isEmpty()) {

            for (Map<String, Object> editMap : oldEditsList) {
                // Once one edit is merged, the rest are copied unchanged, so at most one date
                // moves per call.
                if (!done) {
                    String tmpCode = (String)editMap.get("op");

                    if (tmpCode != null && tmpCode.compareTo(code) == 0) {
                        Date tmpDate = FormatUtils.getDateTimeFromString_dbFormat((String)editMap.get("date"));
                        if (tmpDate != null) {
                            // Milliseconds are divided to whole seconds, so 59.9 seconds counts as
                            // 59 and still merges. An edit dated after now gives a negative
                            // difference, which is also below the limit and merges.
                            long secondsDiff = (now.getTime() - tmpDate.getTime()) / 1000L;

                            if (secondsDiff < PostUtils.DELAY_TO_CREATE_NEW_EDIT_SECONDS) {
                                boolean opOk = true;

                                String tmpAdult = (String) ((Map<String, Object>) editMap.get("adult")).get("key");
                                // Two null adult keys count as the same adult. A null on only one
                                // side counts as a different adult and blocks the merge.
                                if (tmpAdult != null || idAdult != null) {
                                    if (tmpAdult == null || idAdult == null || tmpAdult.compareTo(idAdult) != 0) {
                                        opOk = false;
                                    }
                                }

                                if (opOk) {
                                    editMap.put("date", FormatUtils.getStringDate_dbFormat(now));
                                    done = true;
                                }
                            }
                        }
                    }
                }

                newEditsList.add(editMap);
            }
        }

        // With no merge, a new edit is appended at the end, so the list stays in the order edits
        // were made.
        if (!done) {
            Map<String, Object> newEditMap = new HashMap<>();
            newEditMap.put("date", FormatUtils.getStringDate_dbFormat(now));
            newEditMap.put("adult", adultInfo);
            newEditMap.put("op", code);
            newEditsList.add(newEditMap);
        }

        return newEditsList;
    }

    private static List<Map<String, Object>> getKidsNewEdits(Object oldKidsObject, EditOperation operation)
    {
        // Stamps dateEdit on every kid entry, hidden ones included, and also sets dateAdd when the
        // operation is CREATE. The same maps go into a new list. A missing or non-list value gives
        // an empty list, so callers writing the result store an empty "kids" array.
        List<Map<String, Object>> newKidsList = new ArrayList<>();
        List<Map<String, Object>> oldKidsList = null;

        LogUtils.e("KIDS_EDITS", "Start");
        try {
            if (oldKidsObject != null && oldKidsObject instanceof List) {
                oldKidsList = (List<Map<String, Object>>) oldKidsObject;
            }
        }
        catch (ClassCastException e) {}

        LogUtils.e("KIDS_EDITS", "oldKids.size = " + (oldKidsList == null ? "NULL" : oldKidsList.size()));
        // All kids receive one shared timestamp.
        String dateNow = FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime());
        if (oldKidsList != null && !oldKidsList.isEmpty()) {
            for (Map<String, Object> kidMap : oldKidsList) {

                if (operation == EditOperation.CREATE) {
                    kidMap.put("dateAdd", dateNow);
                }

                LogUtils.e("KIDS_EDITS", "Pre-edit: " + FormatUtils.getDateTimeFromString_dbFormat((String)kidMap.get("dateEdit")));
                kidMap.put("dateEdit", dateNow);
                LogUtils.e("KIDS_EDITS", "Post-edit: " + dateNow);
                newKidsList.add(kidMap);
            }
        }

        return newKidsList;
    }

    private static Map<String, Object> getKidNewEdits(Object oldKidObject, EditOperation operation)
    {
        // Single-entry counterpart of getKidsNewEdits. A null or non-map value yields a new map
        // that contains only the date fields.
        Map<String, Object> oldKidMap = new HashMap<>();
        String dateNow = FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime());

        if (oldKidObject != null && oldKidObject instanceof Map) {
            try {
                oldKidMap = (Map<String, Object>) oldKidObject;
            }
            catch (ClassCastException e) {}
        }

        if (oldKidMap != null) {
            if (operation == EditOperation.CREATE) {
                oldKidMap.put("dateAdd", dateNow);
            }

            oldKidMap.put("dateEdit", dateNow);
        }

        return oldKidMap;
    }

    public static EditOperation parseEditOperation(String op)
    {
        // Inverse of getEditOperation_dbFormat. Unknown codes give null, and a null string throws
        // from the string switch.
        switch (op) {
            case "c":
                return EditOperation.CREATE;
            case "m":
                return EditOperation.MODIFY;
            case "d":
                return EditOperation.DELETE;
            case "r":
                return EditOperation.RESTORE;
        }

        return null;
    }

    public static String getEditOperation_dbFormat(EditOperation operation)
    {
        // The empty string is returned only for a constant missing from the switch, and such a
        // code never equals a stored one.
        switch (operation) {
            case CREATE:
                return "c";
            case MODIFY:
                return "m";
            case DELETE:
                return "d";
            case RESTORE:
                return "r";
        }

        return "";
    }

    //*******************************************************************************************************
    // CANCELLAZIONE DI POST

    public static void deletePostWithAlertDialog(Map<String, Object> adultInfo, PostInfo postInfo, Context context)
    {
        // Asks for confirmation before deletePost. The boolean result of deletePost is not shown
        // to the user.
        AlertDialog.Builder builder = AppUtils.createAlertDialog(context, context.getString(R.string.post_delete_confirm_question), null, -1);

        builder.setPositiveButton(context.getString(R.string.action_confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                deletePost(adultInfo, postInfo.getId());
            }
        });

        builder.setNegativeButton(context.getString(R.string.action_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static boolean deletePost(Map<String, Object> adultInfo, String postId)
    {
        // The analytics event is sent before the document is read, so it is counted even when the
        // post cannot be found.
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_SUBTYPE, GoogleAnalyticsUtils.Action.DELETE);

        Map<String, Object> postDoc = DatabaseUtils.readDocument(postId);
        if (postDoc == null) {
            return false;
        }

        // Soft delete: the post is flagged hidden with a DELETE edit. Kid entries and medias are
        // left unchanged, and no kid dateEdit is stamped.
        postDoc.put("hidden", true);
        postDoc.put("docActive", true);
        postDoc.put("edits", getNewEdits(postDoc.get("edits"), adultInfo, EditOperation.DELETE));

        return DatabaseUtils.updateDocument(postId, postDoc);
    }

    public static void deleteMediaWithAlertDialog(Map<String, Object> adultInfo, String mediaId, Context context)
    {
        // Same confirmation flow as deletePostWithAlertDialog, with the media delete question,
        // running deleteMedia on confirm.
        AlertDialog.Builder builder = AppUtils.createAlertDialog(context, context.getString(R.string.media_delete_confirm_question), null, -1);

        builder.setPositiveButton(context.getString(R.string.action_confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                deleteMedia(adultInfo, mediaId);
            }
        });

        builder.setNegativeButton(context.getString(R.string.action_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static boolean deleteMedia(Map<String, Object> adultInfo, String mediaId)
    {
        // Soft-deletes a media document. The analytics event is sent first, and for a readable
        // document deleteVideoProcessing runs before the write, whatever the media type.
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MEDIA, GoogleAnalyticsUtils.Action.DELETE);

        Map<String, Object> mediaDoc = DatabaseUtils.readDocument(mediaId);
        if (mediaDoc == null) {
            return false;
        }

        MediaVideoUtils.deleteVideoProcessing(mediaId);

        // The document is kept and flagged hidden with a DELETE edit, like deletePost.
        mediaDoc.put("hidden", true);
        mediaDoc.put("docActive", true);
        mediaDoc.put("edits", getNewEdits(mediaDoc.get("edits"), adultInfo, EditOperation.DELETE));

        return DatabaseUtils.updateDocument(mediaId, mediaDoc);
    }

    //*******************************************************************************************************
    // INSERIMENTO MEDIA

    public static boolean insertMedia(String mediaId, MediaInfo.MediaType mediaType, String fileLocal, int width, int height, double duration, long size, String classId,
                                      Map<String, Object> adultInfo, List<KidInfo> kidsList, String activityId, String placeId, boolean it_is_shareable, int vote)
    {
        // Creates a media document under the caller's mediaId. It returns false before any read
        // when the media type has no printed form, or when fileLocal or classId is empty. The
        // analytics event is sent before these checks.
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MEDIA, GoogleAnalyticsUtils.Action.INSERT);

        String mediaTypeString = MediaInfo.printMediaType(mediaType);
        if (mediaTypeString == null) {
            return false;
        }

        if (fileLocal == null || fileLocal.isEmpty()) {
            return false;
        }

        if (classId == null || classId.isEmpty()) {
            return false;
        }

        String className = null;

        // A missing class document still lets the insert go ahead, with a null class name in the
        // class entry.
        Map<String, Object> classDoc = DatabaseUtils.readDocument(classId);
        if (classDoc != null) {
            className = FormatUtils.printClassName((String) classDoc.get("name"));
        }

        String activityName = null, activityNameLong = null;
        Map<String, Object> activityDoc = null;
        if (activityId != null) {
            activityDoc = DatabaseUtils.readDocument(activityId);
        }

        if (activityDoc != null) {
            activityName = FormatUtils.printActivityName((String)activityDoc.get("name"));
            activityNameLong = FormatUtils.printActivityName((String)activityDoc.get("nameLong"));
        }

        String placeName = null, placeNameLong = null;
        Map<String, Object> placeDoc = null;
        if (placeId != null) {
            placeDoc = DatabaseUtils.readDocument(placeId);
        }

        if (placeDoc != null) {
            placeName = FormatUtils.printPlaceName((String)placeDoc.get("name"));
            placeNameLong = FormatUtils.printPlaceName((String)placeDoc.get("nameLong"));
        }

        // Optional values are stored only when meaningful: duration only for video, size only when
        // positive, share only when true, and vote only when above zero.
        Map<String, Object> mediaMap = new HashMap<>();

        Map<String, Object> classMap = new HashMap<>();
        classMap.put("key", classId);
        classMap.put("name", className);
        // "classes" is a one-element list holding the class id and name. duplicateMediaPhoto
        // replaces it the same way.
        mediaMap.put("classes", Arrays.asList(classMap));

        mediaMap.put("customer", DatabaseUtils.getCurrentCustomerId());

        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("sn", App.getGUID());
        deviceMap.put("name", App.getDeviceModel());

        mediaMap.put("device", deviceMap);

        mediaMap.put("fileLocal", fileLocal);
        mediaMap.put("width", width);
        mediaMap.put("height", height);
        if (mediaType == MediaInfo.MediaType.VIDEO) {
            mediaMap.put("duration", duration);
        }
        if (size > 0) {
            mediaMap.put("size", size);
        }
        mediaMap.put("mediaType", mediaTypeString);
        mediaMap.put("date", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
        mediaMap.put("docActive", true);
        // Only the adult's id is stored here, while the CREATE edit keeps the whole adultInfo map.
        mediaMap.put("adult", adultInfo.get("key"));
        mediaMap.put("edits", getNewEdits(null, adultInfo, EditOperation.CREATE));

        if (kidsList != null && kidsList.size() > 0) {
            // Media kid entries are built with no old list, no defaults and setDateEdit false, so
            // they carry dateAdd but no dateEdit. No "kids" key is written when the list is empty.
            mediaMap.put("kids", getNewKids(null, kidsList, null, false));
        }

        mediaMap.put("location", DatabaseUtils.getCurrentLocationId());
        mediaMap.put("type", "media");

        // Activity and place follow the same nested shape as updatePost's place, with nameLong
        // only when it differs from name ignoring case.
        if (activityId != null && activityName != null) {
            Map<String, Object> tmpMap = new HashMap<>();
            tmpMap.put("key", activityId);
            tmpMap.put("name", activityName);

            if (activityNameLong != null && !activityNameLong.isEmpty() && activityName.compareToIgnoreCase(activityNameLong) != 0) {
                tmpMap.put("nameLong", activityNameLong);
            }

            mediaMap.put("activity", tmpMap);
        }

        if (placeId != null && placeName != null) {
            Map<String, Object> placeMap = new HashMap<>();
            placeMap.put("key", placeId);
            placeMap.put("name", placeName);

            if (placeNameLong != null && !placeNameLong.isEmpty() && placeName.compareToIgnoreCase(placeNameLong) != 0) {
                placeMap.put("nameLong", placeNameLong);
            }

            mediaMap.put("place", placeMap);
        }

        if (it_is_shareable) {
            mediaMap.put("share", true);
        }

        if (vote > 0) {
            mediaMap.put("vote", vote);
        }

        boolean inserted = DatabaseUtils.createDocumentWithId(mediaId, mediaMap);

        // Video processing is queued only after the document was created, so a failed insert
        // leaves no queued work.
        if (inserted) {
            if (mediaType == MediaInfo.MediaType.VIDEO) {
                MediaVideoUtils.saveVideoToBeProcess(mediaId, fileLocal);
            }
        }

        return inserted;
    }

    public static boolean duplicateMediaPhoto(String originalMediaId, String newClassId, Map<String, Object> adultInfo)
    {
        // Copies an existing media into another class as a new document. The class is checked
        // before the source is read, and a missing class document gives a null class name.
        if (newClassId == null || newClassId.isEmpty()) {
            return false;
        }

        Map<String, Object> classDoc = DatabaseUtils.readDocument(newClassId);
        String className = null;
        if (classDoc != null) {
            className = FormatUtils.printClassName((String)classDoc.get("name"));
        }

        Map<String, Object> classMap = new HashMap<>();
        classMap.put("key", newClassId);
        classMap.put("name", className);

        Map<String, Object> mediaDoc = DatabaseUtils.readDocument(originalMediaId);
        if (mediaDoc == null) {
            return false;
        }

        // Identity, revision and timestamp fields are dropped so they are not carried into the new
        // document.
        mediaDoc.remove("id");
        mediaDoc.remove("id");

        mediaDoc.remove("rev");
        mediaDoc.remove("_rev");

        mediaDoc.remove("cDate");
        mediaDoc.remove("mDate");

        // The copy belongs only to the new class, with no kids, no share flag and a fresh CREATE
        // edit history. Other fields, such as fileLocal, device, activity, place and vote, carry
        // over unchanged.
        mediaDoc.remove("classes");
        mediaDoc.put("classes", Arrays.asList(classMap));

        mediaDoc.remove("kids");

        mediaDoc.remove("share");

        mediaDoc.remove("edits");
        mediaDoc.put("edits", getNewEdits(null, adultInfo, EditOperation.CREATE));

        // originalMedia is kept when the source is itself a copy, so every copy points to the
        // first media. Example: A copied to B gives B originalMedia A, and B copied to C gives C
        // originalMedia A as well.
        if (mediaDoc.get("originalMedia") == null) {
            mediaDoc.put("originalMedia", originalMediaId);
        }

        mediaDoc.put("docActive", true);

        // The new key is made from the source's "date", which must be present. The copy has no
        // date field of its own.
        String mediaId = DatabaseUtils.getNewKey("media", FormatUtils.getDateTimeFromString_dbFormat(mediaDoc.get("date").toString()));

        // The log entry is written before the create call, so it is recorded even if the create
        // fails.
        UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.EXECUTE, UsersLogsUtils.Category.MEDIAS, "Duplicate media " + originalMediaId + " in the class " + newClassId);

        return DatabaseUtils.createDocumentWithId(mediaId, mediaDoc);
    }

    public static boolean updateMediaKids(Map<String, Object> adultInfo, String mediaId, List<KidInfo> kidInfoList)
    {
        // Media version of updateKids, with setDateEdit false. Listed kids are reused or created,
        // and missing ones are flagged hidden and kept without a dateEdit stamp. kidInfoList must
        // be non-null, since the log line reads its size.
        LogUtils.e("UPDATE_MEDIA_KID_LIST", "" + mediaId + " - " + kidInfoList.size());
        Map<String, Object> mediaDoc = DatabaseUtils.readDocument(mediaId);
        if (mediaDoc == null) {
            return false;
        }

        List<Map<String, Object>> oldKidsList = new ArrayList<>();
        if (mediaDoc.containsKey("kids")) {
            oldKidsList = (List<Map<String, Object>>) mediaDoc.get("kids");
        }

        List<Map<String, Object>> newKidsList = getNewKids(oldKidsList, kidInfoList, null, false);

        if (oldKidsList != null && !oldKidsList.isEmpty()) {
            for (Map<String, Object> oldKidMap : oldKidsList) {
                boolean found = false;

                for (Map<String, Object> newKidMap : newKidsList) {
                    if (((String)oldKidMap.get("key")).compareTo((String)newKidMap.get("key")) != 0) {
                        continue;
                    }

                    found = true;
                    break;
                }

                if (!found) {
                    oldKidMap.put("hidden", true);
                    newKidsList.add(oldKidMap);
                }
            }
        }

        mediaDoc.put("kids", newKidsList);
        mediaDoc.put("docActive", true);
        mediaDoc.put("edits", getNewEdits(mediaDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        LogUtils.e("MEDIA_DOC", "" + mediaId + " - Update Kids");
        return DatabaseUtils.updateDocument(mediaId, mediaDoc);
    }


    public static boolean updateMediaActivity(Map<String, Object> adultInfo, String mediaId, String activityId)
    {
        // Sets or clears the media's activity. A null activityId, a missing activity document or a
        // null printed name all remove "activity".
        Map<String, Object> mediaDoc = DatabaseUtils.readDocument(mediaId);
        if (mediaDoc == null) {
            return false;
        }

        String activityName = null, activityNameLong = null;
        Map<String, Object> activityDoc = null;
        if (activityId != null) {
            activityDoc = DatabaseUtils.readDocument(activityId);
        }

        if (activityDoc != null) {
            activityName = FormatUtils.printActivityName((String)activityDoc.get("name"));
            activityNameLong = FormatUtils.printActivityName((String)activityDoc.get("nameLong"));
        }

        // Media keeps the activity as a nested map of key, name and optional nameLong.
        // insertPostActivity instead puts the activity id and names at the top level of the post.
        if (activityId != null && activityName != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("key", activityId);
            map.put("name", activityName);

            if (activityNameLong != null && !activityNameLong.isEmpty() && activityName.compareToIgnoreCase(activityNameLong) != 0) {
                map.put("nameLong", activityNameLong);
            }

            mediaDoc.put("activity", map);
        }
        else {
            mediaDoc.remove("activity");
        }

        mediaDoc.put("docActive", true);
        mediaDoc.put("edits", getNewEdits(mediaDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(mediaId, mediaDoc);
    }

    public static boolean updateMediaPlace(Map<String, Object> adultInfo, String mediaId, String placeId)
    {
        // Same rules as updateMediaActivity, applied to "place": an unknown or null place removes
        // the field.
        Map<String, Object> mediaDoc = DatabaseUtils.readDocument(mediaId);
        if (mediaDoc == null) {
            return false;
        }

        String placeName = null, placeNameLong = null;
        Map<String, Object> placeDoc = null;
        if (placeId != null) {
            placeDoc = DatabaseUtils.readDocument(placeId);
        }

        if (placeDoc != null) {
            placeName = FormatUtils.printPlaceName((String)placeDoc.get("name"));
            placeNameLong = FormatUtils.printPlaceName((String)placeDoc.get("nameLong"));
        }

        if (placeId != null && placeName != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("key", placeId);
            map.put("name", placeName);

            if (placeNameLong != null && !placeNameLong.isEmpty() && placeName.compareToIgnoreCase(placeNameLong) != 0) {
                map.put("nameLong", placeNameLong);
            }

            mediaDoc.put("place", map);
        }
        else {
            mediaDoc.remove("place");
        }

        mediaDoc.put("docActive", true);
        mediaDoc.put("edits", getNewEdits(mediaDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(mediaId, mediaDoc);
    }

    public static boolean updateMediaVote(Map<String, Object> adultInfo, String mediaId, int vote)
    {
        // A vote of zero or below removes the field, matching insertMedia, which stores vote only
        // when positive.
        Map<String, Object> mediaDoc = DatabaseUtils.readDocument(mediaId);
        if (mediaDoc == null) {
            return false;
        }

        if (vote > 0) {
            mediaDoc.put("vote", vote);
        }
        else {
            mediaDoc.remove("vote");
        }

        mediaDoc.put("docActive", true);
        mediaDoc.put("edits", getNewEdits(mediaDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(mediaId, mediaDoc);
    }

    public static boolean updateMediaShared(Map<String, Object> adultInfo, String mediaId, boolean it_is_shareable)
    {
        // The share flag is either true or absent, never stored as false.
        Map<String, Object> mediaDoc = DatabaseUtils.readDocument(mediaId);
        if (mediaDoc == null) {
            return false;
        }

        if (it_is_shareable) {
            mediaDoc.put("share", true);
        }
        else {
            mediaDoc.remove("share");
        }

        mediaDoc.put("docActive", true);
        mediaDoc.put("edits", getNewEdits(mediaDoc.get("edits"), adultInfo, EditOperation.MODIFY));

        return DatabaseUtils.updateDocument(mediaId, mediaDoc);
    }

    //*******************************************************************************************************
    // INSERIMENTO POST

    public static String insertPostGeneric(String classId, Map<String, Object> adultInfo, List<KidInfo> kidsList, String text, Date startDateDay, String startTimeFormatted, boolean onTop)
    {
        // Returns the new document's id from createDocument, or null when there are no kids. The
        // customer is taken from the first kid, so all kids are expected to share one customer.
        if (kidsList == null || kidsList.isEmpty()) {
            return null;
        }

        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_SUBTYPE, GoogleAnalyticsUtils.Action.INSERT);

        int year = FormatUtils.getYear(startDateDay);
        int month = FormatUtils.getMonth(startDateDay);
        int day = FormatUtils.getDay(startDateDay);

        // The post's time combines the day of startDateDay with the hour and minute parsed from
        // startTimeFormatted.
        Date dateStart = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(startTimeFormatted), FormatUtils.getMinuteOfHour(startTimeFormatted));

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("class", classId);
        postMap.put("customer", kidsList.get(0).getKidCustomer());

        postMap.put("date", FormatUtils.getStringDate_dbFormat(dateStart));
        postMap.put("docActive", true);
        postMap.put("edits", getNewEdits(null, adultInfo, EditOperation.CREATE));
        // Kid entries get no defaults, and they carry dateAdd and dateEdit with the same
        // timestamp.
        postMap.put("kids", getNewKids(null, kidsList, null));
        // The location comes from the stored login preference, not from DatabaseUtils as in
        // insertMedia.
        postMap.put("location", PreferenceUtils.getStringValue(R.string.preference_login_current_location));

        // When onTop is true, the post is created on top. This is the same flag that
        // setOnTop and removeOnTop toggle later.
        if (onTop) {
            postMap.put("onTop", true);
        }

        postMap.put("subtype", "generic");
        // A null text is stored as an empty string, while updatePost removes the key for empty
        // text.
        postMap.put("text", text == null ? "" : text);
        postMap.put("type", "diary");

        return DatabaseUtils.createDocument(postMap);
    }

    public static String insertPostNotice(String classId, Map<String, Object> adultInfo, List<KidInfo> kidsList, String text, Date startDateDay, String startTimeFormatted, boolean onTop)
    {
        // Same document shape as insertPostGeneric, with "notice" as the subtype.
        if (kidsList == null || kidsList.isEmpty()) {
            return null;
        }

        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_SUBTYPE, GoogleAnalyticsUtils.Action.INSERT);

        int year = FormatUtils.getYear(startDateDay);
        int month = FormatUtils.getMonth(startDateDay);
        int day = FormatUtils.getDay(startDateDay);

        Date dateStart = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(startTimeFormatted), FormatUtils.getMinuteOfHour(startTimeFormatted));

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("class", classId);
        postMap.put("customer", kidsList.get(0).getKidCustomer());

        postMap.put("date", FormatUtils.getStringDate_dbFormat(dateStart));
        postMap.put("docActive", true);
        postMap.put("edits", getNewEdits(null, adultInfo, EditOperation.CREATE));
        postMap.put("kids", getNewKids(null, kidsList, null));
        postMap.put("location", PreferenceUtils.getStringValue(R.string.preference_login_current_location));

        if (onTop) {
            postMap.put("onTop", true);
        }

        postMap.put("subtype", "notice");
        postMap.put("text", text == null ? "" : text);
        postMap.put("type", "diary");

        return DatabaseUtils.createDocument(postMap);
    }

    public static String insertPostActivity(String classId, Map<String, Object> adultInfo, List<KidInfo> kidsList, String activityId, String text, Date startDateDay, String startTimeFormatted, String stopTimeFormatted, String placeId)
    {
        // The analytics event is sent before the activity checks, so an insert refused for a
        // missing activity is still counted.
        if (kidsList == null || kidsList.isEmpty()) {
            return null;
        }

        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_SUBTYPE, GoogleAnalyticsUtils.Action.INSERT);

        int year = FormatUtils.getYear(startDateDay);
        int month = FormatUtils.getMonth(startDateDay);
        int day = FormatUtils.getDay(startDateDay);

        Date dateStart = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(startTimeFormatted), FormatUtils.getMinuteOfHour(startTimeFormatted));
        // An activity post always stores a stop time on the same day as its start.
        Date dateStop = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(stopTimeFormatted), FormatUtils.getMinuteOfHour(stopTimeFormatted));

        String activityName = null, activityNameLong = null;

        // An activity is required: a null id, an unreadable document or an empty printed name all
        // make the method return null.
        if (activityId == null) {
            return null;
        }

        Map<String, Object> activityMap = null;
        activityMap = DatabaseUtils.readDocument(activityId);
        if (activityMap == null) {
            return null;
        }

        activityName = FormatUtils.printActivityName((String)activityMap.get("name"));
        activityNameLong = FormatUtils.printActivityName((String)activityMap.get("nameLong"));

        if (activityName == null || activityName.isEmpty()) {
            return null;
        }

        String placeName = null, placeNameLong = null;
        Map<String, Object> placeMap = null;
        if (placeId != null) {
            placeMap = DatabaseUtils.readDocument(placeId);
        }

        if (placeMap != null) {
            placeName = FormatUtils.printPlaceName((String)placeMap.get("name"));
            placeNameLong = FormatUtils.printPlaceName((String)placeMap.get("nameLong"));
        }

        Map<String, Object> postMap = new HashMap<>();
        // The activity id and names sit at the top level of the post, not in a nested map. The
        // place uses the nested key, name and nameLong shape.
        postMap.put("activity", activityId);
        postMap.put("name", activityName);

        if (activityNameLong != null && !activityNameLong.isEmpty() && activityName.compareToIgnoreCase(activityNameLong) != 0) {
            postMap.put("nameLong", activityNameLong);
        }

        if (placeId != null && placeName != null) {
            Map<String, Object> placeOutsideMap = new HashMap<>();
            placeOutsideMap.put("key", placeId);
            placeOutsideMap.put("name", placeName);

            if (placeNameLong != null && !placeNameLong.isEmpty() && placeName.compareToIgnoreCase(placeNameLong) != 0) {
                placeOutsideMap.put("nameLong", placeNameLong);
            }

            postMap.put("place", placeOutsideMap);
        }

        postMap.put("class", classId);
        postMap.put("customer", kidsList.get(0).getKidCustomer());

        postMap.put("date", FormatUtils.getStringDate_dbFormat(dateStart));
        postMap.put("dateStop", FormatUtils.getStringDate_dbFormat(dateStop));
        postMap.put("docActive", true);
        postMap.put("edits", getNewEdits(null, adultInfo, EditOperation.CREATE));
        postMap.put("kids", getNewKids(null, kidsList, null));
        postMap.put("location", PreferenceUtils.getStringValue(R.string.preference_login_current_location));
        postMap.put("subtype", "activity");
        postMap.put("text", text == null ? "" : text);
        postMap.put("type", "diary");

        return DatabaseUtils.createDocument(postMap);
    }

    public static ArrayList<String> insertPostFoodMultiple(String classId, Map<String, Object> adultInfo, List<KidInfo> kidsList, PrefsInfo prefsInfo, PostSubtype postSubtype, ArrayList<FoodInfo> foodInfoList, Date startDateDay, String startTimeFormatted, String stopTimeFormatted)
    {
        // Creates one food post per FoodInfo, each with its own name, course, text and disabled
        // kids. The loop goes on after a failure, and the method then returns null, so posts
        // created in the same call stay stored while their ids are not returned. An empty
        // foodInfoList returns an empty list.
        ArrayList<String> postIdList = new ArrayList<>();
        boolean error = false;

        for (FoodInfo foodInfo : foodInfoList) {
            String postId = insertPostFood(classId, adultInfo, kidsList, foodInfo.getPostKidDisabledList(), prefsInfo, postSubtype, foodInfo.getName(), FoodCourseUtils.getFoodCourse_dbFormat(foodInfo.getFoodCourse()), foodInfo.getPostText(), startDateDay, startTimeFormatted, stopTimeFormatted);
            if (postId == null) {
                error = true;
            }
            else {
                postIdList.add(postId);
            }
        }

        return !error ? postIdList : null;
    }

    public static String insertPostFood(String classId, Map<String, Object> adultInfo, List<KidInfo> kidsList, ArrayList<String> kidDisabledIdList, PrefsInfo prefsInfo, PostSubtype postSubtype, String name, String foodCourse, String text, Date startDateDay, String startTimeFormatted, String stopTimeFormatted)
    {
        // Returns null when kidsList is empty, either as given or after the disabled ids are
        // removed. The analytics event is sent before that second check.
        if (kidsList == null || kidsList.isEmpty()) {
            return null;
        }

        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_SUBTYPE, GoogleAnalyticsUtils.Action.INSERT);

        LogUtils.e("INSERT_FOOD_1", "" + name + " - " + KidUtils.getIdList(kidsList));
        LogUtils.e("INSERT_FOOD_2", "" + name + " - " + kidDisabledIdList);

        // Kids listed in kidDisabledIdList are filtered out here, and the first remaining kid also
        // supplies the customer.
        kidsList = KidUtils.getKidInfoCleanedList(kidsList, kidDisabledIdList);
        LogUtils.e("INSERT_FOOD_3", "" + name + " - " + KidUtils.getIdList(kidsList));

        if (kidsList == null || kidsList.isEmpty()) {
            return null;
        }

        int year = FormatUtils.getYear(startDateDay);
        int month = FormatUtils.getMonth(startDateDay);
        int day = FormatUtils.getDay(startDateDay);

        Date dateStart = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(startTimeFormatted), FormatUtils.getMinuteOfHour(startTimeFormatted));
        Date dateStop = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(stopTimeFormatted), FormatUtils.getMinuteOfHour(stopTimeFormatted));

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("name", name);
        // "course" is written only for a non-empty value.
        if (foodCourse != null && !foodCourse.isEmpty()) {
            postMap.put("course", foodCourse);
        }
        postMap.put("class", classId);
        postMap.put("customer", kidsList.get(0).getKidCustomer());

        postMap.put("date", FormatUtils.getStringDate_dbFormat(dateStart));
        postMap.put("dateStop", FormatUtils.getStringDate_dbFormat(dateStop));
        postMap.put("docActive", true);
        postMap.put("edits", getNewEdits(null, adultInfo, EditOperation.CREATE));
        // New kid entries start with the food quantity defaults from the preferences, which
        // updateKidQuantity can later replace per kid.
        postMap.put("kids", getNewKids(null, kidsList, prefsInfo.getDiaryFoodQuantityDefaultMap()));
        postMap.put("location", PreferenceUtils.getStringValue(R.string.preference_login_current_location));
        postMap.put("subtype", PostUtils.getPostSubtype_dbFormat(postSubtype));
        postMap.put("text", text == null ? "" : text);
        postMap.put("type", "diary");

        return DatabaseUtils.createDocument(postMap);
    }

    public static String insertPostPee(String classId, Map<String, Object> adultInfo, List<KidInfo> kidsList, PrefsInfo prefsInfo, Date startDateDay, String startTimeFormatted)
    {
        // A pee post stores only a start time and no text. Kid entries start with the pee quantity
        // defaults from the preferences.
        if (kidsList == null || kidsList.isEmpty()) {
            return null;
        }

        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_SUBTYPE, GoogleAnalyticsUtils.Action.INSERT);

        int year = FormatUtils.getYear(startDateDay);
        int month = FormatUtils.getMonth(startDateDay);
        int day = FormatUtils.getDay(startDateDay);

        Date dateStart = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(startTimeFormatted), FormatUtils.getMinuteOfHour(startTimeFormatted));

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("class", classId);
        postMap.put("customer", kidsList.get(0).getKidCustomer());

        postMap.put("date", FormatUtils.getStringDate_dbFormat(dateStart));
        postMap.put("docActive", true);
        postMap.put("edits", getNewEdits(null, adultInfo, EditOperation.CREATE));
        postMap.put("kids", getNewKids(null, kidsList, prefsInfo.getDiaryPeeQuantityDefaultMap()));
        postMap.put("location", PreferenceUtils.getStringValue(R.string.preference_login_current_location));
        postMap.put("subtype", "pee");
        postMap.put("type", "diary");

        return DatabaseUtils.createDocument(postMap);
    }

    public static String insertPostPoo(String classId, Map<String, Object> adultInfo, List<KidInfo> kidsList, PrefsInfo prefsInfo, Date startDateDay, String startTimeFormatted)
    {
        // Same shape as insertPostPee, with "poo" as the subtype and the poo quantity defaults.
        if (kidsList == null || kidsList.isEmpty()) {
            return null;
        }

        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_SUBTYPE, GoogleAnalyticsUtils.Action.INSERT);

        int year = FormatUtils.getYear(startDateDay);
        int month = FormatUtils.getMonth(startDateDay);
        int day = FormatUtils.getDay(startDateDay);

        Date dateStart = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(startTimeFormatted), FormatUtils.getMinuteOfHour(startTimeFormatted));

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("class", classId);
        postMap.put("customer", kidsList.get(0).getKidCustomer());

        postMap.put("date", FormatUtils.getStringDate_dbFormat(dateStart));
        postMap.put("docActive", true);
        postMap.put("edits", getNewEdits(null, adultInfo, EditOperation.CREATE));
        postMap.put("kids", getNewKids(null, kidsList, prefsInfo.getDiaryPooQuantityDefaultMap()));
        postMap.put("location", PreferenceUtils.getStringValue(R.string.preference_login_current_location));
        postMap.put("subtype", "poo");
        postMap.put("type", "diary");

        return DatabaseUtils.createDocument(postMap);
    }

    public static String insertPostNap(String classId, Map<String, Object> adultInfo, List<KidInfo> kidsList, Date startDateDay, String startTimeFormatted, String stopTimeFormatted)
    {
        // A nap post copies its start and optional stop time into every kid entry through the
        // defaults map. This gives each kid a "date" that the per-kid methods can match by
        // kidPostDateStart and that updateKidDate and updateKidDateStop can change one kid at a
        // time.
        if (kidsList == null || kidsList.isEmpty()) {
            return null;
        }

        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_SUBTYPE, GoogleAnalyticsUtils.Action.INSERT);

        Map<String, Object> initialDateMap = new HashMap<>();

        Date dateStart = null;
        Date dateStop = null;

        int year = FormatUtils.getYear(startDateDay);
        int month = FormatUtils.getMonth(startDateDay);
        int day = FormatUtils.getDay(startDateDay);

        dateStart = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(startTimeFormatted), FormatUtils.getMinuteOfHour(startTimeFormatted));
        initialDateMap.put("date", FormatUtils.getStringDate_dbFormat(dateStart));

        // The stop time is optional. Without it neither the post nor the kid entries get
        // "dateStop".
        if (stopTimeFormatted != null && !stopTimeFormatted.isEmpty()) {
            dateStop = FormatUtils.getDateTime(year, month, day, FormatUtils.getHourOfDay(stopTimeFormatted), FormatUtils.getMinuteOfHour(stopTimeFormatted));
            initialDateMap.put("dateStop", FormatUtils.getStringDate_dbFormat(dateStop));
        }

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("class", classId);
        postMap.put("customer", kidsList.get(0).getKidCustomer());

        postMap.put("date", FormatUtils.getStringDate_dbFormat(dateStart));

        if (dateStop != null) {
            postMap.put("dateStop", FormatUtils.getStringDate_dbFormat(dateStop));
        }

        postMap.put("docActive", true);
        postMap.put("edits", getNewEdits(null, adultInfo, EditOperation.CREATE));
        // initialDateMap is used as the defaults, so each new kid entry starts with the same date
        // strings as the post.
        postMap.put("kids", getNewKids(null, kidsList, initialDateMap));
        postMap.put("location", PreferenceUtils.getStringValue(R.string.preference_login_current_location));
        postMap.put("subtype", "nap");
        postMap.put("type", "diary");

        return DatabaseUtils.createDocument(postMap);
    }
}
