/*
 * Wraps a model's "prefs" map and reads five boolean flags from it: draft, adult, activity, place
 * and notes. A flag is true only when the map exists and holds a Boolean true under its key. A
 * null map, a missing key or a value of another type, such as the string "true", gives false.
 */
package com.obsatix.kindertap.components;

import java.util.HashMap;

public class ObsModelPrefsInfo {

    /**
     * May be null; the flag getters handle that, but getPrefsMap returns it as is.
     */
    HashMap<String, Object> prefsMap;

    //** COSTRUTTORE DELLA CLASSE **//
    public ObsModelPrefsInfo(HashMap<String, Object> prefsMap) {
        this.prefsMap = prefsMap;
    }

    /**
     * Returns the held map itself, so callers can change the values these getters read.
     */
    public HashMap<String, Object> getPrefsMap() {
        return prefsMap;
    }

    //**** PREFS DRAFT ****//
    public boolean getPrefsDraft() {
        if (this.prefsMap != null) {
            // The instanceof test also covers a key mapped to null, since null is not an instance
            // of Boolean.
            if (this.prefsMap.containsKey("draft") && this.prefsMap.get("draft") instanceof Boolean) {
                return (boolean) this.prefsMap.get("draft");
            } else
                return false;
        }
        else
            return false;
    }

    //**** PREFS ADULT ****//
    public boolean getPrefsAdult() {
        if (this.prefsMap != null) {
            if (this.prefsMap.containsKey("adult") && this.prefsMap.get("adult") instanceof Boolean) {
                return (boolean) this.prefsMap.get("adult");
            } else
                return false;
        }
        else
            return false;
    }

    //**** PREFS ACTIVITY ****//
    public boolean getPrefsActivity() {
        if (this.prefsMap != null) {
            if (this.prefsMap.containsKey("activity") && this.prefsMap.get("activity") instanceof Boolean) {
                return (boolean) this.prefsMap.get("activity");
            } else
                return false;
        }
        else
            return false;
    }

    //**** PREFS PLACE ****//
    public boolean getPrefsPlace() {
        if (this.prefsMap != null) {
            if (this.prefsMap.containsKey("place") && this.prefsMap.get("place") instanceof Boolean) {
                return (boolean) this.prefsMap.get("place");
            } else
                return false;
        }
        else
            return false;
    }

    //**** PREFS NOTE ****//
    public boolean getPrefsNotes() {
        if (this.prefsMap != null) {
            if (this.prefsMap.containsKey("notes") && this.prefsMap.get("notes") instanceof Boolean) {
                return (boolean) this.prefsMap.get("notes");
            } else
                return false;
        }
        else
            return false;
    }

}
