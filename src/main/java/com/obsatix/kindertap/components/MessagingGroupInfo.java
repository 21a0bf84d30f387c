/*
 * Wraps a loosely typed key/value map that describes one messaging group and gives typed,
 * null-tolerant reads over it. Each getter checks that its key exists and holds the expected
 * runtime type, and otherwise falls back to null, false, an empty list or whatever the
 * MessagingUtils parser makes of null. Per-user fields such as the read marker, the mute date and
 * the user's adult role sit in a nested "selfData" map reached through getSelfData. Permission
 * checks combine the group type, that adult role and, in the customer app state, the policy held
 * by MainActivity. Groups sort by most recent activity and are identified by a case-insensitive
 * id.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.MessagingUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class MessagingGroupInfo implements Comparable<MessagingGroupInfo>, Serializable {

    // data
    private String id;
    /**
     * Holds the caller's map by reference, not a copy, so the setters below write into the
     * caller's map and the caller's later changes show up here.
     */
    private HashMap<String, Object> mapAllData;

    /**
     * Both fields stay null, so every getter returns its fallback value; updateData dereferences
     * the map and must not be called on such an instance.
     */
    public MessagingGroupInfo()
    {
        this.id = null;
        this.mapAllData = null;
    }

    /**
     * The id is read once here and is not refreshed when the map changes later; a non-String "id"
     * value would throw ClassCastException on this cast.
     */
    public MessagingGroupInfo(HashMap<String, Object> mapData)
    {
        this.mapAllData = mapData;
        if (this.mapAllData != null)
        {
            this.id = (String)this.mapAllData.get("id");
            this.mapAllData = mapData;
        }
    }

    // update map
    public void updateData(HashMap<String, Object> mapData)
    {
        // Merges entry by entry: keys in mapData overwrite existing ones, keys missing from
        // mapData are kept, and the cached id field is not updated even if mapData carries a new
        // "id".
        for (String key : mapData.keySet())
        {
            mapAllData.put(key, mapData.get(key));
        }
    }

    // id
    public String getId()
    {
        return this.id;
    }

    // data
    public HashMap<String, Object> getMapAllData()
    {
        return mapAllData;
    }

    // type
    public String getType()
    {
        if (mapAllData == null ||
                !mapAllData.containsKey("type") ||
                !(mapAllData.get("type") instanceof String))
            return null;

        return (String)mapAllData.get("type");
    }
    // status
    private String getStatus()
    {
        if (mapAllData == null ||
                !mapAllData.containsKey("status") ||
                !(mapAllData.get("status") instanceof String))
            return null;

        return (String)mapAllData.get("status");
    }
    /**
     * Does nothing while there is no map; passing null stores a null value, which getStatus then
     * reports as null.
     */
    public void setStatus(String status)
    {
        if (mapAllData != null)
            mapAllData.put("status", status);
    }
    // silentToDate string
    private String getSilentToDateString()
    {
        HashMap<String, Object> selfData = getSelfData();
        if (selfData == null ||
                !selfData.containsKey("silentToDate") ||
                !(selfData.get("silentToDate") instanceof String))
            return null;

        return (String)selfData.get("silentToDate");
    }
    // silent to date
    public Date getSilentToDate()
    {
        // When selfData or its "silentToDate" string is missing, null is passed to the parser.
        return FormatUtils.getDateTimeFromString_dbFormat(getSilentToDateString());
    }
    // admins list
    public ArrayList<HashMap<String, Object>> getAdmins()
    {
        // Returns the stored list itself, so edits to it change the group data; the fallback is a
        // new list not attached to the map, so items added to it are lost; list elements are not
        // checked to be HashMaps.
        if (mapAllData == null ||
                !mapAllData.containsKey("admins") ||
                !(mapAllData.get("admins") instanceof ArrayList))
            return new ArrayList<>();

        return (ArrayList<HashMap<String, Object>>)mapAllData.get("admins");
    }
    // users list
    public ArrayList<HashMap<String, Object>> getUsers()
    {
        if (mapAllData == null ||
                !mapAllData.containsKey("users") ||
                !(mapAllData.get("users") instanceof ArrayList))
            return new ArrayList<>();

        return (ArrayList<HashMap<String, Object>>)mapAllData.get("users");
    }
    // synced-classes list
    public ArrayList<HashMap<String, Object>> getSyncedClasses()
    {
        if (mapAllData == null ||
                !mapAllData.containsKey("syncedClasses") ||
                !(mapAllData.get("syncedClasses") instanceof ArrayList))
            return new ArrayList<>();

        return (ArrayList<HashMap<String, Object>>)mapAllData.get("syncedClasses");
    }
    // self-data
    private HashMap<String, Object> getSelfData()
    {
        // All per-user reads and writes go through this nested map, and a non-HashMap value under
        // "selfData" is treated as absent.
        if (mapAllData == null ||
                !mapAllData.containsKey("selfData") ||
                !(mapAllData.get("selfData") instanceof HashMap))
            return null;

        return (HashMap<String, Object>)mapAllData.get("selfData");
    }
    // current user adult type
    public MessagingUtils.AdultType getAdultType()
    {
        // A missing or non-String "adultType" reaches the parser as null.
        String typeString = null;

        HashMap<String, Object> selfData = getSelfData();
        if (selfData != null &&
                selfData.containsKey("adultType") &&
                selfData.get("adultType") instanceof String)
            typeString = (String)selfData.get("adultType");

        return MessagingUtils.parseAdultType(typeString);
    }
    // only-admins
    public boolean getOnlyAdmins()
    {
        // Only a stored Boolean true gives true; a missing key, a false value or a value of
        // another type such as the string "true" gives false.
        boolean isOnlyAdmins = false;

        if (mapAllData != null && mapAllData.containsKey("onlyAdmins"))
        {
            Object obj = mapAllData.get("onlyAdmins");
            if (obj instanceof Boolean)
            {
                boolean isAdmins = (Boolean)obj;
                if (isAdmins)
                    isOnlyAdmins = true;
            }
        }

        return isOnlyAdmins;
    }
    // last message readed id
    public String getLastMessageReadId()
    {
        String id = null;

        HashMap<String, Object> selfData = getSelfData();
        if (selfData != null &&
                selfData.containsKey("lastMessageReadId") &&
                selfData.get("lastMessageReadId") instanceof String)
            id = (String)selfData.get("lastMessageReadId");

        return id;
    }
    // set last message readed id
    public void setLastMessageReadId(String id)
    {
        // Creates selfData on first use, so the id is stored even when the map had no selfData.
        // Does nothing while the group has no data map.
        if (mapAllData == null)
            return;

        // The existing selfData map is changed in place, so the new id is also visible to anyone
        // holding that nested map.
        HashMap<String, Object> selfData = getSelfData();
        if (selfData == null)
        {
            selfData = new HashMap<>();
            mapAllData.put("selfData", selfData);
        }

        selfData.put("lastMessageReadId", id);
    }
    // set last message map
    public void setLastMessageMap(HashMap<String, Object> map)
    {
        // A null map argument is stored as is, and getLastMessage then returns null because null
        // fails the instanceof check.
        if (mapAllData == null)
            return;

        mapAllData.put("lastMessage", map);
    }
    // last message
    public MessagingMessageInfo getLastMessage()
    {
        if (mapAllData == null ||
                !mapAllData.containsKey("lastMessage") ||
                !(mapAllData.get("lastMessage") instanceof HashMap))
            return null;

        // Builds a new MessagingMessageInfo wrapper on every call, so callers such as compareTo
        // and printDateOrTimeFriendly create several wrappers per call.
        return new MessagingMessageInfo((HashMap<String, Object>)mapAllData.get("lastMessage"));
    }

    // group type
    public MessagingUtils.GroupType getGroupType()
    {
        return MessagingUtils.parseGroupType(getType());
    }
    // group status
    public MessagingUtils.GroupStatus getGroupStatus()
    {
        return MessagingUtils.parseGroupStatus(getStatus());
    }
    // group name
    public String getName()
    {
        if (mapAllData == null ||
                !mapAllData.containsKey("groupName") ||
                !(mapAllData.get("groupName") instanceof String))
            return null;

        return (String)mapAllData.get("groupName");
    }
    // group image
    public String getImage()
    {
        if (mapAllData == null ||
                !mapAllData.containsKey("image") ||
                !(mapAllData.get("image") instanceof String))
            return null;

        return (String)mapAllData.get("image");
    }
    // group placeholder
    public int getPlaceholder()
    {
        return MessagingUtils.getGroupTypePlaceholder(getGroupType());
    }
    // group badge
    public int getBadge()
    {
        return MessagingUtils.getGroupTypeBadge(getGroupType());
    }
    // group created date string
    public String getGroupCreatedDateString()
    {
        if (mapAllData == null ||
                !mapAllData.containsKey("createdDate") ||
                !(mapAllData.get("createdDate") instanceof String))
            return null;

        return (String)mapAllData.get("createdDate");
    }
    // group created date
    public Date getGroupCreatedDate()
    {
        return FormatUtils.getDateTimeFromString_dbFormat(getGroupCreatedDateString());
    }
    // group name to print
    public String printTitle()
    {
        String title = getName();
        if (title == null)
            title = "";

        return title;
    }
    // kids
    public String getKids()
    {
        if (mapAllData == null ||
            !mapAllData.containsKey("kids") ||
            !(mapAllData.get("kids") instanceof String))
            return null;

        return (String)mapAllData.get("kids");
    }
    // group description
    public String getDescription()
    {
        // A stored description wins only when it is a non-empty String; an empty string falls
        // through to the fallback below.
        if (mapAllData != null &&
            mapAllData.containsKey("description") &&
            mapAllData.get("description") instanceof String)
        {
            String str = (String)mapAllData.get("description");
            if (str != null && !str.isEmpty())
                return str;
        }

        // Fallback for one-to-one groups seen by an admin: with an empty description and "kids"
        // holding a non-empty string, that string is returned as the description; every other case
        // gives null.
        if (getGroupType() == MessagingUtils.GroupType.O2O)
        {
            MessagingUtils.AdultType adultType = getAdultType();
            if (adultType == MessagingUtils.AdultType.ADMIN)
            {
                String str = getKids();
                if (str != null && !str.isEmpty())
                    return str;
            }
        }

        return null;
    }
    // description to print
    public String printDescription()
    {
        String description = getDescription();
        if (description == null)
            description = "";

        return description;
    }
    // synced
    public boolean getSynced()
    {
        boolean success = false;

        if (mapAllData != null && mapAllData.containsKey("synced"))
        {
            Object obj = mapAllData.get("synced");
            if (obj instanceof Boolean)
            {
                boolean isSynced = (Boolean)obj;
                if (isSynced)
                    success = true;
            }
        }

        return success;
    }
    // is synchronized
    public boolean isSynchronized()
    {
        // Checks only that "syncedDate" holds a non-null value of any type; it does not look at
        // the "synced" flag read by getSynced.
        boolean isSynchronized = false;

        if (this.mapAllData != null &&
                this.mapAllData.containsKey("syncedDate") &&
                this.mapAllData.get("syncedDate") != null)
            isSynchronized = true;

        return isSynchronized;
    }
    // users-reply
    public boolean getUsersReply()
    {
        boolean success = false;

        if (mapAllData != null && mapAllData.containsKey("usersReply"))
        {
            Object obj = mapAllData.get("usersReply");
            if (obj instanceof Boolean)
            {
                boolean isReply = (Boolean)obj;
                if (isReply)
                    success = true;
            }
        }

        return success;
    }
    // users-reply-fixed
    public boolean getUsersReplyFixed()
    {
        boolean success = false;

        if (mapAllData != null && mapAllData.containsKey("usersReplyFixed"))
        {
            Object obj = mapAllData.get("usersReplyFixed");
            if (obj instanceof Boolean)
            {
                boolean isReply = (Boolean)obj;
                if (isReply)
                    success = true;
            }
        }

        return success;
    }
    // can current user write in the group
    public boolean canWrite()
    {
        // Example: an O2O group, a USER adult type and "usersReply" true give true here; PUBLIC
        // groups always pass this step, and other group types never do.
        boolean canWrite = false;

        if (getGroupType() == MessagingUtils.GroupType.O2O ||
                getGroupType() == MessagingUtils.GroupType.PRIVATE)
        {
            if (getAdultType() == MessagingUtils.AdultType.ADMIN)
                canWrite = true;
            else if (getAdultType() == MessagingUtils.AdultType.USER && getUsersReply())
                canWrite = true;
        }
        else if (getGroupType() == MessagingUtils.GroupType.PUBLIC)
        {
            canWrite = true;
        }

        // In the customer state a missing policy or a policy without messaging write access turns
        // the result into false; in other app states the result from the group rules stands.
        if (App.getAppState() == App.AppState.CUSTOMER)
        {
            if (!canWrite || MainActivity.getAdultGroupPolicy() == null || !MainActivity.getAdultGroupPolicy().policyMessaging.canWrite())
                canWrite = false;
        }

        return canWrite;
    }
    // is current customer admin with messaging write policy
    public boolean canEdit()
    {
        // Unlike canWrite this ignores the group type, and it is false in every app state other
        // than CUSTOMER.
        boolean canEdit = false;

        if (App.getAppState() == App.AppState.CUSTOMER &&
                getAdultType() == MessagingUtils.AdultType.ADMIN &&
                MainActivity.getAdultGroupPolicy() != null &&
                MainActivity.getAdultGroupPolicy().policyMessaging.canWrite())
            canEdit = true;

        return canEdit;
    }
    // is reply enable
    public boolean isReplyEnabled()
    {
        return canWrite();
    }
    // is delete-messages enabled
    public boolean isDeleteEnabled(boolean withReply)
    {
        // O2O groups follow withReply alone; PRIVATE and PUBLIC groups also allow admins without a
        // reply, e.g. a PRIVATE group, withReply false and an ADMIN adult type gives true here;
        // other group types stay false.
        boolean isEnable = false;

        if (getGroupType() == MessagingUtils.GroupType.O2O)
        {
            isEnable = withReply;
        }
        else if (getGroupType() == MessagingUtils.GroupType.PRIVATE ||
                getGroupType() == MessagingUtils.GroupType.PUBLIC)
        {
            if (withReply || getAdultType() == MessagingUtils.AdultType.ADMIN)
                isEnable = true;
        }

        // Applied last so that delete is never enabled where canWrite, including its customer
        // policy check, refuses writing.
        if (isEnable && !canWrite())
            isEnable = false;

        return isEnable;
    }
    // print date/time
    public String printDateOrTimeFriendly()
    {
        // Uses the last message's creation date when there is a last message, otherwise the
        // group's creation date.
        return FormatUtils.printDateOrTimeFriendly(getLastMessage() != null ? getLastMessage().getMessageCreatedDate() : getGroupCreatedDate());
    }
    // print created-by
    public String printCreatedBy()
    {
        String adultName = "";
        if (this.mapAllData != null && this.mapAllData.containsKey("createdAdultName") &&
                this.mapAllData.get("createdAdultName") instanceof String)
            adultName = (String)this.mapAllData.get("createdAdultName");

        String adultId = "";
        if (this.mapAllData != null && this.mapAllData.containsKey("createdAdultId") &&
                this.mapAllData.get("createdAdultId") instanceof String)
            adultId = (String)this.mapAllData.get("createdAdultId");

        // Both the creator name and id must be non-empty Strings, otherwise an empty string is
        // returned and no resource text is built.
        if (adultName == null || adultName.isEmpty() ||
                adultId == null || adultId.isEmpty())
            return "";

        String message = "";
        // The creator id is compared with the current user id ignoring case, matching how group
        // ids are compared in equals.
        if (adultId.equalsIgnoreCase(App.getCurrentUserId()))
        {
            message = App.getContext().getString(R.string.messaging_edit_created_by_you);
        }
        else
        {
            // The resource text carries a "{{name}}" placeholder that receives the creator's name.
            message = App.getContext().getString(R.string.messaging_edit_created_by_other).replace("{{name}}", adultName);
        }

        return message;
    }
    // print created-at
    public String printCreatedAt()
    {
        // The resource text carries a "{{date}}" placeholder that receives the formatted group
        // creation date.
        return App.getContext().getString(R.string.messaging_edit_created_at_date)
                .replace("{{date}}", FormatUtils.printDateTime(getGroupCreatedDate()));
    }

    // comparable sort
    @Override
    public int compareTo(MessagingGroupInfo groupInfo) {

        int compare = 0;
        // A null argument sorts after this group.
        if (groupInfo == null)
            compare = 1;
        else if (getLastMessage() != null && groupInfo.getLastMessage() != null)
            compare = getLastMessage().compareTo(groupInfo.getLastMessage());
        else
        {
            // When either group lacks a last message, both sides fall back to raw date strings,
            // using the message date where present and the group creation date otherwise.
            String dateString1 = getLastMessage() == null ? getGroupCreatedDateString() : getLastMessage().getMessageCreatedDateString();
            String dateString2 = groupInfo.getLastMessage() == null ? groupInfo.getGroupCreatedDateString() : groupInfo.getLastMessage().getMessageCreatedDateString();
            // A group with no date string at all gets -1 against a dated group, so it sorts before
            // it; two undated groups tie.
            if (dateString1 == null && dateString2 == null)
                compare = 0;
            else if (dateString1 == null)
                compare = -1;
            else if (dateString2 == null)
                compare = 1;
            else
                compare = dateString1.compareToIgnoreCase(dateString2) * -1;
        }

        return compare;
    }

    // compare
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MessagingGroupInfo mg = (MessagingGroupInfo) o;

        // Two distinct instances with null ids are never equal; an instance is still equal to
        // itself through the identity check above.
        if (this.id == null || mg.id == null)
            return false;

        return Objects.equals(this.id.toLowerCase(), mg.id.toLowerCase());
    }
    // code
    @Override
    public int hashCode() {
        // Lowercases the id to match the case-insensitive equals, so ids differing only in case
        // share a hash code.
        return Objects.hash(
                this.id == null ? null : this.id.toLowerCase());
    }
}
