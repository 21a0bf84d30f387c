/*
 * Wraps one element of a nested map tree, read from string keys such as "key", "subtype",
 * "children", "value", "print" and "elements", and exposes typed accessors with defaults for
 * missing or mistyped entries. The map is held by reference, so the setters write straight into
 * the caller's tree. Child entries stay raw maps; recursive walks (group flattening, value search)
 * wrap each child in a throwaway instance built with level -1 and no values info. Parent keys are
 * copied in at construction, while leaf descendant keys are gathered on first request and cached.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.ObsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsElementInfo  {

    /**
     * The caller's map itself, not a copy; the value setters below mutate it in place.
     */
    private HashMap<String, Object> elementMap;
    /**
     * Parsed through toString, so an Integer 5 or the string "5" both give 5.0; a non-numeric
     * entry makes the constructors throw NumberFormatException.
     */
    private double key;
    private int level = -1;
    /**
     * Only the first constructor assigns this; the others leave it null.
     */
    private ObsItemValuesInfo obsItemValuesInfo;
    /**
     * Stays null after the first constructor; the getter hides that by returning a fresh empty
     * list.
     */
    private ArrayList<Double> parentsElementKey;
    /**
     * Lazy cache filled by getChildrenElementKey; null means not computed yet.
     */
    private ArrayList<Double> childrenElementsKey;

    /**
     * The map must be non-null here, since containsKey is called on it unguarded.
     */
    public ObsElementInfo(HashMap<String, Object> elementMap, int level,
                          ObsItemValuesInfo obsItemValuesInfo){
        this.elementMap = elementMap;
        if(elementMap.containsKey("key") && elementMap.get("key")!=null) {
            key = Double.valueOf(elementMap.get("key").toString());
        } else {
            // A missing or null key becomes Double.MIN_VALUE, the smallest positive double, not
            // zero, so isGeneralsInfo stays false for such elements.
            key = Double.MIN_VALUE;
        }
        this.level = level;
        this.obsItemValuesInfo = obsItemValuesInfo;
    }

    /**
     * Both a null map and a map without "key" leave key at 0, which makes isGeneralsInfo true.
     */
    public ObsElementInfo(HashMap<String, Object> elementMap, int level, ArrayList<Double> parentsElementKey){
        this.elementMap = elementMap;
        if(elementMap==null){
            key = 0;
        } else {
            if(elementMap.containsKey("key") && elementMap.get("key")!=null) {
                key = Double.valueOf(elementMap.get("key").toString());
            }
        }

        this.level = level;
        if(parentsElementKey!=null){
            // Copied so that later changes to the caller's list do not reach this element.
            this.parentsElementKey = new ArrayList<>(parentsElementKey);
        } else {
            this.parentsElementKey = new ArrayList<>();
        }
    }

    /**
     * Same as the constructor above, with the parents given as elements: their keys become the
     * parent keys. A null list gives no parents. Declared with List: an ArrayList parameter would
     * have the same erasure as the ArrayList<Double> one.
     */
    public ObsElementInfo(HashMap<String, Object> elementMap, int level, List<ObsElementInfo> parentsElement){
        // The cast picks the ArrayList<Double> overload among the three constructors that null
        // would match; it leaves an empty parent list for the loop to fill.
        this(elementMap, level, (ArrayList<Double>) null);
        if(parentsElement!=null){
            for(ObsElementInfo parentElement : parentsElement){
                this.parentsElementKey.add(parentElement.getKey());
            }
        }
    }

    public double getKey() {
        return key;
    }

    public int getLevel() {
        return level;
    }

    public HashMap<String, Object> getElementMap() {
        return elementMap;
    }

    public ObsUtils.ElementSubtype getSubtype(){
        if(elementMap!=null && elementMap.containsKey("subtype")){
            return (ObsUtils.parseElementSubtype((String) elementMap.get("subtype")));
        } else {
            return ObsUtils.ElementSubtype.ND;
        }
    }

    public boolean isHidden(){
        if(elementMap!=null && elementMap.containsKey("hidden") && elementMap.get("hidden") instanceof Boolean
                && (Boolean)elementMap.get("hidden")){
            return true;
        } else {
            return false;
        }
    }

    public boolean isGeneralsInfo() {
        return key==0;
    }

    /**
     * Only the first child is inspected. A result of false means that child's subtype string is
     * exactly "groupElements" or "groupItems". General info, no children, or a null first child
     * all count as last level.
     */
    public boolean isLastLevel() {
        if(isGeneralsInfo()){
            return true;
        }
        ArrayList<HashMap<String,Object>> children = getChildren();
        if(children == null || children.size()==0 || children.get(0) == null) {
            return true;
        }
        Map firstChild = children.get(0);
        if(firstChild.get("subtype") != null && (((String)firstChild.get("subtype")).compareTo("groupElements") == 0
        || ((String)firstChild.get("subtype")).compareTo("groupItems") == 0)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Relies on ObsUtils parsing the subtype, unlike isLastLevel, which compares the raw strings.
     */
    public boolean isGroup(){
        return getSubtype() == ObsUtils.ElementSubtype.GROUP_ELEMENTS
                || getSubtype() == ObsUtils.ElementSubtype.GROUP_ITEMS;
    }

    /**
     * Returns the live list from the map. It gives null when the entry is absent or is a List that
     * is not an ArrayList.
     */
    public ArrayList<HashMap<String,Object>> getChildren() {
        if(elementMap != null && elementMap.containsKey("children")
                && (elementMap.get("children") instanceof ArrayList)){
            return (ArrayList<HashMap<String, Object>>) elementMap.get("children");
        } else {
            return null;
        }
    }

    /**
     * Callers adding to the fresh list returned for a null field change nothing stored here.
     */
    public ArrayList<Double> getParentsElementKey() {
        if(parentsElementKey==null){
            return new ArrayList<>();
        }
        return parentsElementKey;
    }


    /**
     * Computed once. Later edits to the children maps are not reflected, and an empty result is
     * cached as an empty list so the walk is not repeated.
     */
    public ArrayList<Double> getChildrenElementKey() {
        if(childrenElementsKey==null) {
            extractChildrenElementKey(getChildren());
            if (childrenElementsKey == null) {
                childrenElementsKey = new ArrayList<>();
            }
        }
        return childrenElementsKey;
    }

    /**
     * Flattens groups: children [group{children:[key 3, key 4]}, key 5] yield [3.0, 4.0, 5.0]. A
     * group contributes only its leaf descendants, never its own key.
     */
    private void extractChildrenElementKey(ArrayList<HashMap<String,Object>> children) {
        if(children == null) {
            return;
        }
        for(HashMap<String,Object> child:children) {
            // Built with the first constructor, so a child without "key" is recorded as
            // Double.MIN_VALUE.
            ObsElementInfo ei = new ObsElementInfo(child, -1, (ObsItemValuesInfo) null);
            if (ei.isGroup()) {
                extractChildrenElementKey(ei.getChildren());
            } else {
                if (childrenElementsKey == null) {
                    childrenElementsKey = new ArrayList<>();
                }
                childrenElementsKey.add(ei.getKey());
            }
        }
    }

    /**
     * True when any leaf descendant key, flattened through groups, is in the set. For example,
     * with leaf keys [3.0, 4.0] and keys {4.0, 9.0} the result is true. A null or empty set is
     * false without computing the children.
     */
    public boolean containsAny(Set<Double> keys) {
        if(keys==null || keys.isEmpty()){
            return false;
        }
        ArrayList<Double> childrenKeys = getChildrenElementKey();
        for(double childKey:childrenKeys) {
            // Autoboxes childKey, so matching uses Double.equals.
            if(keys.contains(childKey)){
                return true;
            }
        }
        return false;
    }

    public String getName(){
        if(elementMap!=null && elementMap.containsKey("name") && elementMap.get("name")!=null){
            return (String) elementMap.get("name");
        } else {
            return "";
        }
    }

    public String getNameColor(){
        // R.color.colorBlack is the fallback resource passed to ObsUtils.
        return ObsUtils.getColorFromMap(elementMap, R.color.colorBlack);
    }

    public String getNameBackgroundColor(){
        return ObsUtils.getBackgroundColorFromMap(elementMap, R.color.colorTransparent);
    }

    public String getDescription(){
        if(elementMap!=null && elementMap.containsKey("desc") && elementMap.get("desc")!=null){
            return (String) elementMap.get("desc");
        } else {
            return "";
        }
    }

    /**
     * Only a Boolean entry counts; a string "true" gives false.
     */
    public boolean isRequired(){
        if(elementMap!=null && elementMap.containsKey("required") && elementMap.get("required") instanceof Boolean){
            return (Boolean) elementMap.get("required");
        } else {
            return false;
        }
    }

    /**
     * The three print checks compare "print" with "always", "never" and "value", so at most one of
     * them is true. A missing or non-String entry makes all three false.
     */
    public boolean isPrintAlways(){
        if(elementMap!=null && elementMap.containsKey("print") && (elementMap.get("print") instanceof String)){
            return (elementMap.get("print").toString().compareTo("always")==0);
        } else {
            return false;
        }
    }

    public boolean isPrintNever(){
        if(elementMap!=null && elementMap.containsKey("print") && (elementMap.get("print") instanceof String)){
            return (elementMap.get("print").toString().compareTo("never")==0);
        } else {
            return false;
        }
    }

    public boolean isPrintValue(){
        if(elementMap!=null && elementMap.containsKey("print") && (elementMap.get("print") instanceof String)){
            return (elementMap.get("print").toString().compareTo("value")==0);
        } else {
            return false;
        }
    }

    public boolean isNoPrint(){
        if(elementMap!=null && elementMap.containsKey("noPrint") && (elementMap.get("noPrint") instanceof Boolean)){
            return (Boolean) elementMap.get("noPrint");
        } else {
            return false;
        }
    }

    public ObsItemValuesInfo getObsItemValuesInfo(){
        return obsItemValuesInfo;
    }

    // Hijos
    public boolean hasChildWithValue() {
        if(isGroup()){
            if(getChildren() == null) {
                return false;
            }
            for(HashMap<String,Object> child:getChildren()) {
                ObsElementInfo ei = new ObsElementInfo(child, -1, (ObsItemValuesInfo) null);
                if(ei.hasChildWithValue()){
                    return true;
                }
            }
            return false;
        }else{
            return hasValue();
        }
    }

    // Valor
    public boolean hasValue(){
        if(elementMap!=null && elementMap.containsKey("value") && (elementMap.get("value") instanceof Map)) {
            Map valueMap = (Map) elementMap.get("value");
            if (valueMap != null && valueMap.containsKey("val") && valueMap.get("val") != null) {
                return true;
            }
        }
        return false;
    }

    public double getValueValDouble(double defValue){
        if(elementMap!=null && elementMap.containsKey("value") && (elementMap.get("value") instanceof Map)) {
            Map valueMap = (Map) elementMap.get("value");
            if (valueMap != null && valueMap.containsKey("val") && valueMap.get("val") != null) {
                try {
                    // A numeric string "3.5" gives 3.5. An unparsable one such as "abc" prints the
                    // stack trace and falls through to defValue, as does a missing val.
                    return Double.valueOf(valueMap.get("val").toString());
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }
        return defValue;
    }

    public String getValueValString(){
        if(elementMap!=null && elementMap.containsKey("value") && (elementMap.get("value") instanceof Map)) {
            Map valueMap = (Map) elementMap.get("value");
            // Only String values are returned; a numeric val gives null even though
            // getValueValDouble would read it.
            if (valueMap != null && valueMap.containsKey("val") && valueMap.get("val") instanceof String) {
                return (String)valueMap.get("val");
            }
        }
        return null;
    }

    public String getValueColor(){
        if(elementMap!=null && elementMap.containsKey("value") && (elementMap.get("value") instanceof Map)){
            return ObsUtils.getColorFromMap((Map) elementMap.get("value"), R.color.colorBlack);
        }
        // With no value map, ObsUtils gets null, so the colour comes from its handling of a
        // missing map.
        return  ObsUtils.getColorFromMap(null, R.color.colorBlack);
    }

    public String getValueBackgroundColor(){
        if(elementMap!=null && elementMap.containsKey("value") && (elementMap.get("value") instanceof Map)){
            return ObsUtils.getBackgroundColorFromMap((Map) elementMap.get("value"), R.color.colorTransparent);
        }
        return  ObsUtils.getBackgroundColorFromMap(null, R.color.colorTransparent);
    }

    /**
     * Writes into the existing value map, so the change is visible through elementMap to every
     * holder of that tree. It returns false instead of creating a value map when there is none.
     */
    public boolean setValueValArrayList(ArrayList<HashMap<String, Object>> val){
        if (elementMap != null && elementMap.containsKey("value") && elementMap.get("value") instanceof Map){
            Map valueMap = (Map) elementMap.get("value");
            if (valueMap == null) {
                return false;
            }
            valueMap.put("val", val);
            return true;
        }
        return false;
    }

    public String getValueNameString(){
        if(elementMap!=null && elementMap.containsKey("value") && (elementMap.get("value") instanceof Map)) {
            Map valueMap = (Map) elementMap.get("value");
            if (valueMap != null && valueMap.containsKey("name") && valueMap.get("name") instanceof String) {
                return (String)valueMap.get("name");
            }
        }
        return null;
    }

    /**
     * Returns null unless "value" holds a Map whose val is an ArrayList of media maps. Each media
     * map is copied before wrapping, so building the JSON does not touch the stored maps.
     */
    public JSONArray getMediasJSONArray(){
        JSONArray medias = null;
        if(elementMap!=null && elementMap.containsKey("value") && (elementMap.get("value") instanceof Map)) {
            Map valueMap = (Map) elementMap.get("value");
            if (valueMap != null && valueMap.containsKey("val") && valueMap.get("val") instanceof ArrayList) {
                medias = new JSONArray();
                for (Map mediaMap: (ArrayList<Map>) valueMap.get("val")) {
                    JSONObject mediaD = new JSONObject();
                    try {

                        ObsMediasValInfo obsMediasValInfo = new ObsMediasValInfo(new HashMap(mediaMap));
                        mediaD.put("id", obsMediasValInfo.getId());
                        mediaD.put("date", FormatUtils.getStringDate_dbFormat(obsMediasValInfo.getDate()));
                        mediaD.put("width", obsMediasValInfo.getWidth());
                        mediaD.put("height", obsMediasValInfo.getHeight());
                        mediaD.put("mediaType", obsMediasValInfo.getValMap().get("mediaType"));
                        mediaD.put("file", obsMediasValInfo.getPhotoFileUrl());
                        // Duration is added only when the media map has that key.
                        if (obsMediasValInfo.getValMap().containsKey("duration")) {
                            mediaD.put("duration", obsMediasValInfo.getValMap().get("duration"));
                        }
                        if (obsMediasValInfo.getValMap().containsKey("video") && obsMediasValInfo.getValMap().get("video") instanceof Map) {
                            Map videosMap = (Map) obsMediasValInfo.getValMap().get("video");
                            JSONObject videosObj = new JSONObject();
                            if (videosMap != null) {
                                // Each quality key becomes a property of the "video" object;
                                // entries whose value is not a Map are skipped, and keys are cast
                                // to String.
                                for (Object qualityKey : videosMap.keySet()) {
                                    if (videosMap.get(qualityKey) instanceof Map) {
                                        JSONObject videoObj = new JSONObject();
                                        Map videoMap = (Map) videosMap.get(qualityKey);
                                        if (videoMap != null && videoMap.containsKey("duration")) {
                                            videoObj.put("duration", videoMap.get("duration"));
                                        }
                                        if (videoMap != null && videoMap.containsKey("file")) {
                                            videoObj.put("file", videoMap.get("file"));
                                        }
                                        if (videoMap != null && videoMap.containsKey("width")) {
                                            videoObj.put("width", videoMap.get("width"));
                                        }
                                        if (videoMap != null && videoMap.containsKey("height")) {
                                            videoObj.put("height", videoMap.get("height"));
                                        }
                                        if (videoMap != null && videoMap.containsKey("size")) {
                                            videoObj.put("size", videoMap.get("size"));
                                        }
                                        videosObj.put((String) qualityKey, videoObj);
                                    }
                                }
                                mediaD.put("video", videosObj);
                            }
                        }
                        // Sits inside the try, so a JSONException drops only this media, and the
                        // loop goes on with the rest.
                        medias.put(mediaD);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return medias;
    }

    /**
     * Returns null, not an empty list, when there is no media list. The value map and each media
     * map are shallow-copied, so the wrappers do not share the top-level maps with elementMap.
     */
    public ArrayList<ObsMediasValInfo> getMediasValInfoList(){
        ArrayList<ObsMediasValInfo> mediasValsInfoArrayList = null;
        if(elementMap!=null && elementMap.containsKey("value") && (elementMap.get("value") instanceof Map)) {
            Map valueMap = new HashMap<>((Map) elementMap.get("value"));
            if (valueMap != null && valueMap.containsKey("val") && valueMap.get("val") instanceof ArrayList) {
                mediasValsInfoArrayList = new ArrayList<>();
                for (Map mediaMap: (ArrayList<Map>) valueMap.get("val")) {
                    mediasValsInfoArrayList.add(new ObsMediasValInfo(new HashMap(mediaMap)));
                }
            }
        }
        return mediasValsInfoArrayList;
    }

    /**
     * Replaces val with the raw map of each media in order. medias must be non-null, and nothing
     * happens when the element has no value map.
     */
    public void setMediasValInfoList(ArrayList<ObsMediasValInfo> medias){
        if(elementMap!=null && elementMap.containsKey("value") && (elementMap.get("value") instanceof Map)){
            Map valueMap = (Map) elementMap.get("value");
            ArrayList<Map> val = new ArrayList<>();
            for(ObsMediasValInfo obsMediaValInfo:medias){
                val.add(obsMediaValInfo.getValMap());
            }
            valueMap.put("val", val);
        }
    }

    // Lista de opciones
    public ArrayList<HashMap<String, Object>> getElementsList() {
        // Live list from the map; null when absent or not an ArrayList.
        if(elementMap!=null && elementMap.containsKey("elements") && (elementMap.get("elements") instanceof ArrayList)){
            return (ArrayList<HashMap<String, Object>>) elementMap.get("elements");
        } else {
            return null;
        }
    }

    // Valor seleccionado: primer elemento de la lista de opciones
    public HashMap<String, Object> getCheckedValueMap(){
        ArrayList<HashMap<String, Object>> elementsList = getElementsList();
        // An empty list or a null first entry gives null.
        if(elementsList!=null && !elementsList.isEmpty() && elementsList.get(0)!=null){
            return elementsList.get(0);
        }
        return null;
    }

    /**
     * Falls back to "" rather than null when nothing is checked or the entry has no name.
     */
    public String getCheckedValueName() {
        Map checkedValueMap = getCheckedValueMap();
        if (checkedValueMap != null && checkedValueMap.containsKey("name") && checkedValueMap.get("name") != null) {
            return (String) checkedValueMap.get("name");
        } else {
            return "";
        }
    }

}
