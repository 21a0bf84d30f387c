/*
 * Wraps the raw document of a food menu for one date, either passed in or read by id. The getters
 * read from that map on demand. The menu name needs a second read through the "foodMenu"
 * reference. Each meal's food list becomes a list of FoodInfo objects with no id.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.PostUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Object class for the food menu related to a specific date
 */
@SuppressWarnings("WeakerAccess")
public class FoodMenuDateInfo {
    private Map<String, Object> mapAllData;

    public FoodMenuDateInfo(Map<String, Object> mapAllData) {
        this.mapAllData = mapAllData;
    }

    /**
     * The loaded document, or "NULL", is logged. The getters use mapAllData without a null check,
     * so they need a successful read.
     */
    public FoodMenuDateInfo(String menuDateId) {
        this.mapAllData = DatabaseUtils.readDocument(menuDateId);
        LogUtils.e("FOOD_MENU_DATE", menuDateId + " - " + (mapAllData != null ? FormatUtils.printJSON(mapAllData) : "NULL"));
    }

    public String getId() {
        return (String) mapAllData.get("id");
    }

    /**
     * Returns null when the referenced menu document can't be read.
     */
    public String getMenuName() {
        String menuId = (String) mapAllData.get("foodMenu");
        Map<String, Object> foodMenuMap = DatabaseUtils.readDocument(menuId);
        if (foodMenuMap != null) {
            return (String) foodMenuMap.get("name");
        } else {
            return null;
        }
    }

    public ArrayList<FoodInfo> getFoodInfoList(PostUtils.PostSubtype postSubtype) {
        ArrayList<FoodInfo> foodInfoList = new ArrayList<>();

        // The four meal subtypes map to their document fields; any other subtype falls to a
        // placeholder key.
        String fieldName;
        if (postSubtype == PostUtils.PostSubtype.SNACK_MORNING) {
            fieldName = "foodsSnackMorning";
        } else if (postSubtype == PostUtils.PostSubtype.LUNCH) {
            fieldName = "foodsLunch";
        } else if (postSubtype == PostUtils.PostSubtype.SNACK_AFTERNOON) {
            fieldName = "foodsSnackAfternoon";
        } else if (postSubtype == PostUtils.PostSubtype.DINNER) {
            fieldName = "foodsDinner";
        } else {
            fieldName = "---";
        }
        // A missing field gives an empty list. Each element must be a map whose "name" and
        // "course" are strings, and its order is kept.
        if (mapAllData.containsKey(fieldName)) {
            List<Map<String, Object>> foodsList = (List<Map<String, Object>>) mapAllData.get(fieldName);
            for (Map<String, Object> foodItemMap : foodsList) {
                foodInfoList.add(
                        new FoodInfo(
                                (String) foodItemMap.get("name"),
                                (String) foodItemMap.get("course")
                        )
                );
            }
        }

        return foodInfoList;
    }
}
