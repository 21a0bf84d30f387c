/*
 * Wraps one observation document as a map and reads its fields through typed getters that return
 * null, false, -1 or an empty list when a field is absent or has the wrong type. Nested entries
 * such as obsModel, class, adult, kid, activity and place are handed out as shallow copies, so
 * callers can't replace their top-level keys. The adult, activity and place setters read the
 * referenced document and store a small key-and-name summary in the backing map. Item values are
 * wrapped once in an ObsItemValuesInfo and cached, and the value and result lists are passed on to
 * ObsUtils for previews.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.ObsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ObsInfo implements Comparable<ObsInfo> {
    /**
     * The backing document. It is null when the constructor's read returned nothing, and each
     * getter checks for that before touching it.
     */
    private HashMap<String, Object> mapAllData;
    private String id;
    /**
     * Filled on the first call to getItemValuesInfo and never reset, so later changes to
     * "itemValues" in the map are not seen by the cache.
     */
    private ObsItemValuesInfo obsItemValuesInfo = null;

    /**
     * Copies the document into a new HashMap, so the setters change this copy and not the map the
     * read returned. The copy is shallow, so nested maps are still shared.
     */
    public ObsInfo(String dbKey) {
        Map<String, Object> document = DatabaseUtils.readDocument(dbKey);
        mapAllData = document == null ? null : new HashMap<>(document);
        if(mapAllData != null) {
            id = (String) mapAllData.get("id");
        }
    }

    /**
     * Keeps the caller's map by reference, so every setter here also changes that caller's map.
     */
    public ObsInfo(HashMap<String, Object> mapAllData) {
        this.mapAllData = mapAllData;
        if(mapAllData != null) {
            id = (String) mapAllData.get("id");
        }
    }

    public HashMap<String, Object> getMapAllData() { return mapAllData; }

    /**
     * Puts entries with no date string before dated ones, then orders dated entries by descending
     * string order. For example, "b" against "a" gives 1 * -1 = -1, so "b" sorts first.
     */
    @Override
    public int compareTo(ObsInfo other)
    {
        String strThis = null;
        String strOther = null;

        if(mapAllData != null && mapAllData.containsKey("date")) {
            strThis = (String) mapAllData.get("date");
        }

        if(other.getMapAllData() != null && other.getMapAllData().containsKey("date")) {
            strOther = (String) other.getMapAllData().get("date");
        }

        // When both sides lack a date they compare equal, which keeps their relative order in a
        // stable sort.
        if (strThis == null && strOther == null)
            return 0;
        else if(strThis == null)
            return -1;
        else if (strOther == null)
            return 1;
        else
            return strThis.compareTo(strOther) * -1; //invertir (orden descendente)
    }


    public String getId(){
        return id;
    }






    /**
     * Returns null when there is no "date" key. Otherwise the stored string is parsed by
     * FormatUtils.
     */
    public Date getDate() {
        if(mapAllData != null && mapAllData.containsKey("date")) {
            return FormatUtils.getDateTimeFromString_dbFormat((String)mapAllData.get("date"));
        }else{
            return null;
        }
    }

    public String printDateOrTimeFriendly() {
        return FormatUtils.printDateOrTimeFriendly(getDate());
    }
    public String printDatePlusTimeFriendly() {
        return FormatUtils.printDatePlusTimeFriendly(getDate());
    }



    /**
     * Only a stored Boolean counts, so a string "true" or a missing key both give false.
     */
    public boolean isDraft() {
        if(mapAllData == null || !mapAllData.containsKey("draft") || !(mapAllData.get("draft") instanceof Boolean)) {
            return false;
        }else{
            return (boolean)mapAllData.get("draft");
        }
    }
    /**
     * False is stored by removing the key, so the map only ever holds "draft" as true. Calls do
     * nothing when there is no backing map.
     */
    public void setDraft(boolean draft) {
        if(mapAllData == null) return;

        if(draft) {
            mapAllData.put("draft", draft);
        }else{
            mapAllData.remove("draft");
        }
    }







    /**
     * Any "obsModel" value that isn't a Map gives null, and the key, name and version getters then
     * return null or -1.
     */
    public HashMap<String, Object> getObsModelMap() {
        if(mapAllData == null || !mapAllData.containsKey("obsModel") || !(mapAllData.get("obsModel") instanceof Map)) {
            return null;
        }else{
            return new HashMap<String, Object>((Map<String, Object>) mapAllData.get("obsModel"));
        }
    }

    public String getObsModelKey() {
        Map map = getObsModelMap();
        if(map != null) {
            return (String) map.get("key");
        }else {
            return null;
        }
    }

    public String getObsModelName() {
        Map map = getObsModelMap();
        if(map != null) {
            return (String) map.get("name");
        }else {
            return null;
        }
    }

    /**
     * Parses whatever object is stored through its toString, so an integer 2 becomes "2" and then
     * 2.0. If the key is missing or null the result is -1, and text that isn't a number makes
     * Double.valueOf throw NumberFormatException.
     */
    public double getObsModelVersion() {
        Map map = getObsModelMap();
        if(map != null && map.containsKey("version") && map.get("version") != null) {
            return Double.valueOf(map.get("version").toString());
        }else {
            return -1;
        }
    }

    /**
     * Always builds an ObsModelInfo, passing the key even when it is null because no model entry
     * exists.
     */
    public ObsModelInfo getObsModelInfo() {
        String keyModel = getObsModelKey();
        return new ObsModelInfo(keyModel);
    }







    /**
     * Follows the same shallow-copy rule as getObsModelMap, for the "class" entry.
     */
    public HashMap<String, Object> getClassMap() {
        if(mapAllData == null || !mapAllData.containsKey("class") || !(mapAllData.get("class") instanceof Map)) {
            return null;
        }else{
            return new HashMap<String, Object>((Map<String, Object>) mapAllData.get("class"));
        }
    }

    public String getClassKey() {
        Map map = getClassMap();
        if(map != null) {
            return (String) map.get("key");
        }else {
            return null;
        }
    }

    public String getClassName() {
        Map map = getClassMap();
        if(map != null) {
            return (String) map.get("name");
        }else {
            return null;
        }
    }







    /**
     * Follows the same shallow-copy rule as getObsModelMap, for the "adult" entry.
     */
    public HashMap<String, Object> getAdultMap() {
        if(mapAllData == null || !mapAllData.containsKey("adult") || !(mapAllData.get("adult") instanceof Map)) {
            return null;
        }else{
            return new HashMap<String, Object>((Map<String, Object>) mapAllData.get("adult"));
        }
    }

    public String getAdultKey() {
        Map map = getAdultMap();
        if(map != null) {
            return (String)map.get("key");
        }else {
            return null;
        }
    }

    public String getAdultName() {
        Map map = getAdultMap();
        if(map != null) {
            return (String)map.get("name");
        }else {
            return null;
        }
    }

    /**
     * Reads the person document by key and joins "name" and "lastName" with a space before
     * formatting. When the key is null or no document is found, the "adult" entry is removed.
     * Otherwise it is replaced by a new map holding only key and name.
     */
    public void setAdultId(String keyAdult) {
        Map mapPerson = DatabaseUtils.readDocument(keyAdult);
        String name = mapPerson==null ? null : FormatUtils.printPersonalName((String)mapPerson.get("name") + " " + (String)mapPerson.get("lastName"));

        if(keyAdult == null || name == null) {
            mapAllData.remove("adult");
        } else {
            Map mapActual = new HashMap<>();
            mapActual.put("key", keyAdult);
            mapActual.put("name", name);

            mapAllData.put("adult", mapActual);
        }
    }










    /**
     * Follows the same shallow-copy rule as getObsModelMap, for the "kid" entry. The kid entry has
     * no setter here.
     */
    public HashMap<String, Object> getKidMap() {
        if(mapAllData == null || !mapAllData.containsKey("kid") || !(mapAllData.get("kid") instanceof Map)) {
            return null;
        }else{
            return new HashMap<String, Object>((Map<String, Object>) mapAllData.get("kid"));
        }
    }

    public String getKidKey() {
        Map map = getKidMap();
        if(map != null && map.containsKey("key")) {
            return (String)map.get("key");
        }else {
            return null;
        }
    }

    public String getKidName() {
        Map map = getKidMap();
        if(map != null && map.containsKey("name")) {
            return (String)map.get("name");
        }else {
            return null;
        }
    }




    /**
     * Follows the same shallow-copy rule as getObsModelMap, for the "activity" entry.
     */
    public HashMap<String, Object> getActivityMap() {
        if(mapAllData == null || !mapAllData.containsKey("activity") || !(mapAllData.get("activity") instanceof Map)) {
            return null;
        }else{
            return new HashMap<String, Object>((Map<String, Object>) mapAllData.get("activity"));
        }
    }

    public String getActivityKey() {
        Map map = getActivityMap();
        if(map != null) {
            return (String) map.get("key");
        }else {
            return null;
        }
    }

    public String getActivityName() {
        Map map = getActivityMap();
        if(map != null) {
            return (String) map.get("name");
        }else {
            return null;
        }
    }

    /**
     * Skips the database read when the key is null. Both names pass through
     * FormatUtils.printActivityName before they are compared.
     */
    public void setActivityId(String keyActivity) {
        Map mapActivity = keyActivity==null ? null : DatabaseUtils.readDocument(keyActivity);
        String name = mapActivity==null ? null : FormatUtils.printActivityName((String)mapActivity.get("name"));
        String nameLong = mapActivity==null ? null : FormatUtils.printActivityName((String)mapActivity.get("nameLong"));

        if(keyActivity == null || name == null) {
            mapAllData.remove("activity");
        } else {
            Map mapActual = new HashMap<>();
            mapActual.put("key", keyActivity);
            mapActual.put("name", name);
            // The long name is stored only when it is non-empty and differs from the short name
            // ignoring case. For example, name "Art" with nameLong "ART" stores no "nameLong".
            if(nameLong != null && !nameLong.isEmpty() && name.compareToIgnoreCase(nameLong) != 0) {
                mapActual.put("nameLong", nameLong);
            }

            // Replaces the whole activity entry, so any extra keys from an earlier entry are
            // dropped.
            mapAllData.put("activity", mapActual);
        }
    }










    /**
     * Follows the same shallow-copy rule as getObsModelMap, for the "place" entry.
     */
    public HashMap<String, Object> getPlaceMap() {
        if(mapAllData == null || !mapAllData.containsKey("place") || !(mapAllData.get("place") instanceof Map)) {
            return null;
        }else{
            return new HashMap<String, Object>((Map<String, Object>) mapAllData.get("place"));
        }
    }

    public String getPlaceKey() {
        Map map = getPlaceMap();
        if(map != null) {
            return (String)map.get("key");
        }else {
            return null;
        }
    }

    public String getPlaceName() {
        Map map = getPlaceMap();
        if(map != null) {
            return (String)map.get("name");
        }else {
            return null;
        }
    }

    /**
     * Mirrors setActivityId, using FormatUtils.printPlaceName and the "place" key, with the same
     * rule for nameLong.
     */
    public void setPlaceId(String keyPlace) {
        Map mapPlace = keyPlace==null ? null : DatabaseUtils.readDocument(keyPlace);
        String name = mapPlace==null ? null : FormatUtils.printPlaceName((String)mapPlace.get("name"));
        String nameLong = mapPlace==null ? null : FormatUtils.printPlaceName((String)mapPlace.get("nameLong"));

        if(keyPlace == null || name == null) {
            mapAllData.remove("place");
        } else {
            Map mapActual = new HashMap<>();
            mapActual.put("key",keyPlace);
            mapActual.put("name", name);
            if(nameLong != null && !nameLong.isEmpty() && name.compareToIgnoreCase(nameLong) != 0) {
                mapActual.put("nameLong", nameLong);
            }

            mapAllData.put("place", mapActual);
        }
    }





    public String getNotes() {
        if(mapAllData == null || !mapAllData.containsKey("notes"))
            return null;
        else
            return (String)mapAllData.get("notes");
    }

    /**
     * Stores null as a present key with a null value rather than removing the key. getNotes
     * returns null in both cases.
     */
    public void setNotes(String notes) {
        if(mapAllData == null) return;

        mapAllData.put("notes", notes);
    }







    /**
     * Gives the toString of whatever object sits under "values", not a JSON encoding.
     */
    public String getValuesString() {
        if(mapAllData != null && mapAllData.containsKey("values") && mapAllData.get("values") != null)
            return mapAllData.get("values").toString();
        return null;
    }

    /**
     * Returns the stored list itself, so edits to it change the document. When the entry is
     * missing, it returns a new empty list that isn't attached to the map.
     */
    public ArrayList<HashMap<String, Object>> getValuesJson() {
        if(mapAllData == null || !mapAllData.containsKey("values") || mapAllData.get("values") == null ||
                !(mapAllData.get("values") instanceof ArrayList))
            return new ArrayList<>();
        else
            return (ArrayList<HashMap<String, Object>>) mapAllData.get("values");
    }


    /**
     * Unlike getValuesJson, this returns null rather than an empty list when "itemValues" is
     * missing or isn't an ArrayList.
     */
    public ArrayList<Map<String, Object>> getItemValuesJson() {
        if(mapAllData == null || !mapAllData.containsKey("itemValues") || mapAllData.get("itemValues") == null ||
                !(mapAllData.get("itemValues") instanceof ArrayList))
            return null;
        else
            return (ArrayList<Map<String, Object>>) mapAllData.get("itemValues");
    }

    /**
     * Builds the wrapper on first use from per-entry HashMap copies, so changes made through the
     * wrapper don't reach mapAllData. A missing list gives a wrapper around null, whose getSize is
     * 0.
     */
    public ObsItemValuesInfo getItemValuesInfo() {
        if(obsItemValuesInfo == null) {
            if(mapAllData == null || !mapAllData.containsKey("itemValues") || mapAllData.get("itemValues") == null ||
                    !(mapAllData.get("itemValues") instanceof ArrayList)) {
                obsItemValuesInfo = new ObsItemValuesInfo((ArrayList<HashMap<String, Object>>) null);
            } else {
                ArrayList<HashMap<String, Object>> arrItemValues = new ArrayList<>();
                for (Map map : (ArrayList<Map<String, Object>>) mapAllData.get("itemValues")) {
                    arrItemValues.add(new HashMap<String, Object>(map));
                }
                obsItemValuesInfo = new ObsItemValuesInfo(arrItemValues);
            }
        }
        return obsItemValuesInfo;
    }

    /**
     * Passes the values list, false and the cached item-values wrapper to ObsUtils, which builds
     * the preview elements.
     */
    public ArrayList<ObsElementInfo> getObsPreviewValueInfoList() {
        return ObsUtils.getObsPreviewValueInfoList(getValuesJson(), false, getItemValuesInfo());
    }


    /**
     * ObsUtils compiles the values list into a map keyed by Double.
     */
    public HashMap<Double, HashMap<String, Object>> getValueCollection() {
        return ObsUtils.getObsCompiledValueCollection(getValuesJson());
    }








    /**
     * Returns the stored results list itself, or a new detached empty list when the entry is
     * absent or isn't an ArrayList.
     */
    public ArrayList<HashMap<String, Object>> getItemResults() {
        if(mapAllData == null || !mapAllData.containsKey("itemResults") || mapAllData.get("itemResults") == null ||
                !(mapAllData.get("itemResults") instanceof ArrayList))
            return new ArrayList<>();
        else
            return (ArrayList<HashMap<String, Object>>) mapAllData.get("itemResults");
    }

    /**
     * The default is passed on unchanged to ObsUtils, which chooses when to use it.
     */
    public String getResultPreview_String(double defaultResultWhenNDResult) {
        return ObsUtils.getItemResultPreview_String(getItemResults(), defaultResultWhenNDResult);
    }

    public double getResultPreview(double defaultResultWhenNDResult) {
        return ObsUtils.getItemResultPreview(getItemResults(), defaultResultWhenNDResult);
    }
}
