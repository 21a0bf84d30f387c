/*
 * Builds the display data for one selectable list row from a raw record given as a Map or as a
 * JSONObject: the title, description, photo, placeholder drawable and badge, plus whether each is
 * shown. Both record constructors pass through initialize. It first resets the display fields,
 * then fills them from keys chosen by SelectionType. Rows are passed between Android components as
 * a Parcelable, so writeToParcel and the Parcel constructor must keep the same field order. Rows
 * sort by title with compareTo, but equals and hashCode use only a case-insensitive id, so
 * ordering and identity rest on different fields.
 */
package com.obsatix.kindertap.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.utils.EmployeeRoleUtils;
import com.obsatix.kindertap.utils.FoodCourseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GenderUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.MessagingUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionRowInfo implements Comparable<SelectionRowInfo>, Parcelable {

    /**
     * Identity key: equals and hashCode compare it lower-cased, so "AB12" and "ab12" are the same
     * row.
     */
    public String id;
    public String title;
    public String description;
    public String username;
    public String photo;
    /**
     * Drawable shown when there is no photo; initialize sets a type-specific value, while the
     * id-only constructor leaves it at 0.
     */
    public int placeholderResourceId;
    public String badge;
    public int badgeResourceId;
    /**
     * Copy of the source record; after a Parcel round trip, an empty map comes back as null.
     */
    public HashMap<String, Object> mapRow;
    /**
     * Set only by the JSONObject constructor; it crosses a Parcel as its string form and is parsed
     * again on arrival.
     */
    public JSONObject jsonRow;
    /**
     * These defaults last only for the id-only constructor; initialize sets description and photo
     * visibility again, while badgeVisibility keeps GONE unless the type is GROUP_TYPE.
     */
    public DescriptionVisibility descriptionVisibility = DescriptionVisibility.GONE;
    public PhotoVisibility photoVisibility = PhotoVisibility.VISIBLE;
    public BadgeVisibility badgeVisibility = BadgeVisibility.GONE;

    /**
     * Reads values back in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected SelectionRowInfo(Parcel in) {
        id                    = in.readString();
        title                 = in.readString();
        description           = in.readString();
        username              = in.readString();
        photo                 = in.readString();
        placeholderResourceId = in.readInt();

        badge                 = in.readString();
        badgeResourceId       = in.readInt();

        // readMap fills the map in place; an empty result becomes null because writeToParcel
        // writes an empty map for null, so the two cannot be told apart.
        mapRow                = new HashMap<>();
        in.readMap(this.mapRow, Object.class.getClassLoader());
        if (this.mapRow.isEmpty()){
            this.mapRow = null;
        }

        jsonRow = null;
        // A null string means no JSON was written; a parse failure is printed and leaves jsonRow
        // null.
        try {
            String jsonStr = in.readString();
            if (jsonStr != null) {
                jsonRow = new JSONObject(jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Enums travel by name() and are restored with valueOf, so the writer and reader must
        // agree on constant names.
        descriptionVisibility = SelectionRowInfo.DescriptionVisibility.valueOf(in.readString());
        photoVisibility       = PhotoVisibility.valueOf(in.readString());
        badgeVisibility       = BadgeVisibility.valueOf(in.readString());
    }

    /**
     * Lets Android rebuild single rows and arrays of rows from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<SelectionRowInfo> CREATOR = new Creator<SelectionRowInfo>() {
        @Override
        public SelectionRowInfo createFromParcel(Parcel in) {
            return new SelectionRowInfo(in);
        }

        @Override
        public SelectionRowInfo[] newArray(int size) {
            return new SelectionRowInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(username);
        dest.writeString(photo);
        dest.writeInt(placeholderResourceId);

        dest.writeString(badge);
        dest.writeInt(badgeResourceId);

        // A null map is written as an empty map so readMap always finds one; the reader turns it
        // back into null.
        dest.writeMap(mapRow != null ? mapRow : new HashMap<>());

        // A null jsonRow is written as a null string, which the reader checks before parsing.
        dest.writeString((jsonRow != null ? jsonRow.toString() : null));

        // All three visibility fields must be non-null here, since name() is called on each.
        dest.writeString(descriptionVisibility.name());
        dest.writeString(photoVisibility.name());
        dest.writeString(badgeVisibility.name());
    }

    // === [Constructores] ===

    public SelectionRowInfo(String id) {
        // Leaves every display field at its Java or field-initializer default; such a row equals
        // any row with the same id, ignoring case.
        this.id = id;
    }

    public SelectionRowInfo(SelectionType type, Map<String, Object> map) {
        // jsonRow stays null on this path.
        initialize(type, map);
    }

    public SelectionRowInfo(SelectionType type, JSONObject objJson){
        // jsonRow keeps the original object even if converting it below fails.
        this.jsonRow = objJson;
        HashMap<String, Object> map = new HashMap<>();
        // If jsonToHashMap throws, map stays the empty HashMap, so initialize still runs the type
        // branch and every key lookup returns null.
        try {
            map = JsonUtils.jsonToHashMap(objJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initialize(type, map);
    }

    // === [Inicializador] ===

    private void initialize(SelectionType type, Map<String, Object> map) {
        // Resets the display fields so each branch sets only what it needs: description stays ""
        // and photo stays null unless a branch assigns them. badge and badgeResourceId are not
        // reset here.
        this.id                    = null;
        this.title                 = "";
        this.description           = "";
        this.username              = null;
        this.photo                 = null;
        this.placeholderResourceId = R.drawable.ic_placeholder_base;
        // Stored before the early returns, so UNMAPPED rows still keep their source map.
        this.mapRow                = FormatUtils.convertMapToHashMap(map);
        this.descriptionVisibility = SelectionRowInfo.DescriptionVisibility.GONE;
        this.photoVisibility       = SelectionRowInfo.PhotoVisibility.VISIBLE;

        // UNMAPPED rows keep only the reset defaults and the stored map.
        if (type == SelectionType.UNMAPPED){
            return;
        }

        // With no map, the row keeps the same defaults as UNMAPPED, since every branch below reads
        // from it.
        if (map == null){
            return;
        }

        // Each branch casts the values it reads with (String), so a non-String value under a key
        // it reads throws ClassCastException.
        if (type == SelectionType.LOCATION) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printLocationName((String) map.get("name"));
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = R.drawable.ic_placeholder_location;
        }
        else if (type == SelectionType.ADULT) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printPersonalName(map.get("name") + " " + map.get("lastName"));
            this.username              = (String) map.get("username");
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = (GenderUtils.isGenderFemale((String) map.get("gender")) ? R.drawable.ic_placeholder_user_female : R.drawable.ic_placeholder_user_male);
        }
        else if (type == SelectionType.EMPLOYEE) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printPersonalName(map.get("name") + " " + map.get("lastName"));
            this.username              = (String) map.get("username");
            this.description           = EmployeeRoleUtils.printEmployeeRole((String) map.get("employeeRole"), GenderUtils.parseGender((String) map.get("gender")));
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? SelectionRowInfo.DescriptionVisibility.GONE : SelectionRowInfo.DescriptionVisibility.VISIBLE);
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = (GenderUtils.isGenderFemale((String) map.get("gender")) ? R.drawable.ic_placeholder_user_female : R.drawable.ic_placeholder_user_male);
        }
        else if (type == SelectionType.KID) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printPersonalName(map.get("name") + " " + map.get("lastName"));
            this.description           = FormatUtils.printAge((String) map.get("birthDate"));
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? SelectionRowInfo.DescriptionVisibility.GONE : SelectionRowInfo.DescriptionVisibility.VISIBLE);
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = (GenderUtils.isGenderFemale((String) map.get("gender")) ? R.drawable.ic_placeholder_kid_female : R.drawable.ic_placeholder_kid_male);
        }
        else if (type == SelectionType.ACTIVITY) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printActivityName((String) map.get("name"));
            this.description           = FormatUtils.printActivityCategorization((String) map.get("categorization"));
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? SelectionRowInfo.DescriptionVisibility.GONE : SelectionRowInfo.DescriptionVisibility.VISIBLE);
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = R.drawable.ic_post_activity;
        }
        else if (type == SelectionType.PLACE) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printPlaceName((String) map.get("name"));
            this.descriptionVisibility = SelectionRowInfo.DescriptionVisibility.GONE;
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = R.drawable.ic_placeholder_place;
        }
        else if (type == SelectionType.FOOD) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printFoodName((String) map.get("name"));
            this.description           = FoodCourseUtils.printFoodCourse((String) map.get("course"));
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? SelectionRowInfo.DescriptionVisibility.GONE : SelectionRowInfo.DescriptionVisibility.VISIBLE);
            this.photoVisibility       = SelectionRowInfo.PhotoVisibility.GONE;
        }
        else if (type == SelectionType.CLASS) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printClassName((String) map.get("name"));
            this.descriptionVisibility = SelectionRowInfo.DescriptionVisibility.GONE;
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = R.drawable.ic_placeholder_class_colored;
        }
        else if (type == SelectionType.OBS_MODEL) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printObsModelName((String) map.get("name"));
            this.description           = FormatUtils.printObsModelDescription((String) map.get("desc"));
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? SelectionRowInfo.DescriptionVisibility.GONE : SelectionRowInfo.DescriptionVisibility.VISIBLE);
            this.photoVisibility       = SelectionRowInfo.PhotoVisibility.GONE;
        }
        else if (type == SelectionType.ANAMNESIS_MODEL) {
            this.id                    = (String) map.get("internalId");
            this.title                 = FormatUtils.printAnamnesisModelName((String) map.get("name"));
            this.description           = FormatUtils.printAnamnesisPersonType((String) map.get("personType"));
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? SelectionRowInfo.DescriptionVisibility.GONE : SelectionRowInfo.DescriptionVisibility.VISIBLE);
            this.photoVisibility       = SelectionRowInfo.PhotoVisibility.GONE;
        }
        else if (type == SelectionType.ANAMNESIS_MODEL_PARENT) {
            this.id                    = (String) map.get("internalId");
            this.title                 = FormatUtils.printAnamnesisModelName((String) map.get("name"));
            this.description           = (String) map.get("locationName");
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? SelectionRowInfo.DescriptionVisibility.GONE : SelectionRowInfo.DescriptionVisibility.VISIBLE);
            this.photoVisibility       = SelectionRowInfo.PhotoVisibility.GONE;
        }
        else if (type == SelectionType.GROUP_TYPE) {
            MessagingUtils.GroupType groupType = MessagingUtils.parseGroupType((String) map.get("id"));
            this.id                    = MessagingUtils.getGroupTypeValue(groupType);
            this.title                 = MessagingUtils.printGroupTypeName(groupType);
            this.description           = MessagingUtils.printGroupTypeDescription(groupType);
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? SelectionRowInfo.DescriptionVisibility.GONE : SelectionRowInfo.DescriptionVisibility.VISIBLE);
            this.photo                 = null;
            this.placeholderResourceId = MessagingUtils.getGroupTypePlaceholder(groupType);
            this.photoVisibility       = SelectionRowInfo.PhotoVisibility.VISIBLE;
            this.badge                 = null;
            this.badgeResourceId       = MessagingUtils.getGroupTypeBadge(groupType);
            this.badgeVisibility       = BadgeVisibility.BIG;
        }
        else if (type == SelectionType.MESSAGING_RECIPIENT_ADULT) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printPersonalName(map.get("name") + " " + map.get("lastName"));
            this.description           = FormatUtils.printPersonalName((String) map.get("kidsStr"));
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? DescriptionVisibility.GONE : DescriptionVisibility.VISIBLE);
            this.photo                 = (map.get("photo") != null) ? (String) map.get("photo") : null;
            this.placeholderResourceId = (GenderUtils.isGenderFemale((String) map.get("gender")) ? R.drawable.ic_placeholder_user_female : R.drawable.ic_placeholder_user_male);
        }
        else if (type == SelectionType.MESSAGING_RECIPIENT_CLASS) {
            this.id = (String) map.get("id");
            this.title = FormatUtils.printClassName((String) map.get("name"));

            Date dateStart            = FormatUtils.getDateFromString_yyyyMMdd((String) map.get("dateStart"));
            Date dateStop             = FormatUtils.getDateFromString_yyyyMMdd((String) map.get("dateStop"));
            if (dateStart != null && dateStop != null) {
                this.description      = FormatUtils.printDate(dateStart) + " - " + FormatUtils.printDate(dateStop);
            }
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? DescriptionVisibility.GONE : DescriptionVisibility.VISIBLE);
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = R.drawable.ic_placeholder_class_colored;
        }
        else if (type == SelectionType.MESSAGING_GROUP_RECIPIENT_ADULT) {
            this.id                    = (String) map.get("id");
            if (map.containsKey("firstName")){
                this.title             = FormatUtils.printPersonalName(map.get("firstName") + " " + map.get("lastName"));
            } else{
                this.title             = FormatUtils.printPersonalName(map.get("name") + " " + map.get("lastName"));
            }
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? DescriptionVisibility.GONE : DescriptionVisibility.VISIBLE);
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = R.drawable.ic_placeholder_chat_o2o;
        }
        else if (type == SelectionType.MESSAGING_GROUP_RECIPIENT_CLASS) {
            this.id = (String) map.get("id");
            this.title = FormatUtils.printClassName((String) map.get("name"));

            Date dateStart            = FormatUtils.getDateFromString_yyyyMMdd((String) map.get("dateStart"));
            Date dateStop             = FormatUtils.getDateFromString_yyyyMMdd((String) map.get("dateStop"));
            if (dateStart != null && dateStop != null) {
                this.description      = FormatUtils.printDate(dateStart) + " - " + FormatUtils.printDate(dateStop);
            }
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? DescriptionVisibility.GONE : DescriptionVisibility.VISIBLE);
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = R.drawable.ic_placeholder_class_rounded;
        }
        else if (type == SelectionType.MESSAGING_ADULT_READ_NOTIFICATION) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printPersonalName(map.get("firstName") + " " + map.get("lastName"));
            this.description           = FormatUtils.printPersonalName((String) map.get("kids"));
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? DescriptionVisibility.GONE : DescriptionVisibility.VISIBLE);
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = R.drawable.ic_placeholder_chat_o2o;
        }
        else if (type == SelectionType.MESSAGING_ADULT_DELIVERED_NOTIFICATION) {
            this.id                    = (String) map.get("id");
            this.title                 = FormatUtils.printPersonalName(map.get("firstName") + " " + map.get("lastName"));
            this.description           = FormatUtils.printPersonalName((String) map.get("kids"));
            this.descriptionVisibility = (this.description == null || this.description.isEmpty() ? DescriptionVisibility.GONE : DescriptionVisibility.VISIBLE);
            this.photo                 = (String) map.get("photo");
            this.placeholderResourceId = R.drawable.ic_placeholder_chat_o2o;
        }
        else if (type == SelectionType.MESSAGING_QUICK_MESSAGE) {
            this.id = (String) map.get("id");
            this.title = (String) map.get("text");
            this.descriptionVisibility = DescriptionVisibility.GONE;
            this.photoVisibility       = PhotoVisibility.GONE;
        }
    }

    // === [Implementación de Comparador] ===

    @Override
    public int compareTo(SelectionRowInfo that) {
        if (this.title == null && that.title == null){
            return 0;
        } else if (this.title == null){
            return -1;
        } else if (that.title == null){
            return 1;
        } else {
            return this.title.compareToIgnoreCase(that.title);
        }
    }

    // === [Validadores de Equivalencia] ===

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SelectionRowInfo that = (SelectionRowInfo) o;
        return (Objects.equals(this.id == null ? null : this.id.toLowerCase(), that.id == null ? null : that.id.toLowerCase()));
    }

    @Override
    public int hashCode() {
        return Objects.hash(id == null ? null : id.toLowerCase());
    }

    // === [Enumeradores] ===

    public enum SelectionType {
        UNMAPPED,
        ADULT,
        EMPLOYEE,
        KID,
        LOCATION,
        ACTIVITY,
        PLACE,
        FOOD,
        CLASS,
        OBS_MODEL,
        ANAMNESIS_MODEL,
        ANAMNESIS_MODEL_PARENT,
        GROUP_TYPE,
        MESSAGING_RECIPIENT_ADULT,
        MESSAGING_RECIPIENT_CLASS,
        MESSAGING_GROUP_RECIPIENT_ADULT,
        MESSAGING_GROUP_RECIPIENT_CLASS,
        MESSAGING_ADULT_READ_NOTIFICATION,
        MESSAGING_ADULT_DELIVERED_NOTIFICATION,
        MESSAGING_QUICK_MESSAGE;
    }

    public enum DescriptionVisibility {
        GONE,
        VISIBLE;
    }

    public enum PhotoVisibility {
        GONE,
        VISIBLE;
    }

    /**
     * In this class, only GROUP_TYPE sets BIG and nothing sets SMALL.
     */
    public enum BadgeVisibility {
        GONE,
        SMALL,
        BIG;
    }

}
