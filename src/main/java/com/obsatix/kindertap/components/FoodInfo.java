/*
 * Holds one food: its id, its name, and its course stored as a database string, plus post-specific
 * text, start and stop times, and a list of strings. It can be built from a document map, by
 * reading a document through DatabaseUtils by id, from a name and course only, or with every
 * field. The course can be set or read as a FoodCourseUtils enum, which is converted to or from
 * the stored string. Sorting uses the name alone, ignoring case.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FoodCourseUtils;
import com.obsatix.kindertap.utils.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Object class for food identified by coursetype
 */
@SuppressWarnings("WeakerAccess")
public class FoodInfo implements Comparable<FoodInfo>, Serializable {
    private String id;
    private String name;
    private String course;
    private String postText;
    private String postTimeStart;
    private String postTimeStop;
    private ArrayList<String> postKidDisabledList;

    /**
     * Reads only the "id", "name" and "course" keys; a missing key gives null, and a non-String
     * value fails the cast. The post fields stay null.
     */
    public FoodInfo(Map<String, Object> foodDocument) {
        this.id = (String) foodDocument.get("id");
        this.name = (String) foodDocument.get("name");
        this.course = (String) foodDocument.get("course");
    }

    /**
     * Loads the document by id. When the read returns null, all three fields are null, so getId
     * returns null rather than foodId.
     */
    public FoodInfo(String foodId) {
        Map<String, Object> foodDocument = DatabaseUtils.readDocument(foodId);
        if (foodDocument == null) {
            this.id = null;
            this.name = null;
            this.course = null;
        } else {
            this.id = (String) foodDocument.get("id");
            this.name = (String) foodDocument.get("name");
            this.course = (String) foodDocument.get("course");
        }
    }

    /**
     * The id stays null, so this food is tied to no stored document; FoodMenuDateInfo builds its
     * inline foods this way.
     */
    public FoodInfo(String name, String course) {
        this.id = null;
        this.name = name;
        this.course = course;
    }

    public FoodInfo(String id, String name, String course, String postText, String postTimeStart, String postTimeStop, ArrayList<String> postKidDisabledList) {
        this.id = id;
        this.name = name;
        this.course = course;
        this.postText = postText;
        this.postTimeStart = postTimeStart;
        this.postTimeStop = postTimeStop;
        this.postKidDisabledList = postKidDisabledList;
    }

    public void setFoodCourse(FoodCourseUtils.FoodCourse foodCourse) {
        this.course = FoodCourseUtils.getFoodCourse_dbFormat(foodCourse);
    }

    /**
     * Parses the stored string on each call; setFoodCourse(String) stores text as given, with no
     * check.
     */
    public FoodCourseUtils.FoodCourse getFoodCourse() {
        return FoodCourseUtils.parseFoodCourse(course);
    }

    public void setFoodCourse(String foodCourse) {
        this.course = foodCourse;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostTimeStart(String postTimeStart) {
        this.postTimeStart = postTimeStart;
    }

    public String getPostTimeStart() {
        return postTimeStart;
    }

    public void setPostTimeStop(String postTimeStop) {
        this.postTimeStop = postTimeStop;
    }

    public String getPostTimeStop() {
        return postTimeStop;
    }

    public void setPostKidDisabledList(ArrayList<String> postKidDisabledList) {
        this.postKidDisabledList = postKidDisabledList;
    }

    public ArrayList<String> getPostKidDisabledList() {
        return postKidDisabledList;
    }

    /**
     * Only compare the names, ignoring case.
     *
     * @param foodInfo The object to compare this object against.
     * @return 0 if the name is the same (ignoring case) in both this object and the parameter object, or null in both
     */
    @Override
    public int compareTo(FoodInfo foodInfo) {
        // A null argument counts as smaller, so this object compares as greater.
        if (foodInfo == null) {
            return 1;
        }

        // Null names sort before any name. Otherwise comparison ignores case: "Pasta" against
        // "pasta" gives 0, and "apple" against "Banana" is negative.
        if (this.name == null && foodInfo.name == null) {
            return 0;
        } else if (this.name == null) {
            return -1;
        } else if (foodInfo.name == null) {
            return 1;
        }

        return this.name.compareToIgnoreCase(foodInfo.name);
    }

    /**
     * The new object gets the same field values, but the list reference is passed on, so both
     * objects share one list instance.
     */
    public FoodInfo getCopy() {
        return new FoodInfo(this.id, this.name, this.course, this.postText, this.postTimeStart, this.postTimeStop, this.postKidDisabledList);
    }

    public String printName() {
        return FormatUtils.printFoodName(getName());
    }
}
