/*
 * Holds an activity's id, short name and long name. It takes them from a map of record data, from
 * the record that DatabaseUtils.readDocument returns for an id, or from three strings. Instances
 * sort so that a null id comes first, then by name ignoring case.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.DatabaseUtils;

import java.util.Map;

public class ActivityInfo implements Comparable<ActivityInfo> {
    private String id = null;
    private String name = null;
    private String nameLong = null;

    private Map<String, Object> mapAllData = null;


    public ActivityInfo(Map<String, Object> activityInfo) {
        mapAllData = activityInfo;
        if (mapAllData != null) {
            id = (String) mapAllData.get("id");
            name = (String) mapAllData.get("name");
            nameLong = (String) mapAllData.get("nameLong");
        }
    }

    public ActivityInfo(String activityId) {
        // If the read yields null, id, name and nameLong all stay null.
        mapAllData = DatabaseUtils.readDocument(activityId);
        if (mapAllData != null) {
            id = (String) mapAllData.get("id");
            name = (String) mapAllData.get("name");
            nameLong = (String) mapAllData.get("nameLong");
        }
    }

    public ActivityInfo(String activityId, String activityName, String activityNameLong) {
        id = activityId;
        name = activityName;
        nameLong = activityNameLong;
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
     * Any object ranks above null, and when both ids are null the two compare equal without
     * looking at names. Non-null ids are never compared with each other, so order among them
     * depends only on names, e.g. "art" before "Ball".
     */
    @Override
    public int compareTo(ActivityInfo other) {
        if (other == null) {
            return 1;
        }

        if ((id == null) && (other.id == null)) {
            return 0;
        } else if (id == null) {
            return -1;
        } else if (other.id == null) {
            return 1;
        }

        if ((name == null) && (other.name == null)) {
            return 0;
        } else if (name == null) {
            return -1;
        } else if (other.name == null) {
            return 1;
        } else {
            return name.compareToIgnoreCase(other.name);
        }
    }
}
