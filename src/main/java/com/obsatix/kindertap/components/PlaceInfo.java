/*
 * Holds a place's id, name and long name, filled from a data map, from a document read through
 * DatabaseUtils by place id, or set directly. Places sort by name ignoring case, with null ids and
 * names placed ahead of set ones.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.DatabaseUtils;

import java.util.Map;

public class PlaceInfo implements Comparable<PlaceInfo> {

    private String id;
    private String name;
    private String nameLong;
    private Map<String, Object> mapAllData;

    public PlaceInfo(Map<String, Object> mapAllData) {
        this.mapAllData = mapAllData;
        if (mapAllData != null) {
            id = (String) mapAllData.get("id");
            name = (String) mapAllData.get("name");
            nameLong = (String) mapAllData.get("nameLong");
        }
    }

    /**
     * If readDocument returns null, all three fields stay null.
     */
    public PlaceInfo(String placeId) {
        mapAllData = DatabaseUtils.readDocument(placeId);
        if (mapAllData != null) {
            id = (String) mapAllData.get("id");
            name = (String) mapAllData.get("name");
            nameLong = (String) mapAllData.get("nameLong");
        }
    }

    /**
     * Leaves mapAllData null; only the three fields are set.
     */
    public PlaceInfo(String id, String name, String nameLong) {
        this.id = id;
        this.name = name;
        this.nameLong = nameLong;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameLong() {
        return nameLong;
    }

    /**
     * A null argument sorts before this place. Two places whose ids are both null compare equal
     * without their names being checked. Otherwise names decide, ignoring case, so "alpha" and
     * "Alpha" compare equal.
     */
    @Override
    public int compareTo(PlaceInfo p) {
        if (p == null) {
            return 1;
        }
        if (id == null && p.id == null) {
            return 0;
        }
        else if (id == null) {
            return -1;
        }
        else if (p.id == null) {
            return 1;
        }

        if (name == null && p.name == null) {
            return 0;
        }
        else if (name == null) {
            return -1;
        }
        else if (p.name == null) {
            return 1;
        }

        return name.compareToIgnoreCase(p.name);
    }

}
