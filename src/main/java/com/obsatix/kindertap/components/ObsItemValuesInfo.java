/*
 * Wraps a list of item-value maps and answers index lookups for their "name" and colour, falling
 * back to "---" or to ObsUtils default colours when an index is out of range or the list is null.
 * The default value is the first entry whose "val" key is present and set to null.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.utils.ObsUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ObsItemValuesInfo
{
    /**
     * Held by reference and may be null, and each method here treats null as an empty list.
     */
    ArrayList<HashMap<String, Object>> itemValues;

    public ObsItemValuesInfo(ArrayList<HashMap<String, Object>> itemValues) {
        this.itemValues = itemValues;
    }

    public ArrayList<HashMap<String, Object>> getItemValuesArrayList() {
        return itemValues;
    }
    public int getSize() {
        if(itemValues == null) return 0;
        else return itemValues.size();
    }
    /**
     * Returns null for any index outside 0 to size-1, including negatives, instead of throwing.
     */
    public HashMap<String, Object> get(int itemValueIndex) {
        if(itemValues == null || itemValues.size() <= itemValueIndex || itemValueIndex < 0) return null;
        else return itemValues.get(itemValueIndex);
    }









    /**
     * Besides a null val, this also needs a non-null name, while the colour methods don't. So with
     * [{val:null},{val:null,name:"X"}] the name comes from the second entry and the colours from
     * the first.
     */
    public String getDefaultValueName() {
        if(itemValues != null) {
            for (HashMap<String, Object> item : itemValues) {
                if(item.containsKey("val") && item.get("val") == null && item.containsKey("name") && item.get("name") != null) {
                    return (String) item.get("name");
                }
            }
        }
        return "---";
    }

    /**
     * When no entry has a present null val, passes null to ObsUtils so the colorAccent fallback
     * applies.
     */
    public String getDefaultValueColor() {
        String defaultValueColor;

        if(itemValues != null) {
            for (HashMap<String, Object> item : itemValues) {
                if (item.containsKey("val") && item.get("val") == null) {
                    defaultValueColor = ObsUtils.getColorFromMap(item, R.color.colorAccent);
                    return defaultValueColor;
                }
            }
        }

        defaultValueColor = ObsUtils.getColorFromMap(null, R.color.colorAccent);
        return defaultValueColor;
    }

    /**
     * Works like getDefaultValueColor, but for the background colour with colorTransparent as the
     * fallback.
     */
    public String getDefaultValueBackgroundColor() {
        String defaultValueColor;

        if(itemValues != null) {
            for (HashMap<String, Object> item : itemValues) {
                if (item.containsKey("val") && item.get("val") == null) {
                    defaultValueColor = ObsUtils.getBackgroundColorFromMap(item, R.color.colorTransparent);
                    return defaultValueColor;
                }
            }
        }

        defaultValueColor = ObsUtils.getBackgroundColorFromMap(null, R.color.colorTransparent);
        return defaultValueColor;
    }

    /**
     * Returns "---" both for an index out of range and for an entry without a name.
     */
    public String getValueName(int itemValueIndex) {
        if(itemValues == null || itemValues.size() <= itemValueIndex || itemValueIndex < 0)
            return "---";

        HashMap<String, Object> item = itemValues.get(itemValueIndex);

        if(item.containsKey("name") && item.get("name") != null) {
            return (String) item.get("name");
        }

        return "---";
    }

    /**
     * Passes the entry, or null when the index is out of range, to ObsUtils, which applies the
     * colorAccent fallback.
     */
    public String getValueColor(int itemValueIndex) {
        if(itemValues == null || itemValues.size() <= itemValueIndex || itemValueIndex < 0) {
            return ObsUtils.getColorFromMap(null, R.color.colorAccent);
        }
        return ObsUtils.getColorFromMap(itemValues.get(itemValueIndex), R.color.colorAccent);
    }
    public String getValueBackgroundColor(int itemValueIndex) {
        if(itemValues == null || itemValues.size() <= itemValueIndex || itemValueIndex < 0)
            return ObsUtils.getBackgroundColorFromMap(null, R.color.colorTransparent);

        return ObsUtils.getBackgroundColorFromMap(itemValues.get(itemValueIndex), R.color.colorTransparent);
    }
}
