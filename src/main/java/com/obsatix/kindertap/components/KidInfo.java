/*
 * Holds one child's profile, built from explicit values, from a stored data map, from a document
 * read by id through DatabaseUtils, or from a Parcel. The Parcel constructor and writeToParcel
 * must read and write fields in exactly the same order. A copy made with getCopyWithKidPostMap
 * carries an extra post map, and the quantity, date and media getters read from it. The parsed
 * birth date and the relations list are cached lazily. compareTo orders children by first name,
 * then last name, then post start date.
 */
package com.obsatix.kindertap.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GenderUtils;
import com.obsatix.kindertap.utils.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Parcelable so instances can be passed between Android components, and Comparable so
 * lists of children can be sorted.
 */
public class KidInfo implements Comparable<KidInfo>, Parcelable {

    private String kidId;
    private String kidCustomer;
    private String kidName;
    private String kidLastName;
    /**
     * Cleared by setKidBirthDate and never written to the Parcel, so an unparcelled instance
     * parses the birth date string again on first use.
     */
    private Date birthDate = null; // used to optimize the parsing of the birth date
    private String kidBirthDate;
    private String kidPhoto;
    private String kidGender;
    private String kidGroup;
    private String kidInTime;
    private String kidOutTime;
    private boolean kidPresent;
    private List<List<String>> kidAttendances;
    private List<Map<String, Object>> kidJustifications;
    /**
     * Set only through getCopyWithKidPostMap or the Parcel constructor; read through the keys
     * "qty", "date", "dateStop" and "medias".
     */
    private Map<String, Object> kidPostMap;
    /**
     * Raw source map kept by the map and id constructors; getRelations reads "relations" from it
     * before falling back to a database read. It stays null after the value constructor, so copies
     * lose it.
     */
    private Map<String, Object> mapAllData;

    /**
     * Lazy cache filled by getRelations; it is not parcelled, so it is rebuilt after unparcelling.
     */
    private List<Map<String, Object>> kidRelations;

    /**
     * Stores the attendance and justification lists by reference, leaves kidPostMap and mapAllData
     * null, and logs every creation at error level.
     */
    public KidInfo(String _kidId, String _kidCustomer, String _kidName, String _kidLastName, String _kidBirthDate, String _kidPhoto, String _kidGender, String _kidGroup, String _kidInTime, String _kidOutTime, boolean _kidPresent, List<List<String>> _kidAttendances, List<Map<String, Object>> _kidJustifications) {
        kidId = _kidId;
        kidCustomer = _kidCustomer;
        kidName = _kidName;
        kidLastName = _kidLastName;
        kidBirthDate = _kidBirthDate;
        kidPhoto = _kidPhoto;
        kidGender = _kidGender;
        kidGroup = _kidGroup;
        kidInTime = _kidInTime;
        kidOutTime = _kidOutTime;
        kidPresent = _kidPresent;
        kidAttendances = _kidAttendances;
        kidJustifications = _kidJustifications;
        kidRelations = null;
        LogUtils.e("CREATE_KID_INFO", kidId + " - " + kidName + " " + kidLastName + " inTime:" + kidInTime + " outTime:" + kidOutTime);
    }

    /**
     * Each field is cast to String, so a stored value of another type throws ClassCastException.
     * Group, presence and attendance data are not in the map and are reset; a null map leaves
     * every field at its Java default.
     */
    public KidInfo(Map<String, Object> kidMapAllData) {
        mapAllData = kidMapAllData;

        if (mapAllData != null) {
            kidId = (String) mapAllData.get("id");
            kidCustomer = (String) mapAllData.get("customer");
            kidName = (String) mapAllData.get("name");
            kidLastName = (String) mapAllData.get("lastName");
            kidBirthDate = (String) mapAllData.get("birthDate");
            kidPhoto = (String) mapAllData.get("photo");
            kidGender = (String) mapAllData.get("gender");
            kidGroup = null;
            kidInTime = (String) mapAllData.get("inTime");
            kidOutTime = (String) mapAllData.get("outTime");
            kidPresent = false;
            kidAttendances = null;
            kidJustifications = null;
            kidRelations = null;
        }
    }

