/*
 * Wraps one diary post held as a map of database fields and turns those fields into typed values,
 * display strings and a sort order. A post built from a summary map keeps that map as its main
 * data and reads the full document through DatabaseUtils the first time getMapAllData is called. A
 * post built from an id reads the document once and uses it as both maps. Name, class, date, stop
 * date and hidden come from the main data, while text, kids, course, place, medias and onTop go
 * through getMapAllData, so those calls can trigger a database read. Kid and media lookups skip
 * entries flagged hidden and match entries by their "key" field.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FoodCourseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.PostUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class PostInfo implements Comparable<PostInfo> {
    /**
     * Taken from the "id" entry of the main data, in both constructors; it stays null when the
     * main data is null.
     */
    private String id;
    /**
     * Either the map given to the constructor or the document read by id; when it is null, id,
     * date and subtype are left null.
     */
    private Map<String, Object> mapMainData;
    /**
     * Cache of the full document; null until getMapAllData fills it, unless the id constructor
     * already set it to the main data.
     */
    private Map<String, Object> mapAllData;
    /**
     * Parsed once at construction and used by compareTo, getTitle and the subtype-specific
     * methods.
     */
    private PostUtils.PostSubtype subtype;
    private Date date;

    /**
     * Does no database read here; because mapAllData starts as null, the first accessor that needs
     * full data reads the document by the "id" found in this map.
     */
    public PostInfo(Map<String, Object> map) {
        mapMainData = map;
        mapAllData = null;
        if (mapMainData != null) {
            id = (String) mapMainData.get("id");

            // DATE
            date = FormatUtils.getDateTimeFromString_dbFormat((String) mapMainData.get("date"));

            // SUBTYPE
            subtype = PostUtils.parsePostSubtype((String) mapMainData.get("subtype"));
        }
    }

    /**
     * Reads the document and shares the same map as main and full data, so later getMapAllData
     * calls do not read it again.
     */
    public PostInfo(String id) {
        mapMainData = DatabaseUtils.readDocument(id);
        mapAllData = mapMainData;
        if (mapMainData != null) {
            // The id comes from the document's own "id" field rather than from the argument, so a
            // document without that field gives a post whose getId returns null.
            this.id = (String) mapMainData.get("id");

            // DATE
            date = FormatUtils.getDateTimeFromString_dbFormat((String) mapMainData.get("date"));

            // SUBTYPE
            subtype = PostUtils.parsePostSubtype((String) mapMainData.get("subtype"));
        }
    }

    public String getId() {
        return id;
    }

    public Date getDateTime() {
        return date;
    }

    public String getTimeStart() {
        return FormatUtils.getStringTime_dbFormat(getDateTime());
    }

    /**
     * Formats start and stop as two printed times joined by " - ".
     */
    public String printSchedule() {
        return FormatUtils.printTime(getDateTime()) + " - " + FormatUtils.printTime(getDateTimeStop());
    }

    /**
     * Unlike the start date, the stop date is not cached and is parsed from the "dateStop" string
     * on every call.
     */
    public Date getDateTimeStop() {
        return FormatUtils.getDateTimeFromString_dbFormat((String) getMapMainData().get("dateStop"));
    }

    public String getTimeStop() {
        return FormatUtils.getStringTime_dbFormat(getDateTimeStop());
    }

    public PostUtils.PostSubtype getSubtype() {
        return subtype;
    }

    public Map<String, Object> getMapMainData() {
        return mapMainData;
    }

    /**
     * Reads the document by getId on first use; if the read returns null the field stays null, so
     * the next call tries the read again.
     */
    public Map<String, Object> getMapAllData() {
        if (mapAllData == null) {
            // Read all data
            mapAllData = DatabaseUtils.readDocument(getId());
        }

        return mapAllData;
    }

    /**
     * Orders posts by subtype ordinal, then onTop for GENERIC posts, course for LUNCH and DINNER,
     * case-insensitive name for named subtypes, and finally by date.
     */
    @Override
    public int compareTo(PostInfo postInfo) {
        // A null argument sorts before this post.
        if (postInfo == null) {
            return 1;   // this is > than null
        }

        // SUBTYPE
        if (subtype == null && postInfo.subtype == null) {
            // Two posts with no subtype compare equal, without looking at onTop, name or date.
            return 0;
        }
        // A post without a subtype sorts before any post with one.
        if (subtype == null) {
            return -1;
        }
        if (postInfo.subtype == null) {
            return 1;
        }
        // subtype not equals
        if (subtype.ordinal() < postInfo.subtype.ordinal()) {
            // Different subtypes sort in the order the PostSubtype constants are declared, so a
            // lower ordinal comes first whatever the dates are.
            return -1;
        }
        if (subtype.ordinal() > postInfo.subtype.ordinal()) {
            return 1;
        }

        // ON TOP
        if (subtype == PostUtils.PostSubtype.GENERIC) {
            // For GENERIC posts, one with onTop true comes before one whose onTop is false or
            // missing; when both or neither are on top, the comparison moves on to the date.
            if (getMapMainData().containsKey("onTop") && ((Boolean) getMapMainData().get("onTop"))
                    && (!postInfo.getMapMainData().containsKey("onTop") || !((Boolean) postInfo.getMapMainData().get("onTop")))) {
                return -1;
            }
            if (postInfo.getMapMainData().containsKey("onTop") && ((Boolean) postInfo.getMapMainData().get("onTop"))
                    && (!getMapMainData().containsKey("onTop") || !((Boolean) getMapMainData().get("onTop")))) {
                return 1;
            }
        }

        // COURSE
        if (subtype == PostUtils.PostSubtype.LUNCH || subtype == PostUtils.PostSubtype.DINNER) {
            // Reads the full data of both posts, which can mean two database reads during a sort;
            // the course with the lower ordinal comes first.
            FoodCourseUtils.FoodCourse fCourse = FoodCourseUtils.parseFoodCourse((String) getMapAllData().get("course"));
            FoodCourseUtils.FoodCourse fc2Course = FoodCourseUtils.parseFoodCourse((String) postInfo.getMapAllData().get("course"));
            if (fCourse.ordinal() < fc2Course.ordinal()) {
                return -1;
            }
            if (fCourse.ordinal() > fc2Course.ordinal()) {
                return 1;
            }
        }

        // NAME
        if (subtype == PostUtils.PostSubtype.ACTIVITY
                || subtype == PostUtils.PostSubtype.SNACK_MORNING
                || subtype == PostUtils.PostSubtype.LUNCH
                || subtype == PostUtils.PostSubtype.SNACK_AFTERNOON
                || subtype == PostUtils.PostSubtype.DINNER) {
            // Names are read from main data; a missing name sorts first, and two present names
            // compare ignoring case, so "apple" comes before "Banana".
            String name = (String) getMapMainData().get("name");
            String name2 = (String) postInfo.getMapMainData().get("name");
            if (name == null && name2 != null) {
                return -1;
            }
            if (name != null && name2 == null) {
                return 1;
            }
            // Names that differ only in case fall through to the date comparison.
            if (name != null && name2 != null && name.compareToIgnoreCase(name2) != 0) {
                return name.compareToIgnoreCase(name2);
            }
        }

        // The date is the last tie-breaker, with a missing date sorting first.
        if (date == null && postInfo.date == null) {
            return 0;
        }

        if (date == null) {
            return -1;
        }

        if (postInfo.date == null) {
            return 1;
        }

        return date.compareTo(postInfo.date);
    }

    /**
     * Picks the title by subtype; GENERIC and NOTICE titles depend on isOnTop, and their "at time"
     * forms replace the {{time}} placeholder with the printed start time.
     */
    public String getTitle() {
        if (subtype == PostUtils.PostSubtype.GENERIC) {
            // Generic
            if (this.isOnTop()) {
                // On top of the diary
                return App.getContext().getString(R.string.diary_subtype_title_generic_on_top);
            }
            else {
                // At time
                return App.getContext().getString(R.string.diary_subtype_title_generic_at_time)
                        .replace("{{time}}", FormatUtils.printTime(getDateTime()));
            }
        }
        else if (subtype == PostUtils.PostSubtype.NOTICE) {
            // Notice
            if (this.isOnTop()) {
                // On top of the diary
                return App.getContext().getString(R.string.diary_subtype_title_notice);
            }
            else {
                // At time
                return App.getContext().getString(R.string.diary_subtype_title_notice_at_time)
                        .replace("{{time}}", FormatUtils.printTime(getDateTime()));
            }
        }
        else if (subtype == PostUtils.PostSubtype.ACTIVITY) {
            // Activity
            return FormatUtils.printActivityName(getName());
        }
        else if (subtype == PostUtils.PostSubtype.SNACK_MORNING || subtype == PostUtils.PostSubtype.SNACK_AFTERNOON) {
            // Snack morning/afternoon
            return FormatUtils.printFoodName(getName());
        }
        else if (subtype == PostUtils.PostSubtype.LUNCH || subtype == PostUtils.PostSubtype.DINNER) {
            // Lunch/dinner
            String course = getFoodCourse();
            // Without a course the title is just the food name; otherwise the printed course is
            // added in parentheses, as in "name (course)".
            if (course == null || course.isEmpty()) {
                return FormatUtils.printFoodName(getName());
            }
            else {
                return FormatUtils.printFoodName(getName()) + " (" + FoodCourseUtils.printFoodCourse(course) + ")";
            }
        }
        else if (subtype == PostUtils.PostSubtype.PEE) {
            // Pee
            return App.getContext().getString(R.string.diary_subtype_title_pee);
        }
        else if (subtype == PostUtils.PostSubtype.POO) {
            // Poo
            return App.getContext().getString(R.string.diary_subtype_title_poo);
        }
        else if (subtype == PostUtils.PostSubtype.NAP) {
            // Nap
            return App.getContext().getString(R.string.diary_subtype_title_nap_at_time);
        }

        // Reached for a null subtype or one not handled above.
        return "NO TITLE";
    }

    public int getDrawableId() {
        return PostUtils.getPostSubtypeDrawableId(subtype);
    }

    /**
     * Keeps kids that are not hidden and have a key, drops later entries that repeat a key, and
     * passes their names in list order to the condensed formatter. For entries with keys a, a, b
     * where b is hidden, only the first a's name is passed.
     */
    public String getKidsNamesCondensed() {
        String ret = "";
        Map<String, Object> allData = getMapAllData();
        // With no "kids" entry the result is the empty string.
        if (allData.containsKey("kids")) {
            List<Map<String, Object>> listKids = (List<Map<String, Object>>) allData.get("kids");
            List listKeys = new ArrayList<>();
            List<String> listNames = new ArrayList<>();
            for (Map<String, Object> kid : listKids) {
                if (kid.containsKey("hidden") && ((Boolean) kid.get("hidden"))) {
                    continue;
                }

                String key = (String) kid.get("key");
                if (key == null) {
                    continue;
                }

                if (listKeys.contains(key)) {
                    continue;
                }
                listKeys.add(key);
                listNames.add((String) kid.get("name"));
            }
            ret = KidUtils.getKidsNamesCondensed_fromStringList(listNames, true);
        }

        return ret;
    }

    /**
     * Applies the same filtering and de-duplication as getKidsNamesCondensed, but formats the
     * names with the full-names helper.
     */
    public String getKidsNames() {
        String ret = "";
        Map<String, Object> allData = getMapAllData();
        if (allData.containsKey("kids")) {
            List<Map<String, Object>> listKids = (List<Map<String, Object>>) allData.get("kids");
            List listKeys = new ArrayList<>();
            List<String> listNames = new ArrayList<>();
            for (Map<String, Object> kid : listKids) {
                if (kid.containsKey("hidden") && ((Boolean) kid.get("hidden"))) {
                    continue;
                }

                String key = (String) kid.get("key");
                if (key == null) {
                    continue;
                }

                if (listKeys.contains(key)) {
                    continue;
                }
                listKeys.add(key);
                listNames.add((String) kid.get("name"));
            }
            ret = KidUtils.getKidsNames_fromStringList(listNames, true);
        }

        return ret;
    }

    /**
     * Collects the keys of kids that are not hidden, skipping null or empty keys; unlike the name
     * methods, repeated keys are not removed.
     */
    public ArrayList<String> getKidList() {
        Map<String, Object> allData = getMapAllData();
        ArrayList<String> ret = new ArrayList<>();
        // A missing document gives an empty list rather than null.
        if (allData == null) {
            return ret;
        }
        else if (allData.containsKey("kids")) {
            List<Map<String, Object>> kids = (List<Map<String, Object>>) allData.get("kids");
            if (kids != null) {
                for (Map<String, Object> kid : kids) {
                    // Key
                    String key = (String) kid.get("key");

                    // Check key
                    if (key != null && !key.isEmpty()) {
                        // Check if hidden
                        if (!kid.containsKey("hidden") || !((Boolean) kid.get("hidden"))) {
                            ret.add(key);
                        }
                    }
                }
            }
            // Keys are sorted in natural String order, so the order of the stored list does not
            // matter.
            Collections.sort(ret);
        }

        return ret;
    }

    /**
     * Returns the stored kid maps themselves, not copies, minus those flagged hidden, so changes
     * to them show up in this post's cached data.
     */
    public List<Map<String, Object>> getKids() {
        Map<String, Object> allData = getMapAllData();
        List<Map<String, Object>> ret = new ArrayList<>();
        if (allData.containsKey("kids")) {
            List<Map<String, Object>> kids = (List<Map<String, Object>>) allData.get("kids");
            for (Map<String, Object> kid : kids) {
                if (!kid.containsKey("hidden") || !(Boolean) kid.get("hidden")) {
                    ret.add(kid);
                }
            }
        }

        return ret;
    }

    /**
     * Returns the "text" of the first visible kid whose key equals idKey, or null if no kid
     * matches.
     */
    public String getKidText(String idKey) {
        Map<String, Object> kid;
        List<Map<String, Object>> kids = getKids();
        if (kids != null) {
            for (Map<String, Object> map : kids) {
                kid = map;
                String key = (String) kid.get("key");
                if (key != null && key.compareTo(idKey) == 0) {
                    return (String) kid.get("text");
                }
            }
        }

        return null;
    }

    /**
     * The quantity text is returned only when the matching kid's "qty" is a map; any other value
     * gives null.
     */
    public String getKidQtyText(String idKey) {
        Map<String, Object> kid;
        List<Map<String, Object>> kids = getKids();
        if (kids != null) {
            for (Map<String, Object> map : kids) {
                kid = map;
                String key = (String) kid.get("key");
                if (key != null && key.compareTo(idKey) == 0) {
                    if (kid.get("qty") instanceof Map) {
                        Map<String, Object> diaryFoodQty = (Map<String, Object>) kid.get("qty");
                        if (diaryFoodQty != null) {
                            return (String) diaryFoodQty.get("text");
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * A kid with no "date" of its own takes the post's date string from main data.
     */
    public String getKidDate(String idKey) {
        Map<String, Object> kid;
        List<Map<String, Object>> kids = getKids();
        if (kids != null) {
            for (Map<String, Object> map : kids) {
                kid = map;
                String key = (String) kid.get("key");
                if (key != null && key.compareTo(idKey) == 0) {
                    if (kid.containsKey("date")) {
                        return (String) kid.get("date");
                    }
                    else {
                        return (String) getMapMainData().get("date");
                    }
                }
            }
        }

        return null;
    }

    /**
     * There is no fallback to the post's stop date; a kid without "dateStop" gives null.
     */
    public String getKidDateStop(String idKey) {
        Map<String, Object> kid;
        List<Map<String, Object>> kids = getKids();
        if (kids != null) {
            for (Map<String, Object> map : kids) {
                kid = map;
                String key = (String) kid.get("key");
                if (key != null && key.compareTo(idKey) == 0) {
                    return (String) kid.get("dateStop");
                }
            }
        }

        return null;
    }

    /**
     * Goes through getKidList, so hidden kids and kids with empty keys are never reported as
     * contained.
     */
    public boolean containsKid(String kidKey) {
        ArrayList<String> kidList = getKidList();
        return kidList.contains(kidKey);
    }

    public String getText() {
        Map<String, Object> allData = getMapAllData();
        return (String) allData.get("text");
    }

    public String getName() {
        return (String) getMapMainData().get("name");
    }

    public String getClassId() {
        return (String) getMapMainData().get("class");
    }

    public String getActivity() {
        Map<String, Object> allData = getMapAllData();
        return (String) allData.get("activity");
    }

    public String getFood() {
        Map<String, Object> allData = getMapAllData();
        return (String) allData.get("food");
    }

    public String getFoodCourse() {
        Map<String, Object> allData = getMapAllData();
        return (String) allData.get("course");
    }

    public String getPlaceKey() {
        Map<String, Object> allData = getMapAllData();
        if (allData != null && allData.containsKey("place")) {
            if (allData.get("place") instanceof Map) {
                Map<String, Object> place = (Map<String, Object>) allData.get("place");
                return (String) place.get("key");
            }
        }

        return null;
    }

    public String getPlaceName() {
        Map<String, Object> allData = getMapAllData();
        if (allData != null && allData.containsKey("place")) {
            if (allData.get("place") instanceof Map) {
                Map<String, Object> place = (Map<String, Object>) allData.get("place");
                return (String) place.get("name");
            }
        }

        return null;
    }

    /**
     * Reads full data and may trigger a database read; a missing "onTop" counts as false.
     */
    public boolean isOnTop() {
        Map<String, Object> allData = getMapAllData();
        if (allData.containsKey("onTop")) {
            return (boolean) allData.get("onTop");
        }
        else {
            return false;
        }
    }

    /**
     * Reads only the main data, so it never triggers a database read.
     */
    public boolean isHidden() {
        Map<String, Object> maindData = getMapMainData();
        if (maindData.containsKey("hidden")) {
            return (boolean) maindData.get("hidden");
        }
        else {
            return false;
        }
    }

    /**
     * Describes the latest edit as the operation, then a time phrase, then the editor's name. The
     * name is added only when it is non-empty and the current user is null or has a different key.
     * Returns the empty string when there are no edits.
     */
    public String getEditDescription(Map<String, Object> curUser) {
        String edit = "";

        Map<String, Object> mainData = getMapMainData();
        if (mainData != null && mainData.containsKey("edits") && mainData.get("edits") instanceof List) {
            Date now = FormatUtils.getCurrentDateTime();
            Date postDate = getDateTime();

            // Get latest edit operation
            Date editDate = null;
            Map<String, Object> postEditAdult = null;
            PostUtils.EditOperation editOperation = null;
            List<Map<String, Object>> listEdits;
            try {
                listEdits = (List<Map<String, Object>>) mainData.get("edits");
            }
            catch (ClassCastException ex) {
                return edit;
            }
            if (listEdits != null) {
                for (Map<String, Object> edit2 : listEdits) {
                    Date postEditDate = FormatUtils.getDateTimeFromString_dbFormat((String) edit2.get("date"));

                    // Edits whose date is missing or does not parse are skipped; because of "<=
                    // 0", a later entry in the list with the same date as the current latest one
                    // replaces it.
                    if (postEditDate != null && (editDate == null || editDate.compareTo(postEditDate) <= 0)) {
                        // Latest edit operation
                        editDate = postEditDate;
                        postEditAdult = (Map<String, Object>) edit2.get("adult");
                        editOperation = PostUtils.parseEditOperation((String) edit2.get("op"));
                    }
                }
            }

            // No edit had a usable date, so there is nothing to describe.
            if (editDate == null) {
                return edit;
            }

            // Operation descriptor
            String stringOp = "";
            // An operation outside these four cases leaves stringOp empty.
            switch (editOperation) {
                case CREATE:
                    stringOp = App.getContext().getString(R.string.post_edit_operation_inserted);
                    break;

                case MODIFY:
                    stringOp = App.getContext().getString(R.string.post_edit_operation_edited);
                    break;

                case DELETE:
                    stringOp = App.getContext().getString(R.string.post_edit_operation_deleted);
                    break;

                case RESTORE:
                    stringOp = App.getContext().getString(R.string.post_edit_operation_restored);
                    break;
            }

            // At time/date
            if (FormatUtils.getDate(editDate).compareTo(FormatUtils.getDate(now)) == 0) {
                // Today
                if (postDate != null && FormatUtils.getDate(postDate).compareTo(FormatUtils.getDate(editDate)) != 0) {
                    // Edit operation took place on a different day than the post day
                    edit = stringOp + " " + App.getContext().getString(R.string.translate_today_at_time)
                            .trim().toLowerCase().replace("{{time}}", FormatUtils.printTime(editDate));
                }
                else {
                    // Edit operation date is the same of the post date, or the post has no date
                    edit = stringOp + " " + App.getContext().getString(R.string.translate_at_time)
                            .trim().toLowerCase().replace("{{time}}", FormatUtils.printTime(editDate));
                }
            }
            else {
                // A specific day
                edit = stringOp + " " + App.getContext().getString(R.string.translate_at_date)
                        .trim().toLowerCase().replace("{{date}}", FormatUtils.printDate(editDate))
                        + " " + App.getContext().getString(R.string.translate_at_time).trim().toLowerCase()
                        .replace("{{time}}", FormatUtils.printTime(editDate));
            }

            // Edit user
            if (postEditAdult != null) {
                // Check if the current user is the edit user
                if (curUser == null || !curUser.get("key").equals(postEditAdult.get("key"))) {
                    // Generate edit user descriptor
                    String postEditUserName = (String) postEditAdult.get("name");
                    if (postEditUserName != null && !postEditUserName.isEmpty()) {
                        edit += " " + App.getContext().getString(R.string.post_edit_operation_by)
                                .trim().toLowerCase().replace("{{name}}", postEditUserName);
                    }
                }
            }
        }

        return edit;
    }

    /**
     * Only ACTIVITY posts have a photo; their "activity" field is used as a document id, and that
     * second document's "photo" is returned. Other subtypes give null.
     */
    public String getPhotoUrl() {
        String ret = null;

        Map<String, Object> allData = getMapAllData();
        if (getSubtype() == PostUtils.PostSubtype.ACTIVITY) {
            Map<String, Object> activity = DatabaseUtils.readDocument((String) allData.get("activity"));
            if (activity != null) {
                ret = (String) activity.get("photo");
            }
        }

        return ret;
    }

    /**
     * The four food subtypes share one preference map, and PEE and POO each have their own. A NAP
     * builds a new map from its start and stop dates when they are present. Other subtypes give
     * null, and prefs must be non-null for the food, pee and poo branches.
     */
    public Map<String, Object> getDiaryQuantityDefaultMap(PrefsInfo prefs) {
        if (getSubtype() == PostUtils.PostSubtype.SNACK_MORNING || getSubtype() == PostUtils.PostSubtype.LUNCH
                || getSubtype() == PostUtils.PostSubtype.SNACK_AFTERNOON || getSubtype() == PostUtils.PostSubtype.DINNER) {
            // Food
            return prefs.getDiaryFoodQuantityDefaultMap();
        }
        else if (getSubtype() == PostUtils.PostSubtype.PEE) {
            // Pee
            return prefs.getDiaryPeeQuantityDefaultMap();
        }
        else if (getSubtype() == PostUtils.PostSubtype.POO) {
            // Poo
            return prefs.getDiaryPooQuantityDefaultMap();
        }
        else if (getSubtype() == PostUtils.PostSubtype.NAP) {
            // Nap
            Map<String, Object> ret = new HashMap<>();
            Date dateStart = getDateTime();
            if (dateStart != null) {
                // Dates are formatted with the date-only database formatter.
                ret.put("date", FormatUtils.getStringDate_dbFormat(dateStart));
            }
            Date dateStop = getDateTimeStop();
            if (dateStop != null) {
                ret.put("dateStop", FormatUtils.getStringDate_dbFormat(dateStop));
            }
            return ret;
        }

        return null;
    }

    public ArrayList<String> getMedias() {
        Map<String, Object> allData = getMapAllData();
        // The list must be an ArrayList instance; a missing field or another type gives null, not
        // an empty list.
        if (allData != null && allData.containsKey("medias") && allData.get("medias") instanceof ArrayList) {
            ArrayList<Map<String, Object>> medias = new ArrayList<>();
            try {
                medias = (ArrayList<Map<String, Object>>) allData.get("medias");
                // Only the first element is checked; if it is not a map, the error is logged and
                // the list is treated as empty.
                if (medias.size() > 0 && !(medias.get(0) instanceof Map)) {
                    LogUtils.e("RESET", "medias");
                    medias = new ArrayList<>();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            ArrayList<String> list = new ArrayList<>();
            // Each reference that is not hidden and not yet listed costs a database read. A media
            // whose own document is missing or flagged hidden is left out, and each key appears
            // once.
            for (Map<String, Object> mediaPost : medias) {
                if (mediaPost.containsKey("hidden") && ((Boolean) mediaPost.get("hidden"))) {
                    continue;
                }
                if (list.contains((String) mediaPost.get("key"))) {
                    continue;
                }

                Map<String, Object> media = DatabaseUtils.readDocument((String) mediaPost.get("key"));
                if (media != null) {
                    if (media.containsKey("hidden") && ((Boolean) media.get("hidden"))) {
                        continue;
                    }
                    list.add((String) mediaPost.get("key"));
                }
            }

            return list;
        }

        return null;
    }

    /**
     * Finds visible kid entries with the given key and filters them by postDate against the kid's
     * own "date", or the post's date when the kid has none. A null postDate matches any date.
     */
    public ArrayList<String> getKidMedias(String kidKey, String postDate) {
        Map<String, Object> item;
        List<Map<String, Object>> kids = getKids();
        if (kids != null) {
            for (Map<String, Object> map : kids) {
                item = map;
                if (kidKey != null && kidKey.compareTo((String) item.get("key")) == 0) {
                    if (postDate == null || postDate.equals(item.containsKey("date") ? item.get("date") : getMapMainData().get("date"))) {
                        // A matching kid without a medias ArrayList does not end the search; a
                        // later entry with the same key can still supply the list.
                        if (item.containsKey("medias") && item.get("medias") instanceof ArrayList) {
                            ArrayList<Map<String, Object>> medias = new ArrayList<>();
                            try {
                                medias = (ArrayList<Map<String, Object>>) item.get("medias");
                                if (medias.size() > 0 && !(medias.get(0) instanceof Map)) {
                                    LogUtils.e("RESET", "medias");
                                    medias = new ArrayList<>();
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            ArrayList<String> list = new ArrayList<>();
                            // Applies the same hidden, duplicate and missing-document filtering as
                            // getMedias.
                            for (Map<String, Object> mediaPost : medias) {
                                if (mediaPost.containsKey("hidden") && ((Boolean) mediaPost.get("hidden"))) {
                                    continue;
                                }
                                if (list.contains((String) mediaPost.get("key"))) {
                                    continue;
                                }

                                Map<String, Object> media = DatabaseUtils.readDocument((String) mediaPost.get("key"));
                                if (media != null) {
                                    if (media.containsKey("hidden") && ((Boolean) media.get("hidden"))) {
                                        continue;
                                    }
                                    list.add((String) mediaPost.get("key"));
                                }
                            }

                            return list;
                        }
                    }
                }
            }
        }

        // Null means no matching kid entry had a medias list.
        return null;
    }
}
