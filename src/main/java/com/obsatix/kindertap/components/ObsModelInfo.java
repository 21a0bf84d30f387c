/*
 * Loads one stored document by id through DatabaseUtils and exposes its fields as typed values.
 * Each getter falls back to "", false, -1, null or a wrapper around null when a key is absent or
 * has the wrong kind of value. The constructor sets id only when "type" is "obsModel", but the
 * getters read the raw map whatever its type. The "model" entry holds a version and a "struct"
 * list of element maps, which two tree walkers read: one finds the first visible media element
 * depth first, the other flattens the visible tree in pre-order with levels and key paths.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.ObsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObsModelInfo {

    /**
     * Null when the read fails, and then every getter returns its fallback.
     */
    private Map<String, Object> mapAllData;
    private String id;

    //** COSTRUTTORE DELLA CLASSE **//
    public ObsModelInfo(String id) {
        this.mapAllData = DatabaseUtils.readDocument(id);

        if (this.mapAllData == null)
            return;

        //** CHECK TYPE **//
        if (!this.mapAllData.containsKey("type"))
            return;
        else if (this.mapAllData.get("type") == null)
            return;
        else {
            // The match is exact and case sensitive, so "ObsModel" is rejected and id stays null.
            if (this.mapAllData.get("type").toString().compareTo("obsModel") != 0)
                return;
        }

        //** IMPOSTO LA VARIABILE CON I DATI DEL DOCUMENTO RICHIESTO **//
        this.id = (String)this.mapAllData.get("id");
    }

    //**** DATO ****//
    public String getId() {
        return id;
    }

    //**** NOME MODELLO ****//
    public String getName() {
        if (this.mapAllData != null) {
            if (this.mapAllData.containsKey("name")) {
                return (String) this.mapAllData.get("name");
            } else
                return "";
        }
        else
            return "";
    }

    //**** FLAG DI EREDITARIETA ****//
    public boolean isInherit() {
        if (this.mapAllData != null) {
            if (this.mapAllData.containsKey("inherit")) {
                if (this.mapAllData.get("inherit") instanceof Boolean) {
                    return ((Boolean) this.mapAllData.get("inherit"));
                }
                else
                    return false;
            } else
                return false;
        }
        else
            return false;
    }


    //**** VERSIONE DEL DOCUMENTO MODELLO ****//
    public double getModelVersion() {
        Map models;

        if (this.mapAllData != null) {
            if (this.mapAllData.containsKey("model")) {
                models = (Map) this.mapAllData.get("model");
                if (models != null) {
                    if (models.containsKey("version")) {
                        if (models.containsKey("version")) {
                            if (models.get("version") != null) {
                                // Going through toString lets a number or text parse alike, e.g. 2
                                // gives 2.0 and "2.5" gives 2.5; text that is not a number throws
                                // NumberFormatException.
                                return Double.valueOf(models.get("version").toString()).doubleValue();
                            } else
                                return -1;
                        } else
                            return -1;
                    } else
                        return -1;
                } else
                    return -1;
            } else
                return -1;
        }
        else
            return -1;
    }


    /**
     * Returns the stored list object itself, so a caller's changes show up in the document map;
     * null when any level is missing or "struct" is not an ArrayList.
     */
    public ArrayList<HashMap<String, Object>> getModelStructJson() {
        Map models;

        if (this.mapAllData != null) {
            if (this.mapAllData.containsKey("model")) {
                models = (Map) this.mapAllData.get("model");
                if (models != null) {
                    if (models.containsKey("struct") && models.get("struct") != null && models.get("struct") instanceof ArrayList) {
                        return ((ArrayList<HashMap<String, Object>>) models.get("struct"));
                    } else
                        return null;
                } else
                    return null;
            } else
                return null;
        }
        else
            return null;
    }

    //**** VIENE VERIFICATO SOLO IL PRIMO ELEMENT DI TIPO MEDIAS ****//
    public HashMap<String, Object> getFistMediasElement() {
        ArrayList<HashMap<String, Object>> mapStruct = getModelStructJson();

        return getFistMediasElement(mapStruct);
    }

    /**
     * Items are taken in order, and each visible group is searched fully before its next sibling,
     * so the result is the first visible MEDIAS element in depth-first order. Hidden items and
     * their whole subtrees are skipped. Example: [hidden media A, group G{media B}, media C]
     * yields B's element map.
     */
    private HashMap<String, Object> getFistMediasElement(ArrayList<HashMap<String, Object>> mapStruct) {
        ArrayList<HashMap<String, Object>> children;
        ObsElementInfo obsElementInfo;

        if (mapStruct == null)
            return null;

        //** CERCO IL PRIMO MEDIA VISIBILE, SCENDENDO NEI GRUPPI **//
        for (HashMap<String, Object> mapStruct_item : mapStruct) {
            obsElementInfo = new ObsElementInfo(mapStruct_item, -1, (ObsItemValuesInfo) null);
            if (obsElementInfo.isHidden())
                continue;
            else {
                if (obsElementInfo.isGroup()) {
                    //** CERCO LA CATEGORIA FIGLIA **//
                    children = obsElementInfo.getChildren();
                    // A null from a group means it holds no media, so the loop moves on to the
                    // next sibling instead of stopping.
                    mapStruct_item = getFistMediasElement(children);
                    if (mapStruct_item != null)
                        return mapStruct_item;
                } else if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.MEDIAS)
                    return obsElementInfo.getElementMap();
            }
        }

        return null;
    }

    public ArrayList<ObsElementInfo> getObsGroupInfoList() {
        ArrayList<HashMap<String, Object>> obsGroupInfoList_map = getModelStructJson();
        ArrayList<ObsElementInfo> obsGroupInfoList = new ArrayList<ObsElementInfo>();

        convertValuesJsonToObsGroupInfoList(obsGroupInfoList_map, 0, new ArrayList<Double>(), obsGroupInfoList);

        return obsGroupInfoList;
    }

    /**
     * keyPath is one shared list used as a stack: a non-leaf item's key is pushed before its
     * children are visited and popped afterwards, so siblings see the path their parent saw.
     * Example: [G(key 3){E(key 5)}, F] builds G at level 0 with an empty path, E at level 1 while
     * the path is [3.0], then F at level 0 with an empty path. The output is pre-order, with each
     * parent added before its children.
     */
    private void convertValuesJsonToObsGroupInfoList(ArrayList<HashMap<String, Object>> obsGroupInfoList_map, int level, ArrayList<Double> keyPath, List<ObsElementInfo> obsGroupInfoList) {
        if (obsGroupInfoList_map == null)
            return;

        //** APPIATTISCO LA STRUTTURA, SCENDENDO NEI FIGLI **//
        for (Map<String, Object> obsGroupInfoList_map_item : obsGroupInfoList_map) {
            // Each item map is copied before wrapping, unlike in the media search, which passes
            // the stored map.
            ObsElementInfo groupInfo = new ObsElementInfo(new HashMap<String, Object>(obsGroupInfoList_map_item), level, keyPath);
            if (groupInfo.isHidden())
                continue;
            else {
                obsGroupInfoList.add(groupInfo);

                if (!groupInfo.isLastLevel()) {
                    keyPath.add(Double.valueOf(groupInfo.getKey()));
                    convertValuesJsonToObsGroupInfoList(groupInfo.getChildren(), level + 1, keyPath, obsGroupInfoList);
                    // This pop restores the path for the next sibling; without it, this key would
                    // stay on every later path.
                    keyPath.remove(keyPath.size() - 1);
                }
            }
        }
    }

    /**
     * Never returns null; a missing or non-list "itemValues" gives a wrapper around null.
     */
    public ObsItemValuesInfo getItemValuesInfo() {
        if (this.mapAllData != null) {
            if (this.mapAllData.containsKey("itemValues") && this.mapAllData.get("itemValues") != null && this.mapAllData.get("itemValues") instanceof ArrayList) {
                return new ObsItemValuesInfo((ArrayList<HashMap<String, Object>>) this.mapAllData.get("itemValues"));
            } else
                return new ObsItemValuesInfo(null);
        }
        else
            return new ObsItemValuesInfo(null);
    }

    //**** PREFS ****//
    public ObsModelPrefsInfo getPrefsInfo() {
        // A missing "prefs" entry, or one that is not a map, gives a wrapper around null, and all
        // of its flags then read false.
        if (this.mapAllData != null) {
            if (this.mapAllData.containsKey("prefs")) {
                if (this.mapAllData.get("prefs") != null && this.mapAllData.get("prefs") instanceof Map) {
                    return new ObsModelPrefsInfo((HashMap<String, Object>) this.mapAllData.get("prefs"));
                } else
                    return new ObsModelPrefsInfo(null);
            } else
                return new ObsModelPrefsInfo(null);
        }
        else
            return new ObsModelPrefsInfo(null);
    }

    //**** ITEMS RESULTS DAGLI ELEMENT MODELLO ****//
    public ArrayList<HashMap<String, Object>> getItemResults() {
        // Returns the stored list itself when present, or else a new empty list, so callers need
        // no null check; items added to that fallback are not stored in the document.
        if (this.mapAllData != null) {
            if (this.mapAllData.containsKey("itemResults") && this.mapAllData.get("itemResults") != null && this.mapAllData.get("itemResults") instanceof ArrayList) {
                return (ArrayList<HashMap<String, Object>>)this.mapAllData.get("itemResults");
            } else
                return new ArrayList<HashMap<String, Object>>();
        }
        else
            return new ArrayList<HashMap<String, Object>>();
    }

}