    /**
     * If DatabaseUtils finds no document, every field, kidId included, stays at its default, so
     * the id passed in is not kept.
     */
    public KidInfo(String _kidId) {
        mapAllData = DatabaseUtils.readDocument(_kidId);

        if (mapAllData != null) {
            kidId = (String) mapAllData.get("id");
            kidCustomer = (String) mapAllData.get("customer");
            kidName = (String) mapAllData.get("name");
            kidLastName = (String) mapAllData.get("lastName");
            kidBirthDate = (String) mapAllData.get("birthDate");
            kidPhoto = (String) mapAllData.get("photo");
            kidGender = (String) mapAllData.get("gender");
            kidGroup = null;
            kidInTime = (String) mapAllData.get("inTime");
            kidOutTime = (String) mapAllData.get("outTime");
            kidPresent = false;
            kidAttendances = null;
            kidJustifications = null;
            kidRelations = null;
        }
    }

    /**
     * Mirrors writeToParcel field by field; changing the order or count of fields in one requires
     * the same change in the other.
     */
    protected KidInfo(Parcel in) {
        kidId = in.readString();
        kidCustomer = in.readString();
        kidName = in.readString();
        kidLastName = in.readString();
        kidBirthDate = in.readString();
        kidPhoto = in.readString();
        kidGender = in.readString();
        kidGroup = in.readString();
        kidInTime = in.readString();
        kidOutTime = in.readString();
        kidPresent = in.readByte() != 0;
        // A count of -1 stands for a null list and 0 for an empty one, so both round-trip as they
        // were.
        int size1 = in.readInt();
        if (size1 < 0) {
            kidAttendances = null;
        } else {
            kidAttendances = new ArrayList<>();
            for (int i = 0; i < size1; i++) {
                List<String> inKidAttendances = new ArrayList<>();
                in.readStringList(inKidAttendances);
                kidAttendances.add(inKidAttendances);
            }
        }
        int size2 = in.readInt();
        if (size2 < 0) {
            kidJustifications = null;
        } else {
            kidJustifications = new ArrayList<>();
            for (int i = 0; i < size2; i++) {
                Map<String, Object> inKidJustifications = new HashMap<>();
                in.readMap(inKidJustifications, Object.class.getClassLoader());
                kidJustifications.add(inKidJustifications);
            }
        }
        // Parcel stores a null map with a negative count that reads back as no entries, so both a
        // null map and an empty one come back as null here.
        kidPostMap = new HashMap<>();
        in.readMap(kidPostMap, Object.class.getClassLoader());
        if (kidPostMap.isEmpty()) {
            kidPostMap = null;
        }
        mapAllData = new HashMap<>();
        in.readMap(mapAllData, Object.class.getClassLoader());
        if (mapAllData.isEmpty()) {
            mapAllData = null;
        }
    }

    /**
     * Writes in the order the Parcel constructor reads. Map values must be types Parcel can write.
     * birthDate and kidRelations are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kidId);
        dest.writeString(kidCustomer);
        dest.writeString(kidName);
        dest.writeString(kidLastName);
        dest.writeString(kidBirthDate);
        dest.writeString(kidPhoto);
        dest.writeString(kidGender);
        dest.writeString(kidGroup);
        dest.writeString(kidInTime);
        dest.writeString(kidOutTime);
        dest.writeByte((byte) (kidPresent ? 1 : 0));
        // -1 is the marker the Parcel constructor tests for to restore a null list.
        if (kidAttendances == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(kidAttendances.size());
            for (List<String> t : kidAttendances) {
                dest.writeStringList(t);
            }
        }
        if (kidJustifications == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(kidJustifications.size());
            for (Map<String, Object> t : kidJustifications) {
                dest.writeMap(t);
            }
        }
        dest.writeMap(kidPostMap);
        dest.writeMap(mapAllData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild instances from a Parcel.
     */
    public static final Creator<KidInfo> CREATOR = new Creator<KidInfo>() {
        @Override
        public KidInfo createFromParcel(Parcel in) {
            return new KidInfo(in);
        }

        @Override
        public KidInfo[] newArray(int size) {
            return new KidInfo[size];
        }
    };

