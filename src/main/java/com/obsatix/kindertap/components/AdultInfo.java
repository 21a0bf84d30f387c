/*
 * Wraps one adult's record map, either read by id through DatabaseUtils.readDocument or passed in,
 * and answers questions about it. Only id is copied into a field at construction. Every other
 * getter reads the map on each call and returns null, empty text or a default when the map or key
 * is missing. The birth date is parsed once and cached, and getNextBirthday and printAge build on
 * it. Location and group policy lookups combine the map with the current location from
 * DatabaseUtils.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.EmployeeRoleUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GenderUtils;
import com.obsatix.kindertap.utils.GroupPolicyUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

public class AdultInfo {
    private String id = null;
    private Date birthDate = null;


    /**
     * Backing record; it stays null for the no-argument constructor and when a read by id returns
     * nothing.
     */
    private  Map<String, Object> mapAllData = null;


    public AdultInfo() {
        id = null;
        mapAllData = null;
    }

    public AdultInfo(String adultId) {
        mapAllData = DatabaseUtils.readDocument(adultId);
        if (mapAllData == null) {
            return;
        }
        id = (String) mapAllData.get("id");
    }

    public AdultInfo(Map<String, Object> adultInfo) {
        mapAllData = adultInfo;
        if (mapAllData != null) {
            id = (String) mapAllData.get("id");
        }
    }

    public String getId() {
        return id;
    }
    /**
     * Changes only the field; the map's id entry is left as it was.
     */
    public void setId(String adultId) {
        id = adultId;
    }

    public String getCustomer() {
        if (mapAllData != null) {
            return (String) mapAllData.get("customer");
        }
        return null;
    }

    public String getName() {
        if (mapAllData != null) {
            return (String) mapAllData.get("name");
        }
        return null;
    }
    public String getLastName() {
        if (mapAllData != null) {
            return (String) mapAllData.get("lastName");
        }
        return null;
    }

    public Date getBirthDate() {
        if (mapAllData != null) {
            // Parsed by FormatUtils on first use and reused afterwards; a null parse result is
            // parsed again on the next call.
            if (birthDate == null) {
                birthDate = FormatUtils.getDateFromString_yyyyMMdd((String) mapAllData.get("birthDate"));
            }
            return birthDate;
        }
        return null;
    }
    public Date getNextBirthday() {
        Date currentDate = FormatUtils.getCurrentDate();
        Date birthDate = getBirthDate();
        if (birthDate == null) {
            return null;
        }
        // Shifts the birth date by the difference in calendar years so it lands in the current
        // year, and uses the following year's date if that moment is already earlier than now. For
        // example, someone born in March gets March of the next year when seen in June, but March
        // of this year when seen in January.
        Date nextBirthday = DateUtils.addYears(birthDate, FormatUtils.getYear(currentDate) - FormatUtils.getYear(birthDate));
        if (currentDate.getTime() > nextBirthday.getTime()) {
            nextBirthday = DateUtils.addYears(nextBirthday, 1);
        }

        return nextBirthday;
    }

    /**
     * Any gender that GenderUtils does not report as female, including a null one, gets the male
     * placeholder.
     */
    public int getPhotoPlaceholder() {
        if (GenderUtils.isGenderFemale(getGender())) {
            return R.drawable.ic_placeholder_user_female;
        } else {
            return R.drawable.ic_placeholder_user_male;
        }
    }

    public String getPhoto() {
        if (mapAllData != null) {
            return (String) mapAllData.get("photo");
        }
        return null;
    }
    public String getGender() {
        if (mapAllData != null) {
            return (String) mapAllData.get("gender");
        }
        return null;
    }

    public String printName() {
        return FormatUtils.printPersonalName(getName() + " " + getLastName());
    }

    public String printAge() {
        return FormatUtils.printAgeInYears(getBirthDate());
    }

    /**
     * A null separator means ", ". Only entries of the phoneNumbers list with a non-empty value
     * are joined, so blanks never leave doubled separators: values "1", "" and "2" with " / " give
     * "1 / 2". A missing, empty or non-list field yields "".
     */
    public String printPhoneNumbersList(String separator) {
        if (separator == null) {
            separator = ", ";
        }

        String phonesFormatted = "";
        if ((mapAllData != null) && mapAllData.containsKey("phoneNumbers") && (mapAllData.get("phoneNumbers") instanceof List) &&
                (((List<Map>) mapAllData.get("phoneNumbers")).size() > 0)) {
            for (Map phone: (List<Map>) mapAllData.get("phoneNumbers")) {
                if ((phone.get("value") != null) && (phone.get("value").toString().length() > 0)) {
                    if (phonesFormatted.length() > 0) {
                        phonesFormatted += separator;
                    }
                    phonesFormatted += phone.get("value").toString();
                }
            }
        }

        return phonesFormatted;
    }

    /**
     * Joins the value entries of the email list the same way printPhoneNumbersList joins phone
     * numbers.
     */
    public String printEmailsList(String separator) {
        if (separator == null) {
            separator = ", ";
        }

        String emailsFormatted = "";
        if ((mapAllData != null) && mapAllData.containsKey("email") && (mapAllData.get("email") instanceof List) &&
                (((List<Map>) mapAllData.get("email")).size() > 0)) {
            for (Map email: (List<Map>) mapAllData.get("email")) {
                if ((email.get("value") != null) && (email.get("value").toString().length() > 0)) {
                    if (emailsFormatted.length() > 0) {
                        emailsFormatted += separator;
                    }
                    emailsFormatted += email.get("value").toString();
                }
            }
        }

        return emailsFormatted;
    }

    /**
     * Counts entries of the email list whose verified flag is true; with no list the count is 0.
     */
    public int getNumEmailsVerified() {
        int numEmailsVerified = 0;
        if ((mapAllData != null) && mapAllData.containsKey("email") && (mapAllData.get("email") instanceof List) &&
                (((List<Map>) mapAllData.get("email")).size() > 0)) {
            for (Map email: (List<Map>) mapAllData.get("email")) {
                if (email.containsKey("verified") && (email.get("verified") != null) && ((boolean) email.get("verified"))) {
                    numEmailsVerified++;
                }
            }
        }

        return numEmailsVerified;
    }

    /**
     * Resolves the policy list against the current location; without a policy list an empty
     * GroupPolicyInfo is returned rather than null.
     */
    public GroupPolicyUtils.GroupPolicyInfo getGroupPolicy() {
        if ((mapAllData != null) && mapAllData.containsKey("groupPolicy") && (mapAllData.get("groupPolicy") instanceof List)) {
            return GroupPolicyUtils.getGroupPolicy((List) mapAllData.get("groupPolicy"), DatabaseUtils.getCurrentLocationId());
        }

        return new GroupPolicyUtils.GroupPolicyInfo();
    }

    /**
     * Three outcomes: no locations key gives a new empty list, a key holding anything but a list
     * (null included) gives null, and a list is returned as the stored object itself.
     */
    public List<String> getLocations() {
        if ((mapAllData != null) && mapAllData.containsKey("locations")) {
            Object locations = mapAllData.get("locations");

            if (locations instanceof List) {
                try {
                    return (List<String>) locations;
                } catch (Exception ex) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return new ArrayList<>();
        }
    }
    /**
     * False whenever the map, the key or a list value is missing.
     */
    public boolean containsLocation(String locationId) {
        return (mapAllData != null) && mapAllData.containsKey("locations") &&
                (mapAllData.get("locations") instanceof List) && (((List<String>) mapAllData.get("locations")).contains(locationId));
    }

    /**
     * An adult counts as an employee only when employeeRole holds non-empty text.
     */
    public boolean isEmployee() {
        return  (mapAllData != null) && mapAllData.containsKey("employeeRole") && (mapAllData.get("employeeRole") != null) &&
                !((String) mapAllData.get("employeeRole")).isEmpty();
    }
    /**
     * Formats the role using the parsed gender; non-employees get empty text.
     */
    public String printEmployeeRole() {
        return  ((mapAllData != null) && mapAllData.containsKey("employeeRole") && (mapAllData.get("employeeRole") != null)) &&
                !((String) mapAllData.get("employeeRole")).isEmpty() ?
                EmployeeRoleUtils.printEmployeeRole((String) mapAllData.get("employeeRole"), GenderUtils.parseGender(getGender())) : "";
    }

    /**
     * Returns the raw map's string form, or empty text when there is no map.
     */
    public String printMap() {
        return mapAllData != null ? mapAllData.toString() : "";
    }


}
