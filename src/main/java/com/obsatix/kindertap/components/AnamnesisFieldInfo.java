/*
 * Wraps one field of an anamnesis form as a map that is read and written in place, so setters
 * change the caller's map. The type string decides how the field's "value" entry is read: as text,
 * a checkbox flag, a number or a parent map with key and name. isWarning applies the rule named
 * under "check" to that value, using numeric limits stored as strings. checkRequired tests whether
 * a required field has a usable value. Every method needs a non-null map.
 */
package com.obsatix.kindertap.components;

import java.util.HashMap;

public class AnamnesisFieldInfo {
    public enum FieldType { TITLE, LABEL, DIVIDER, TEXT, CHECKBOX, DECIMAL, PARENT }


    /**
     * Mutable backing record shared with the caller.
     */
    private HashMap<String, Object> mapAllData = null;


    public AnamnesisFieldInfo(HashMap<String, Object> anamnesisFieldInfo) {
        mapAllData = anamnesisFieldInfo;
    }

    /**
     * A null or unrecognised type string falls back to TITLE. Matching is exact and
     * case-sensitive, so "Text" also gives TITLE.
     */
    public FieldType getFieldType() {
        String fieldType = (String) mapAllData.get("type");
        if (fieldType == null) {
            return FieldType.TITLE;
        }
        switch (fieldType) {
            case "title":
                return FieldType.TITLE;
            case "label":
                return FieldType.LABEL;
            case "divider":
                return FieldType.DIVIDER;
            case "text":
                return FieldType.TEXT;
            case "checkbox":
                return FieldType.CHECKBOX;
            case "decimal":
                return FieldType.DECIMAL;
            case "parent":
                return FieldType.PARENT;
        }

        return FieldType.TITLE;
    }

    /**
     * Each overload stores a Boolean, String or Double under value. Readers check the stored type,
     * so text "3.5" set here reads as null from getValueDecimal and false from hasValueDecimal.
     */
    public void setValue(boolean value) {
        mapAllData.put("value", value);
    }
    public void setValue(String value) {
        mapAllData.put("value", value);
    }
    public void setValue(double value) {
        mapAllData.put("value", value);
    }

    /**
     * Anything but a String value gives empty text, never null.
     */
    public String getValueString() {
        if (mapAllData.containsKey("value") && (mapAllData.get("value") != null) && (mapAllData.get("value") instanceof String)) {
            return (String) mapAllData.get("value");
        }
        return "";
    }
    public boolean getValueBoolean() {
        if (mapAllData.containsKey("value") && (mapAllData.get("value") != null) && (mapAllData.get("value") instanceof Boolean)) {
            return (Boolean) mapAllData.get("value");
        }
        return false;
    }
    /**
     * True for any Number value, so it agrees with getValueDecimal returning non-null.
     */
    public boolean hasValueDecimal() {
        if (mapAllData.containsKey("value")) {
            Object valueObj = mapAllData.get("value");

            if (valueObj instanceof Double) {
                return true;
            } else if (valueObj instanceof Float) {
                return true;
            } else if (valueObj instanceof Integer) {
                return true;
            } else if (valueObj instanceof Number) {
                return true;
            }
        }
        return false;
    }
    /**
     * Every Number becomes a double, e.g. an Integer 5 or a Long 5 both give 5.0; any other value,
     * or none, gives null.
     */
    public Double getValueDecimal() {
        if (mapAllData.containsKey("value")) {
            Object valueObj = mapAllData.get("value");

            if (valueObj instanceof Double) {
                return (Double) valueObj;
            } else if (valueObj instanceof Float) {
                return ((Float) valueObj).doubleValue();
            } else if (valueObj instanceof Integer) {
                return ((Integer) valueObj).doubleValue();
            } else if (valueObj instanceof Number) {
                return ((Number) valueObj).doubleValue();
            }
        }
        return null;
    }
    /**
     * A value that is not a HashMap yields a new empty map that is not stored, so writes to it are
     * lost.
     */
    public HashMap<String, Object> getValueParentMap() {
        if (mapAllData.containsKey("value") && (mapAllData.get("value") != null) && (mapAllData.get("value") instanceof HashMap)) {
            return (HashMap<String, Object>) mapAllData.get("value");
        }
        return new HashMap<>();
    }
    /**
     * Null when the parent map lacks a key entry, e.g. when no parent was chosen.
     */
    public String getValueParentKey() {
        HashMap<String, Object> parentMap = getValueParentMap();
        if ((parentMap != null) && parentMap.containsKey("key")) {
            return (String) parentMap.get("key");
        }
        return null;
    }
    public String getValueParentName() {
        HashMap<String, Object> parentMap = getValueParentMap();
        if ((parentMap != null) && parentMap.containsKey("name")) {
            return (String) parentMap.get("name");
        }
        return null;
    }