    /**
     * Shallow copy that shares the attendance and justification lists with this instance and drops
     * the post map, mapAllData and the cached relations.
     */
    public KidInfo getCopy() {
        return new KidInfo(kidId, kidCustomer, kidName, kidLastName, kidBirthDate, kidPhoto, kidGender, kidGroup, kidInTime, kidOutTime, kidPresent, kidAttendances, kidJustifications);
    }

    /**
     * Same shallow copy as getCopy, with the given post map attached so the post getters and
     * compareTo's third key work on the copy.
     */
    public KidInfo getCopyWithKidPostMap(Map<String, Object> mapKidPost) {
        KidInfo newKidInfo = new KidInfo(kidId, kidCustomer, kidName, kidLastName, kidBirthDate, kidPhoto, kidGender, kidGroup, kidInTime, kidOutTime, kidPresent, kidAttendances, kidJustifications);
        newKidInfo.setKidPostMap(mapKidPost);
        return newKidInfo;
    }

    public String getKidId() {
        return kidId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public String getKidCustomer() {
        return kidCustomer;
    }

    public void setKidCustomer(String kidCustomer) {
        this.kidCustomer = kidCustomer;
    }

    public String getKidName() {
        return kidName;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    public String getKidLastName() {
        return kidLastName;
    }

    public void setKidLastName(String kidLastName) {
        this.kidLastName = kidLastName;
    }

    /**
     * Parses the stored yyyyMMdd string on the first call and returns the cached Date afterwards;
     * returns null when no birth date string is set.
     */
    public Date getKidBirthDate() {
        // Convert kidBirthDate String to Date
        if (kidBirthDate != null) {
            if (birthDate == null) {
                birthDate = FormatUtils.getDateFromString_yyyyMMdd(kidBirthDate);
            }
            return birthDate;
        }
        return null;
    }

    /**
     * Shifts the birth date forward by the year difference to today. If that date has already
     * passed, it shifts one more year. For example, for a child born in May, checked in June six
     * years later, shifting by 6 gives a May date that has passed, so it shifts by 7 instead.
     */
    public Date getNextBirthday() {
        // Returns the next birthday not the date of this current year
        Date today = FormatUtils.getCurrentDate();
        Date birthDate = getKidBirthDate();

        if(birthDate == null) {return null;}

        // addYears goes through Calendar, so a 29 February birth date moves to 28 February in a
        // non-leap target year.
        Date nextBirthday = org.apache.commons.lang3.time.DateUtils.addYears(birthDate, FormatUtils.getYear(today) - FormatUtils.getYear(birthDate));
        if (today.getTime() > nextBirthday.getTime()) {
            Date nextNextBirthday = org.apache.commons.lang3.time.DateUtils.addYears(birthDate, FormatUtils.getYear(today) - FormatUtils.getYear(birthDate) + 1);
            return nextNextBirthday;
        }
        return nextBirthday;
    }

    /**
     * Clearing the cache forces getKidBirthDate to parse the new string instead of returning the
     * old date.
     */
    public void setKidBirthDate(String kidBirthDate) {
        this.kidBirthDate = kidBirthDate;
        this.birthDate = null;
    }

    /**
     * Returns the female placeholder only when GenderUtils reports female; every other gender
     * value gets the male placeholder.
     */
    public int getKidPhotoPlaceholder(){
        if (GenderUtils.isGenderFemale(getKidGender())) {
            return R.drawable.ic_placeholder_kid_female;
        } else {
            return R.drawable.ic_placeholder_kid_male;
        }
    }

    public String getKidPhoto() {
        return kidPhoto;
    }

    public void setKidPhoto(String kidPhoto) {
        this.kidPhoto = kidPhoto;
    }

    public boolean isKidPresent() {
        return kidPresent;
    }

    /**
     * True only when the list exists and has at least one entry.
     */
    public boolean hasAttendances() {
        return (kidAttendances != null && kidAttendances.size() > 0);
    }

    public boolean hasJustifications() {
        return (kidJustifications != null && kidJustifications.size() > 0);
    }

    public String getKidGender() {
        return kidGender;
    }

    public void setKidGender(String kidGender) {
        this.kidGender = kidGender;
    }

    public String getKidGroup() {
        return kidGroup;
    }

    public void setKidGroup(String kidGroup) {
        this.kidGroup = kidGroup;
    }

    public String getKidInTime() {
        return kidInTime;
    }

    public void setKidInTime(String kidInTime) {
        this.kidInTime = kidInTime;
    }

    public String getKidOutTime() {
        return kidOutTime;
    }

    public void setKidOutTime(String kidOutTime) {
        this.kidOutTime = kidOutTime;
    }

    public boolean getKidPresent() {
        return kidPresent;
    }

    public void setKidPresent(boolean kidPresent) {
        this.kidPresent = kidPresent;
    }

    public List<List<String>> getKidAttendances() {
        return kidAttendances;
    }

    public void setKidAttendances(List<List<String>> kidAttendances) {
        this.kidAttendances = kidAttendances;
    }

    public List<Map<String, Object>> getKidJustifications() {
        return kidJustifications;
    }

    public void setKidJustifications(List<Map<String, Object>> kidJustifications) {
        this.kidJustifications = kidJustifications;
    }

    /**
     * Private so a post map can only be attached through getCopyWithKidPostMap.
     */
    private void setKidPostMap(Map<String, Object> postMap) {
        this.kidPostMap = postMap;
    }

    public Map<String, Object> getKidPostMap() {
        return kidPostMap;
    }

    /**
     * Expects post data shaped like {"qty": {"n": 3L}}, which gives 3. It returns -1 when there is
     * no post map or "qty" is not a map. "n" must hold a Long, because the cast to long unboxes
     * it.
     */
    public int getKidPostQuantity() {
        if (kidPostMap == null) {
            return -1;
        }
        Object qtyMap = kidPostMap.get("qty");
        if (!(qtyMap instanceof Map<?, ?>)) {
            return -1;
        }
        Map qtyMapNew = (Map) kidPostMap.get("qty");
        if (qtyMapNew == null) {
            return -1;
        }
        return (int) ((long) qtyMapNew.get("n"));
    }

    /**
     * Returns "" when there is no post map or no "qty" map, and returns whatever "text" holds
     * otherwise, null included.
     */
    public String getKidPostQuantityText() {
        if (kidPostMap == null) {
            return "";
        }
        Object qtyMap = kidPostMap.get("qty");
        if (!(qtyMap instanceof Map<?, ?>)) {
            return "";
        }
        Map qtyMapNew = (Map) kidPostMap.get("qty");
        if (qtyMapNew == null) {
            return "";
        }
        return (String) qtyMapNew.get("text");
    }

    /**
     * Returns null when there is no post map or no "date" key; the stored value must be a String.
     */
    public String getKidPostDateStart() {
        if (kidPostMap != null && kidPostMap.containsKey("date")) {
            return (String) kidPostMap.get("date");
        }
        return null;
    }

    /**
     * Same lookup as getKidPostDateStart, using the "dateStop" key.
     */
    public String getKidPostDateStop() {
        if (kidPostMap != null && kidPostMap.containsKey("dateStop")) {
            return (String) kidPostMap.get("dateStop");
        }
        return null;
    }

    /**
     * Null fields sort before non-null ones, and strings are compared case-insensitively. When the
     * first names tie, it falls through to the last names, and then to the post start dates, which
     * are compared as plain strings.
     */
    @Override
    public int compareTo(KidInfo o) {
        if (this.kidName == null && o.kidName == null) {
            return 0;
        }
        if (this.kidName == null) {
            return -1;
        }
        if (o.kidName == null) {
            return 1;
        }
        if (this.kidName.compareToIgnoreCase(o.kidName) != 0) {
            return this.kidName.compareToIgnoreCase(o.kidName);
        }

        // Two null last names end the comparison as equal, so post dates are not consulted in that
        // case.
        if (this.kidLastName == null && o.kidLastName == null) {
            return 0;
        }
        if (this.kidLastName == null) {
            return -1;
        }
        if (o.kidLastName == null) {
            return 1;
        }
        if (this.kidLastName.compareToIgnoreCase(o.kidLastName) != 0) {
            return this.kidLastName.compareToIgnoreCase(o.kidLastName);
        }

        // Children without a post map have no start date, so they sort before copies that carry
        // one.
        String postDateStart = getKidPostDateStart();
        // no start date
        if (postDateStart == null && o.getKidPostDateStart() == null) {
            return 0;
        }
        if (postDateStart == null) {
            return -1;
        }
        if (o.getKidPostDateStart() == null) {
            return 1;
        }
        if (postDateStart.compareToIgnoreCase(o.getKidPostDateStart()) != 0) {
            return postDateStart.compareToIgnoreCase(o.getKidPostDateStart());
        }
        return 0;
    }

    /**
     * Joins first and last name with a space and passes the result to FormatUtils for display
     * formatting.
     */
    public String printKidName() {
        return FormatUtils.printPersonalName(getKidName() + " " + getKidLastName());
    }

    /**
     * Uses the lazily cached birth date, so repeated calls do not parse the string again.
     */
    public String printKidAge() {
        return FormatUtils.printAge(getKidBirthDate());
    }

    public String printKidAgeInYears() {
        return FormatUtils.printAgeInYears(getKidBirthDate());
    }

    /**
     * Returns null when there is no post map or "medias" is not an ArrayList. Otherwise it returns
     * the keys of media entries that are visible both in the post and in their own stored
     * document, without duplicates, and it does one database read per candidate key.
     */
    public ArrayList<String> getKidMedias() {
        if (kidPostMap == null) {
            return null;
        }
        if (kidPostMap != null && kidPostMap.containsKey("medias") && kidPostMap.get("medias") instanceof ArrayList) {
            // Read the medias list, resetting it if its entries are not maps
            ArrayList<Map<String, Object>> kidMedias = new ArrayList<>();
            try {
                kidMedias = (ArrayList<Map<String, Object>>) kidPostMap.get("medias");
                // Only the first element is checked. If it is not a map, the whole list is
                // replaced with an empty one and no keys are returned.
                if (kidMedias.size() > 0 && !(kidMedias.get(0) instanceof Map<?, ?>)) {
                    LogUtils.e("RESET", "medias");
                    kidMedias = new ArrayList<>();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Collect keys of medias that are neither hidden nor duplicated
            ArrayList<String> unprotectedMedias = new ArrayList<>();

            // Cycle through all medias
            for (Map<String, Object> mediaData : kidMedias) {
                // A "hidden" entry must hold a Boolean for the cast. The contains check on the
                // result list drops repeated keys in O(n) per entry.
                if ((mediaData.containsKey("hidden") && (boolean) mediaData.get("hidden"))
                        || unprotectedMedias.contains((String) mediaData.get("key"))) {
                    // hidden or already added
                    continue;
                }

                // check if one of the remaining is still hidden
                Map mediaDocument = DatabaseUtils.readDocument((String) mediaData.get("key"));
                // A media whose document cannot be read is treated the same as a hidden one and is
                // left out.
                if (mediaDocument == null || (mediaDocument.containsKey("hidden") && (boolean) mediaDocument.get("hidden"))) {
                    // hidden
                    continue;
                }

                // add unhidden media to list
                unprotectedMedias.add((String) mediaData.get("key"));
            }

            return unprotectedMedias;
        }
        return null;
    }

    /**
     * Loads relations once, preferring mapAllData and falling back to reading the document by
     * kidId.
     */
    public List<Map<String, Object>> getRelations() {
        if (kidRelations == null) {
            if (mapAllData != null &&
                    mapAllData.containsKey("relations") &&
                    mapAllData.get("relations") != null &&
                    mapAllData.get("relations") instanceof List) {
                kidRelations = (List<Map<String, Object>>) mapAllData.get("relations");
            } else {
                Map mapKid = DatabaseUtils.readDocument(kidId);
                if (mapKid != null &&
                        mapKid.containsKey("relations") &&
                        mapKid.get("relations") != null &&
                        mapKid.get("relations") instanceof List) {
                    kidRelations = (List<Map<String, Object>>) mapKid.get("relations");
                } else {
                    // Caching an empty list means later calls skip the database read even when no
                    // relations exist.
                    kidRelations = new ArrayList<>();
                }
            }
        }
        return kidRelations;
    }

    /**
     * Collects each relation's "adult" value in order. A relation without that key adds null to
     * the list.
     */
    public List<String> getRelationsIds() {
        List<Map<String, Object>> relsMap = getRelations();
        List<String> rels = new ArrayList<>();
        for (Map<String, Object> relMap : relsMap) {
            rels.add((String) relMap.get("adult"));
        }
        return rels;
    }

}
