package com.obsatix.kindertap.components;

import android.content.Context;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One anamnesis (health) record, held as a map: the stored "anamnesis" document, a record read
 * from the API, or a new record built from a form model. The document holds:
 * "type" = "anamnesis", "date" (DB format), "name" (form name), "personType" ("kid" or "adult"),
 * "kid" {key, name} or "adult" {key, name} (the person the record is about), "fields" [...]
 * (see AnamnesisFieldInfo), "warning" (true when an answer matches a field's check),
 * "location" and "author" {key, name, type ("employee" or "parent")}.
 * The map passed in is kept, not copied, so changes are written into the caller's map. Ordering
 * is by the raw "date" string, newest first, like ObsInfo.
 */
public class AnamnesisInfo implements Comparable<AnamnesisInfo> {

    /**
     * Who the record is about.
     */
    public enum PersonType {KID, ADULT}

    private static final String AUTHOR_TYPE_EMPLOYEE = "employee";
    private static final String AUTHOR_TYPE_PARENT = "parent";

    private HashMap<String, Object> mapAllData;

    /**
     * A stored or received record. A null map gives an empty record.
     */
    public AnamnesisInfo(HashMap<String, Object> mapAllData) {
        this.mapAllData = mapAllData != null ? mapAllData : new HashMap<String, Object>();
    }

    /**
     * New record written by the operator, from one of the location's forms (its internalId in
     * the prefs), for a kid or an employee of the current location.
     */
    public AnamnesisInfo(String modelInternalId, Date date, String kidId, String adultId) {
        this(newRecordFromModel(MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.getAnamnesisForm(modelInternalId) : null, date));
        if (kidId != null) {
            setPerson("kid", kidId, new KidInfo(kidId).printKidName());
        } else if (adultId != null) {
            setPerson("adult", adultId, new AdultInfo(adultId).printName());
        }
        setLocation(DatabaseUtils.getCurrentLocationId());
        setCurrentEmployeeAsAuthor();
    }

    /**
     * New record written by a parent for a kid, from a model received from the API (its
     * "location" is kept, so the server knows where to store it).
     */
    public AnamnesisInfo(HashMap<String, Object> modelMap, Date date, String kidId) {
        this(newRecordFromModel(modelMap, date));
        setPerson("kid", kidId, ParentAppUtils.getKidName(ParentAppUtils.getKid(kidId)));
        setAuthor(ParentAppUtils.getCurrentAdultId(), ParentAppUtils.getCurrentAdultName(), AUTHOR_TYPE_PARENT);
    }

    /**
     * New record written by the app itself (green pass check) for an employee or, when there is
     * none, for a kid.
     */
    public AnamnesisInfo(HashMap<String, Object> modelMap, Date date, String kidId, String kidName, String employeeId, String employeeName) {
        this(newRecordFromModel(modelMap, date));
        if (employeeId != null) {
            setPerson("adult", employeeId, employeeName);
        } else {
            setPerson("kid", kidId, kidName);
        }
        setCurrentEmployeeAsAuthor();
    }

    public HashMap<String, Object> getMapAllData() {
        return mapAllData;
    }

    @Override
    public int compareTo(AnamnesisInfo other) {
        String strThis = mapAllData.get("date") instanceof String ? (String) mapAllData.get("date") : null;
        String strOther = other != null && other.getMapAllData().get("date") instanceof String ? (String) other.getMapAllData().get("date") : null;

        // A missing date sorts first, then the newest date
        if (strThis == null && strOther == null)
            return 0;
        else if (strThis == null)
            return -1;
        else if (strOther == null)
            return 1;
        else
            return strThis.compareTo(strOther) * -1;
    }

    /***************************************************************************************************
     * Record
     **************************************************************************************************/
    public String getId() {
        return mapAllData.get("id") instanceof String ? (String) mapAllData.get("id") : null;
    }

    public String getFormName() {
        return mapAllData.get("name") instanceof String ? (String) mapAllData.get("name") : "";
    }

    public void setLocation(String locationId) {
        mapAllData.put("location", locationId);
    }

    /**
     * KID or ADULT from the person the record is about, else from the model's "personType";
     * null when neither is known.
     */
    public PersonType getPersonType() {
        if (getPersonMap("kid") != null) {
            return PersonType.KID;
        }
        if (getPersonMap("adult") != null) {
            return PersonType.ADULT;
        }
        Object personType = mapAllData.get("personType");
        if ("kid".equals(personType)) {
            return PersonType.KID;
        } else if ("adult".equals(personType)) {
            return PersonType.ADULT;
        }
        return null;
    }

    public String getKidKey() {
        return getPersonValue("kid", "key");
    }

    public String getKidName() {
        return getPersonValue("kid", "name");
    }

    public String getAdultKey() {
        return getPersonValue("adult", "key");
    }

    public String getAdultName() {
        return getPersonValue("adult", "name");
    }

    /***************************************************************************************************
     * Date
     **************************************************************************************************/
    public Date getDate() {
        return mapAllData.get("date") instanceof String ? FormatUtils.getDateTimeFromString_dbFormat((String) mapAllData.get("date")) : null;
    }

    /**
     * Moves the record to another day, keeping its time.
     */
    public void setDay(Date day) {
        if (day == null) {
            return;
        }
        Date current = getDate();
        int hourOfDay = current != null ? FormatUtils.getHourOfDay(current) : 0;
        int minute = current != null ? FormatUtils.getMinuteOfHour(current) : 0;
        setDate(FormatUtils.getDateTime(FormatUtils.getYear(day), FormatUtils.getMonth(day), FormatUtils.getDay(day), hourOfDay, minute));
    }

    /**
     * Changes the time, keeping the day (today when the record has no date).
     */
    public void setTime(int hourOfDay, int minute) {
        Date current = getDate() != null ? getDate() : FormatUtils.getCurrentDate();
        setDate(FormatUtils.getDateTime(FormatUtils.getYear(current), FormatUtils.getMonth(current), FormatUtils.getDay(current), hourOfDay, minute));
    }

    public String printTime() {
        return FormatUtils.printTime(getDate());
    }

    /***************************************************************************************************
     * Author
     **************************************************************************************************/
    public boolean isAuthorParent() {
        return AUTHOR_TYPE_PARENT.equals(getPersonValue("author", "type"));
    }

    /**
     * The name of who wrote the record, or "".
     */
    public String printAuthor() {
        String name = getPersonValue("author", "name");
        return name != null ? name : "";
    }

    /**
     * Author and creation date (the record date when it was never stored), e.g.
     * "Mario Rossi - 15/01/2024 10:30".
     */
    public String printAuthorAndDate() {
        Date date = mapAllData.get("cDate") instanceof String ? FormatUtils.getDateTimeFromString_dbFormat((String) mapAllData.get("cDate")) : null;
        if (date == null) {
            date = getDate();
        }
        String author = printAuthor();
        String dateStr = FormatUtils.printDateTime(date);
        if (author.isEmpty()) {
            return dateStr;
        }
        return dateStr.isEmpty() ? author : author + " - " + dateStr;
    }

    /***************************************************************************************************
     * Fields
     **************************************************************************************************/

    /**
     * The stored list itself, so answers written into its maps are part of the record. A
     * missing list is created empty.
     */
    public List<HashMap<String, Object>> getFields() {
        Object fieldsObj = mapAllData.get("fields");
        boolean usable = fieldsObj instanceof ArrayList;
        if (usable) {
            for (Object field : (List<Object>) fieldsObj) {
                if (!(field instanceof HashMap)) {
                    usable = false;
                    break;
                }
            }
        }
        if (!usable) {
            // Rebuilt once as ArrayList<HashMap> (e.g. a model built with other Map/List types)
            ArrayList<HashMap<String, Object>> fields = new ArrayList<>();
            if (fieldsObj instanceof List) {
                for (Object field : (List<Object>) fieldsObj) {
                    if (field instanceof Map) {
                        fields.add(FormatUtils.convertMapToHashMap((Map<String, Object>) field));
                    }
                }
            }
            mapAllData.put("fields", fields);
            return fields;
        }
        return (List<HashMap<String, Object>>) fieldsObj;
    }

    public boolean isWarning() {
        return mapAllData.get("warning") instanceof Boolean && (Boolean) mapAllData.get("warning");
    }

    /**
     * Sets "warning" when any answer matches its field's check.
     */
    public void updateWarning() {
        boolean warning = false;
        for (HashMap<String, Object> field : getFields()) {
            if (new AnamnesisFieldInfo(field).isWarning()) {
                warning = true;
                break;
            }
        }
        mapAllData.put("warning", warning);
    }

    /**
     * Shows an alert for the first required field without an answer and returns false; true when
     * every required field is answered.
     */
    public boolean checkRequiredAndShowMessage(Context context) {
        for (HashMap<String, Object> field : getFields()) {
            AnamnesisFieldInfo fieldInfo = new AnamnesisFieldInfo(field);
            if (!fieldInfo.checkRequired()) {
                String name = fieldInfo.getName();
                if (name != null && !name.isEmpty()) {
                    AppUtils.showAlertDialog(context, App.getContext().getString(R.string.obs_edit_empty_required_value_name_message_text).replace("{{name}}", name));
                } else {
                    AppUtils.showAlertDialog(context, App.getContext().getString(R.string.obs_edit_empty_required_value_generic_message_text));
                }
                return false;
            }
        }
        return true;
    }

    /***************************************************************************************************
     * Database (operator)
     **************************************************************************************************/

    /**
     * Creates the document (its id is then kept in "id") or replaces the stored one.
     */
    public void save() {
        updateWarning();
        String id = getId();
        if (id == null) {
            String newId = DatabaseUtils.createDocument(mapAllData);
            if (newId != null) {
                mapAllData.put("id", newId);
                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.ANAMNESIS, GoogleAnalyticsUtils.Action.INSERT);
            }
        } else {
            if (DatabaseUtils.updateDocument(id, mapAllData)) {
                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.ANAMNESIS, GoogleAnalyticsUtils.Action.UPDATE);
            }
        }
    }

    public void delete() {
        String id = getId();
        if (id != null && DatabaseUtils.deleteDocument(id)) {
            GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.ANAMNESIS, GoogleAnalyticsUtils.Action.DELETE);
        }
    }

    /***************************************************************************************************
     * Private helpers
     **************************************************************************************************/

    /**
     * A deep copy of the model (so the form in the prefs is never changed) made into a new record:
     * the model's own id goes to "modelKey" and its internalId is dropped.
     */
    private static HashMap<String, Object> newRecordFromModel(Map<String, Object> modelMap, Date date) {
        HashMap<String, Object> record = modelMap != null ? FormatUtils.convertMapToHashMap(modelMap) : new HashMap<String, Object>();
        record.remove("internalId");
        Object modelId = record.remove("id");
        if (modelId != null && !record.containsKey("modelKey")) {
            record.put("modelKey", modelId);
        }
        record.put("type", "anamnesis");
        record.put("date", FormatUtils.getStringDate_dbFormat(date != null ? date : FormatUtils.getCurrentDateTime()));
        record.put("warning", false);
        return record;
    }

    private void setDate(Date date) {
        if (date != null) {
            mapAllData.put("date", FormatUtils.getStringDate_dbFormat(date));
        }
    }

    private void setPerson(String personKey, String key, String name) {
        HashMap<String, Object> person = new HashMap<>();
        person.put("key", key);
        person.put("name", name);
        mapAllData.put(personKey, person);
    }

    private void setAuthor(String key, String name, String type) {
        HashMap<String, Object> author = new HashMap<>();
        author.put("key", key);
        author.put("name", name);
        author.put("type", type);
        mapAllData.put("author", author);
    }

    private void setCurrentEmployeeAsAuthor() {
        String userId = App.getCurrentUserId();
        String userName = (userId != null && !userId.isEmpty()) ? new AdultInfo(userId).printName() : "";
        setAuthor(userId, userName, AUTHOR_TYPE_EMPLOYEE);
    }

    private Map<String, Object> getPersonMap(String personKey) {
        Object person = mapAllData.get(personKey);
        return person instanceof Map ? (Map<String, Object>) person : null;
    }

    private String getPersonValue(String personKey, String valueKey) {
        Map<String, Object> person = getPersonMap(personKey);
        if (person == null || !(person.get(valueKey) instanceof String)) {
            return null;
        }
        return (String) person.get(valueKey);
    }
}
