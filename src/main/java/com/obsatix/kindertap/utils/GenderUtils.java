/*
 * Converts gender between the stored codes "m" and "f", the Gender enum and localized labels.
 * parseGender turns null or any other string into ND. getGender_dbFormat turns ND back into null,
 * so unknown and missing codes both print as not specified, except through printGender(String).
 */
package com.obsatix.kindertap.utils;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

public class GenderUtils {

    /**
     * Null gives "", while any unknown code, such as "x", gives the not-specified label.
     */
    public static String printGender(String gender) {
        if (gender == null) {
            return "";
        }
        return printGender(parseGender(gender));
    }

    public static String printGender(Gender gender) {
        if (gender == null) {
            return App.getContext().getString(R.string.translate_gender_not_specified);
        }

        switch (gender) {
            case MALE:
                return App.getContext().getString(R.string.translate_gender_male);
            case FEMALE:
                return App.getContext().getString(R.string.translate_gender_female);
            case ND:
            default:
                return App.getContext().getString(R.string.translate_gender_not_specified);
        }
    }

    public static Gender parseGender(String dbValue) {
        if (dbValue == null) {
            return Gender.ND;
        }

        switch (dbValue) {
            case "m":
                return Gender.MALE;
            case "f":
                return Gender.FEMALE;
            default:
                return Gender.ND;
        }
    }


    /**
     * gender must not be null, because a switch on a null enum throws NullPointerException.
     */
    public static String getGender_dbFormat(Gender gender) {

        switch (gender) {
            case MALE:
                return "m";
            case FEMALE:
                return "f";
            case ND:
            default:
                return null;
        }
    }

    public static boolean isGenderMale(String dbValue) {
        return parseGender(dbValue) == Gender.MALE;
    }

    public static boolean isGenderFemale(String dbValue) {
        return parseGender(dbValue) == Gender.FEMALE;
    }

    public enum Gender{
        ND,
        MALE,
        FEMALE;
    }
}