    public String getName() {
        if (mapAllData.containsKey("name") && (mapAllData.get("name") != null) && (mapAllData.get("name") instanceof String)) {
            return (String) mapAllData.get("name");
        }
        return null;
    }
    /**
     * Empty text stands in for a missing or non-text name.
     */
    public String printName() {
        String printedName = getName();
        return printedName == null ? "" : printedName;
    }

    public String getHelp() {
        if (mapAllData.containsKey("help") && (mapAllData.get("help") != null) && (mapAllData.get("help") instanceof String)) {
            return (String) mapAllData.get("help");
        }
        return null;
    }

    public String getCheck() {
        if (mapAllData.containsKey("check") && (mapAllData.get("check") != null) && (mapAllData.get("check") instanceof String)) {
            return (String) mapAllData.get("check");
        }
        return null;
    }
    /**
     * Limits are read only from String values and parsed by Double.valueOf. A text that is not a
     * number throws NumberFormatException, while a numeric non-string value yields null and turns
     * the rule off.
     */
    private Double getCheckParam1Decimal() {
        if (mapAllData.containsKey("checkParam1")) {
            Object param1Obj = mapAllData.get("checkParam1");

            if (param1Obj instanceof String) {
                return Double.valueOf((String) param1Obj);
            }
        }
        return null;
    }
    private Double getCheckParam2Decimal() {
        if (mapAllData.containsKey("checkParam2")) {
            Object param2Obj = mapAllData.get("checkParam2");

            if (param2Obj instanceof String) {
                return Double.valueOf((String) param2Obj);
            }
        }
        return null;
    }
    /**
     * No rule, "none" or an unknown rule name never warns. With checkParam1 "36" and checkParam2
     * "38", a value of 37.2 or 38 warns under decimal-internal because both bounds are inclusive,
     * and 38.5 or 35 warns under decimal-external. A missing value or limit gives no warning.
     */
    public boolean isWarning() {
        String checkRule = getCheck();
        boolean isWarning = false;
        if ((checkRule == null) || checkRule.equals("none")) {
            return isWarning;
        } else if (checkRule.equals("text-filled")) {
            isWarning = (getValueString() != null) && !getValueString().isEmpty();
        } else if (checkRule.equals("text-notFilled")) {
            isWarning = (getValueString() == null) || getValueString().isEmpty();
        } else if (checkRule.equals("checkbox-checked")) {
            isWarning = getValueBoolean();
        } else if (checkRule.equals("checkbox-notChecked")) {
            isWarning = !getValueBoolean();
        } else if (checkRule.equals("decimal-gt")) {
            isWarning = (getValueDecimal() != null) && (getCheckParam1Decimal() != null) &&
                    getValueDecimal() > getCheckParam1Decimal();
        } else if (checkRule.equals("decimal-lt")) {
            isWarning = (getValueDecimal() != null) && (getCheckParam1Decimal() != null) &&
                    getValueDecimal() < getCheckParam1Decimal();
        } else if (checkRule.equals("decimal-internal")) {
            isWarning = (getValueDecimal() != null) && (getCheckParam1Decimal() != null) && (getCheckParam2Decimal() != null) &&
                    (getCheckParam1Decimal() <= getValueDecimal()) && (getCheckParam2Decimal() >= getValueDecimal());
        } else if (checkRule.equals("decimal-external")) {
            isWarning = (getValueDecimal() != null) && (getCheckParam1Decimal() != null) && (getCheckParam2Decimal() != null) &&
                    ((getCheckParam1Decimal() > getValueDecimal()) || (getCheckParam2Decimal() < getValueDecimal()));
        }
        return isWarning;
    }

    public boolean isRequired() {
        if (mapAllData.containsKey("required") && (mapAllData.get("required") != null) && (mapAllData.get("required") instanceof Boolean)) {
            return (Boolean) mapAllData.get("required");
        }
        return false;
    }
    /**
     * Fields not marked required always pass. A text field needs non-empty text, a decimal field
     * any number, a checkbox a checked box and a parent field a non-empty key. TITLE, LABEL and
     * DIVIDER fields pass even when required.
     */
    public boolean checkRequired() {
        if (!isRequired()) {
            return true;
        }

        if (getFieldType() == FieldType.TEXT) {
            if ((getValueString() == null) || getValueString().isEmpty()) {
                return false;
            }
        } else if (getFieldType() == FieldType.DECIMAL) {
            if (getValueDecimal() == null) {
                return false;
            }
        } else if (getFieldType() == FieldType.CHECKBOX) {
            if (!getValueBoolean()) {
                return false;
            }
        } else if (getFieldType() == FieldType.PARENT) {
            if ((getValueParentKey() == null) || getValueParentKey().isEmpty()) {
                return false;
            }
        }

        return true;
    }

}
