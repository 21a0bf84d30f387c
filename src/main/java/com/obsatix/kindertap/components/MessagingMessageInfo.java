/*
 * Wraps one chat message held as a loosely typed key-value map and turns it into typed values,
 * display strings and styled spans for message bubbles and chat-list previews. Every getter reads
 * the backing map afresh, checks that the key is present and has the expected runtime type, and
 * otherwise falls back to null, an empty string, false or a parsed default. The rendering methods
 * build on these getters: printDescription formats the bubble body, printDescriptionForGroup the
 * one-line preview, and printTimeAndReadState the time stamp with its delivery tick. A static
 * table shared by all instances fixes one colour per author within each group for the life of the
 * process. Equality, hashing and ordering depend only on the message id, compared without regard
 * to case.
 */
package com.obsatix.kindertap.components;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.MessagingUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.vdurmont.emoji.EmojiManager;
import com.vdurmont.emoji.EmojiParser;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * compareTo puts null ids first and then sorts ids in reverse case-insensitive order. equals
 * matches ids ignoring case, and hashCode lowercases the id so that both agree.
 */
public class MessagingMessageInfo implements Comparable<MessagingMessageInfo>, Serializable
{
    /**
     * Maximum number of lines kept when a text is truncated. Lines are counted with split on
     * newline, and split drops trailing empty strings, so trailing newlines add no lines.
     */
    private static final int MAX_LINES_OF_TEXT_BEFORE_TRUNCATING = 10;
    /**
     * Maximum number of characters kept after the line limit has been applied. The ellipsis is
     * added after them, so a truncated body holds at most 201 characters.
     */
    private static final int MAX_CHARS_OF_TEXT_BEFORE_TRUNCATING = 200;

    /**
     * Maps each group id to that group's own table of author id to colour resource. It is static,
     * so every instance shares the assignments. A null group id is a valid HashMap key, so all
     * messages without a group share one table.
     */
    private static final HashMap<String, HashMap<String, Integer>> sGroupAuthorColor = new HashMap<>();
    /**
     * Copied from the map's "id" entry at construction; stays null when no map was given.
     */
    private String id;

    /**
     * Held by reference, not copied. getAttachmentData and setMessageReadSelf write into it, and
     * getReplyMessage wraps one of its nested maps, so anyone else holding the same map sees those
     * changes.
     */
    private HashMap<String, Object> mapAllData;

    /**
     * Result of printDescription: the styled text plus a flag that is true only when the text was
     * cut short. As a non-static inner class, each instance keeps a reference to the message that
     * created it.
     */
    public class MessagingMessageDescription
    {
        public SpannableStringBuilder ssb;
        public boolean ellipsized;

        public MessagingMessageDescription(SpannableStringBuilder ssb, boolean ellipsized)
        {
            this.ssb = ssb;
            this.ellipsized = ellipsized;
        }
    }

    /**
     * Leaves both id and map null, so every getter that reads the map returns its fallback value.
     */
    public MessagingMessageInfo()
    {
        this.id = null;
        this.mapAllData = null;
    }

    /**
     * A null map leaves the instance as empty as the no-arg constructor does. Otherwise the given
     * map becomes the live backing store.
     */
    public MessagingMessageInfo(HashMap<String, Object> mapAllData)
    {
        this.mapAllData = null;

        if (mapAllData == null)
            return;

        this.id = (String)mapAllData.get("id");
        this.mapAllData = mapAllData;
    }

    public String getId()
    {
        return this.id;
    }

    public HashMap<String, Object> getMapAllData()
    {
        return this.mapAllData;
    }

    /**
     * Returns null when "type" is missing or is not a String; getMessageType passes the result on
     * to the parser.
     */
    private String getType()
    {
        String type = null;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("type") && this.mapAllData.get("type") instanceof String)
                type = (String) this.mapAllData.get("type");
        }

        return type;
    }

    /**
     * Raw status string, or null; isActive and isDeleted parse it again on every call, so they
     * reflect later changes to the map.
     */
    public String getStatus()
    {
        String status = null;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("status") && this.mapAllData.get("status") instanceof String)
                status = (String) this.mapAllData.get("status");
        }

        return status;
    }

    /**
     * A missing or non-String "authorType" is passed to MessagingUtils.parseAdultType as null.
     */
    public MessagingUtils.AdultType getAuthorType()
    {
        String strValue = null;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("authorType") && this.mapAllData.get("authorType") instanceof String)
                strValue = (String) this.mapAllData.get("authorType");
        }

        return MessagingUtils.parseAdultType(strValue);
    }

    public MessagingUtils.MessageType getMessageType()
    {
        return MessagingUtils.parseMessageType(getType());
    }

    public boolean isActive()
    {
        return (MessagingUtils.parseMessageStatus(getStatus()) == MessagingUtils.MessageStatus.ACTIVE);
    }

    public boolean isDeleted()
    {
        return (MessagingUtils.parseMessageStatus(getStatus()) == MessagingUtils.MessageStatus.DELETED);
    }

    public String getGroupId()
    {
        String strValue = null;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("groupId") && this.mapAllData.get("groupId") instanceof String)
                strValue = (String) this.mapAllData.get("groupId");
        }

        return strValue;
    }

    public String getAuthorId()
    {
        String strValue = null;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("authorId") && this.mapAllData.get("authorId") instanceof String)
                strValue = (String) this.mapAllData.get("authorId");
        }

        return strValue;
    }

    /**
     * An author counts only when authorId is a non-empty string; an empty id is treated the same
     * as no author.
     */
    public boolean hasAuthor()
    {
        String value = this.getAuthorId();
        return ((value != null) && (!value.isEmpty()));
    }

    /**
     * Compares the author id with the signed-in user's id, ignoring case. requireNonNull cannot
     * fail here because hasAuthor has already ruled out null.
     */
    public boolean isAuthorMe()
    {
        if (!this.hasAuthor())
            return false;

        return (Objects.requireNonNull(this.getAuthorId()).compareToIgnoreCase(App.getCurrentUserId()) == 0);
    }

    /**
     * Returns an empty string when the name is missing or not a String; otherwise the value goes
     * through FormatUtils.printPersonalName.
     */
    public String printAuthorFirstName()
    {
        String strValue = "";

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("authorFirstName") && this.mapAllData.get("authorFirstName") instanceof String)
                strValue = FormatUtils.printPersonalName((String) this.mapAllData.get("authorFirstName"));
        }

        return strValue;
    }

    public String printAuthorLastName()
    {
        String strValue = "";

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("authorLastName") && this.mapAllData.get("authorLastName") instanceof String)
                strValue = FormatUtils.printPersonalName((String) this.mapAllData.get("authorLastName"));
        }

        return strValue;
    }

    /**
     * Assigns colours lazily. The first time an author is seen in a group, the number of authors
     * already coloured there, modulo 4, picks the colour, and that choice is kept. Example for a
     * new group: the first author gets color14 (size 0), the second color3, the third color5, the
     * fourth color15, and the fifth wraps back to color14. A message without an author gets
     * colorBlack and leaves the table unchanged. The result is a colour resource id, not a
     * resolved colour.
     */
    public int getAuthorColor()
    {
        String groupId = this.getGroupId();
        String authorId = this.getAuthorId();
        int authorColor = R.color.colorBlack;

        if (!this.hasAuthor())
            return authorColor;

        // The group's table is created on first use, so later authors of the same group share it.
        HashMap<String, Integer> groupAuthorColor = sGroupAuthorColor.get(groupId);

        if (groupAuthorColor == null)
        {
            groupAuthorColor = new HashMap<>();
            sGroupAuthorColor.put(groupId, groupAuthorColor);
        }

        if (!groupAuthorColor.containsKey(authorId))
        {
            // size % 4 is always between 0 and 3, so one case always matches and the lookup below
            // always finds a value.
            switch (groupAuthorColor.size() % 4)
            {
                case 1:
                    groupAuthorColor.put(authorId, R.color.color3);
                    break;

                case 2:
                    groupAuthorColor.put(authorId, R.color.color5);
                    break;

                case 3:
                    groupAuthorColor.put(authorId, R.color.color15);
                    break;

                case 0:
                    groupAuthorColor.put(authorId, R.color.color14);
                    break;
            }
        }

        Integer value = groupAuthorColor.get(authorId);
        if (value != null)
            authorColor = value;

        return authorColor;
    }

    /**
     * Nested map describing the deletion; null unless "deletedData" holds a HashMap. The cast is
     * unchecked, so its keys are assumed to be strings.
     */
    public HashMap<String, Object> getDeletedData()
    {
        HashMap<String, Object> mapValue = null;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("deletedData") && this.mapAllData.get("deletedData") instanceof HashMap)
                mapValue = (HashMap<String, Object>) this.mapAllData.get("deletedData");
        }

        return mapValue;
    }

    public String getDeletedAdultId()
    {
        String strValue = null;

        HashMap<String, Object> deletedData = this.getDeletedData();

        if (deletedData != null)
        {
            if (deletedData.containsKey("adultId") && deletedData.get("adultId") instanceof String)
                strValue = (String) deletedData.get("adultId");
        }

        return strValue;
    }

    /**
     * True only when the deleter's id matches the current user's id, ignoring case; a missing id
     * gives false.
     */
    public boolean isDeletedAdultMe()
    {
        String value = this.getDeletedAdultId();
        return ((value != null) && (value.compareToIgnoreCase(App.getCurrentUserId()) == 0));
    }

    public MessagingUtils.AdultType getDeletedAdultType()
    {
        String strValue = null;

        HashMap<String, Object> deletedData =this.getDeletedData();

        if (deletedData != null)
        {
            if (deletedData.containsKey("adultType") && deletedData.get("adultType") instanceof String)
                strValue = (String) deletedData.get("adultType");
        }

        return MessagingUtils.parseAdultType(strValue);
    }

    /**
     * Unlike the author-name getters, this one and printDeletedLastName return the stored value
     * without personal-name formatting.
     */
    public String printDeletedFirstName()
    {
        String strValue = "";

        HashMap<String, Object> deletedData = this.getDeletedData();

        if (deletedData != null)
        {
            if (deletedData.containsKey("adultFirstName") && deletedData.get("adultFirstName") instanceof String)
                strValue = (String) deletedData.get("adultFirstName");
        }

        return strValue;
    }

    public String printDeletedLastName()
    {
        String strValue = "";

        HashMap<String, Object> deletedData = this.getDeletedData();

        if (deletedData != null)
        {
            if (deletedData.containsKey("adultLastName") && deletedData.get("adultLastName") instanceof String)
                strValue =(String) deletedData.get("adultLastName");
        }

        return strValue;
    }

    /**
     * Parses the nested "date" string in the database date format. Returns null when deletedData
     * is absent or "date" is not a String.
     */
    public Date getDeletedDate()
    {
        Date date = null;

        HashMap<String, Object> deletedData = this.getDeletedData();

        if (deletedData != null)
        {
            if (deletedData.containsKey("date") && deletedData.get("date") instanceof String)
                date = FormatUtils.getDateTimeFromString_dbFormat((String) deletedData.get("date"));
        }

        return date;
    }

    public String printDeletedDateAndTime() {return FormatUtils.printDateAndTimeFriendly(this.getDeletedDate());}

    /**
     * Returns the nested attachment map. For photo and video attachments it also writes the
     * message's creation date string under "date" and "photo" or "video" under "mediaType". These
     * writes go into the map held by mapAllData, so they repeat on every call and other holders of
     * that map see them. Every attachment getter below goes through this method.
     */
    public HashMap<String, Object> getAttachmentData()
    {
        HashMap<String, Object> mapValue = null;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("attachment") && this.mapAllData.get("attachment") instanceof HashMap)
            {
                mapValue= (HashMap<String, Object>) this.mapAllData.get("attachment");

                if (mapValue != null)
                {
                    if (mapValue.containsKey("type") && mapValue.get("type") instanceof String)
                    {
                        MessagingUtils.AttachmentType type = MessagingUtils.parseAttachmentType((String) mapValue.get("type"));

                        if (type == MessagingUtils.AttachmentType.PHOTO)
                        {
                            // getMessageCreatedDateString returns null when createdDate is
                            // missing; in that case null is stored under "date".
                            mapValue.put("date", this.getMessageCreatedDateString());
                            mapValue.put("mediaType", "photo");
                        }
                        else if (type == MessagingUtils.AttachmentType.VIDEO)
                        {
                            mapValue.put("date", this.getMessageCreatedDateString());
                            mapValue.put("mediaType", "video");
                        }
                    }
                }
            }
        }

        return mapValue;
    }

    /**
     * An attachment counts as synchronized once "file" holds a non-empty string.
     */
    public boolean isAttachmentSynchronized()
    {
        HashMap<String, Object> attachment = this.getAttachmentData();

        return (attachment != null && attachment.containsKey("file") && attachment.get("file") instanceof String &&
                !((String) attachment.get("file")).isEmpty());
    }

    /**
     * Returns ND when there is no attachment map or it has no String "type"; hasAttachment treats
     * ND as the absence of an attachment.
     */
    public MessagingUtils.AttachmentType getAttachmentType()
    {
        HashMap<String, Object> attachment = this.getAttachmentData();

        if (attachment != null)
        {
            if (attachment.containsKey("type") && attachment.get("type") instanceof String)
                return MessagingUtils.parseAttachmentType((String) attachment.get("type"));
        }

        return MessagingUtils.AttachmentType.ND;
    }

    public String getAttachmentName()
    {
        HashMap<String, Object> attachment = this.getAttachmentData();

        if (attachment != null)
        {
            if (attachment.containsKey("name") && attachment.get("name") instanceof String)
                return (String) attachment.get("name");
        }

        return null;
    }

    public String getAttachmentExt()
    {
        HashMap<String, Object> attachment = this.getAttachmentData();

        if (attachment != null)
        {
            if (attachment.containsKey("ext") && attachment.get("ext") instanceof String)
                return (String) attachment.get("ext");
        }

        return null;
    }

    /**
     * Photo and video map to fixed localized labels. Other attachments show their file name, or a
     * generic label when the name is missing or empty. Any remaining type, including no
     * attachment, gives an empty string.
     */
    public String printAttachmentDescription()
    {
        if (this.getAttachmentType() == MessagingUtils.AttachmentType.PHOTO)
            return App.getContext().getString(R.string.translate_photo);
        else if (this.getAttachmentType() == MessagingUtils.AttachmentType.VIDEO)
            return App.getContext().getString(R.string.translate_video);
        else if (this.getAttachmentType() == MessagingUtils.AttachmentType.OTHER)
        {
            HashMap<String, Object> attachment = this.getAttachmentData();

            if (attachment != null)
            {
                if (attachment.containsKey("name") && attachment.get("name") instanceof String)
                {
                    String attachmentName = (String) attachment.get("name");

                    if (!attachmentName.isEmpty())
                        return attachmentName;
                }
            }

            return App.getContext().getString(R.string.translate_attachment);
        }
        else
            return "";
    }

    public boolean hasAttachment()
    {
        return (this.getAttachmentType() != MessagingUtils.AttachmentType.ND);
    }

    /**
     * Extra data carried by service messages; null unless "serviceData" holds a HashMap.
     */
    public HashMap<String, Object> getServiceData()
    {
        HashMap<String, Object> mapValue = null;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("serviceData") && this.mapAllData.get("serviceData") instanceof HashMap)
                mapValue = (HashMap<String, Object>) this.mapAllData.get("serviceData");
        }

        return mapValue;
    }

    /**
     * For service messages of type groupCreator or groupAddParticipant (matched ignoring case),
     * the text comes from a localized template with {{groupName}} replaced. An empty name is used
     * when groupName is not a String. Any other message, or a service message of another type,
     * falls back to the stored "text" string, or null.
     */
    public String getMessageText()
    {
        if (this.getMessageType() == MessagingUtils.MessageType.SERVICE)
        {
            HashMap<String, Object> serviceData = this.getServiceData();

            if (serviceData != null)
            {
                if (serviceData.containsKey("type") && serviceData.get("type") instanceof String)
                {
                    String serviceType = (String) serviceData.get("type");

                    if (serviceType.equalsIgnoreCase("groupCreator"))
                    {
                        String groupName = (serviceData.get("groupName") instanceof String) ? (String) serviceData.get("groupName") : "";
                        return App.getContext().getString(R.string.messaging_service_texts_group_creator).replace("{{groupName}}", groupName);
                    }
                    else if (serviceType.equalsIgnoreCase("groupAddParticipant"))
                    {
                        String groupName = (serviceData.get("groupName") instanceof String) ? (String) serviceData.get("groupName") : "";
                        return App.getContext().getString(R.string.messaging_service_texts_group_add_participant).replace("{{groupName}}", groupName);
                    }
                }
            }
        }

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("text") && this.mapAllData.get("text") instanceof String)
                return ((String)this.mapAllData.get("text"));
        }

        return null;
    }

    /**
     * Raw creation date string. getAttachmentData copies it into the attachment map, and
     * getMessageCreatedDate parses it.
     */
    public String getMessageCreatedDateString()
    {
        String strValue = null;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("createdDate") && this.mapAllData.get("createdDate") instanceof String)
                strValue = (String) this.mapAllData.get("createdDate");
        }

        return strValue;
    }

    public Date getMessageCreatedDate()
    {
        return FormatUtils.getDateTimeFromString_dbFormat(this.getMessageCreatedDateString());
    }

    /**
     * A null author id gives an empty string, and the current user is shown with the localized
     * word for "you". Everyone else gets first and last name joined by a space before formatting.
     * An empty but non-null author id is not "me", so it also reaches the last branch.
     */
    public String printAuthor()
    {
        if (this.getAuthorId() == null)
            return "";
        else if (this.isAuthorMe())
            return FormatUtils.printPersonalName(App.getContext().getString(R.string.translate_you));
        else
            return FormatUtils.printPersonalName(this.printAuthorFirstName() + " " + this.printAuthorLastName());
    }

    /**
     * Short form used in chat-list previews: the localized "you" for the current user, otherwise
     * only the first name. It does not check for a missing author, so that case also takes the
     * first-name branch.
     */
    public String printAuthorShort()
    {
        if (this.isAuthorMe())
            return FormatUtils.printPersonalName(App.getContext().getString(R.string.translate_you));
        else
            return FormatUtils.printPersonalName(this.printAuthorFirstName());
    }

    /**
     * The author is shown only outside O2O chats, only for non-service, non-deleted messages of a
     * known type, and only when someone other than the current user wrote the message.
     */
    public boolean isAuthorVisible(MessagingUtils.GroupType groupType)
    {
        return (groupType != MessagingUtils.GroupType.O2O) &&
                (this.getMessageType() != MessagingUtils.MessageType.ND) &&
                (this.getMessageType() != MessagingUtils.MessageType.SERVICE) &&
                !this.isDeleted() &&
                (this.hasAuthor() && !this.isAuthorMe());
    }

    /**
     * Formatted "authorKids" string, or empty when it is missing or not a String;
     * isAuthorKidsVisible treats empty as nothing to show.
     */
    public String printAuthorKids()
    {
        String strValue = "";

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("authorKids") && this.mapAllData.get("authorKids") instanceof String)
                strValue = FormatUtils.printPersonalName((String) this.mapAllData.get("authorKids"));
        }

        return strValue;
    }

    /**
     * All four conditions must hold: the show-kids preference is on, the author is visible, the
     * viewer is an admin, and the kids string is non-empty.
     */
    public boolean isAuthorKidsVisible(MessagingUtils.GroupType groupType, MessagingUtils.AdultType adultType)
    {
        return PreferenceUtils.getBooleanValue(R.string.preference_messaging_show_kids) &&
                (this.isAuthorVisible(groupType) &&
                (adultType == MessagingUtils.AdultType.ADMIN) &&
                !this.printAuthorKids().isEmpty());
    }

    /**
     * Own messages always count as sent. Outside O2O chats, an admin viewer also sees messages by
     * other admins as sent, unless hiddenToMe is set.
     */
    public boolean showAsSent(MessagingUtils.GroupType groupType, MessagingUtils.AdultType adultType, boolean hiddenToMe)
    {
        return this.isAuthorMe() ||
               ((groupType != MessagingUtils.GroupType.O2O) && (adultType == MessagingUtils.AdultType.ADMIN) &&
               (this.getAuthorType() == MessagingUtils.AdultType.ADMIN) && !hiddenToMe);
    }

    /**
     * Service messages are centred; all other types are start-aligned.
     */
    public int getDescriptionAlignment()
    {
        if (this.getMessageType() == MessagingUtils.MessageType.SERVICE)
        {
            return View.TEXT_ALIGNMENT_CENTER;
        }
        else
        {
            return View.TEXT_ALIGNMENT_TEXT_START;
        }
    }

    /**
     * Builds the bubble body in a fixed order. A deleted message returns only its notice;
     * otherwise an optional media icon comes first, then the text or, when the text is empty, the
     * attachment label. Types other than TEXT, ATTACHMENT and SERVICE add no text, so the result
     * may hold only the icon or nothing at all.
     */
    public MessagingMessageDescription printDescription(MessagingUtils.GroupType groupType, MessagingUtils.AdultType adultType, boolean enlargeEmojis, boolean showMedia, boolean truncate)
    {
        SpannableStringBuilder ssbDescription = new SpannableStringBuilder();
        boolean truncated = false;

        if (this.isDeleted())
        {
            // Default notice; the branches below replace it with a more specific one depending on
            // the chat type and the viewer.
            String text = App.getContext().getString(R.string.messaging_message_deleted);

            // In one-to-one chats, only the viewer's own deletion gets its own wording.
            if (groupType == MessagingUtils.GroupType.O2O)
            {
                if (this.isDeletedAdultMe())
                    text = App.getContext().getString(R.string.messaging_message_deleted_by_you);
            }
            else if ((groupType == MessagingUtils.GroupType.PRIVATE) || (groupType == MessagingUtils.GroupType.PUBLIC))
            {
                // In private and public groups the order of checks matters. The viewer's own
                // deletion comes first, then an admin viewer sees the deleter's first name, then
                // the author sees a notice only when an admin deleted the message. Every other
                // case keeps the default.
                if (this.isDeletedAdultMe())
                    text = App.getContext().getString(R.string.messaging_message_deleted_by_you);
                else if (adultType == MessagingUtils.AdultType.ADMIN)
                    text = App.getContext().getString(R.string.messaging_message_deleted_by_user).replace("{{name}}", this.printDeletedFirstName());
                else if (this.isAuthorMe())
                {
                    if (this.getDeletedAdultType() == MessagingUtils.AdultType.ADMIN)
                        text = App.getContext().getString(R.string.messaging_message_deleted_by_admin);
                }
            }

            // Admin viewers also get a second line with the deletion date and time.
            if (adultType == MessagingUtils.AdultType.ADMIN)
            {
                text = text + "\n";
                text = text + App.getContext().getString(R.string.messaging_message_deleted_at_date).replace("{{date}}", this.printDeletedDateAndTime());
            }

            ssbDescription.append(text);
            // Both spans cover exactly the appended notice. Their start is the new length minus
            // the text length, which is 0 here because the builder was empty.
            ssbDescription.setSpan(new StyleSpan(Typeface.ITALIC), ssbDescription.length() - text.length(), ssbDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssbDescription.setSpan(new ForegroundColorSpan(App.getContext().getResources().getColor(R.color.colorTextDescription)), ssbDescription.length() - text.length(), ssbDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The flag is false because deleted notices are never truncated.
            return new MessagingMessageDescription(ssbDescription, false);
        }

        // The icon is added only when the caller asks for media, and it always comes before any
        // text.
        if (showMedia && this.hasAttachment())
        {
            int imageResId = R.drawable.ic_paperclip_gray;
            int fontHeight, fontWidth;
            // Icon height follows a 15 sp font. For example, if 15 sp converts to 42 px, a photo
            // or paperclip icon is 42 by 42 px. A video icon is 56 by 42 px, because 42 × 459 /
            // 342 ≈ 56.4 truncates to 56.
            fontHeight = (int) FormatUtils.convertSpToPixel(App.getContext(), 15.0f);
            fontWidth = (fontHeight * 1);

            if (this.getAttachmentType() == MessagingUtils.AttachmentType.PHOTO)
            {
                imageResId = R.drawable.ic_camera_gray;
            }
            else if (this.getAttachmentType() == MessagingUtils.AttachmentType.VIDEO)
            {
                imageResId = R.drawable.ic_videocam_gray;
                fontWidth = (int)(fontHeight * 459.0f / 342.0f);
            }

            Drawable imageDrawable = AppUtils.getTintedDrawable(imageResId, R.color.colorTextDescription);
            imageDrawable.setBounds(0, 0, fontWidth, fontHeight);

            // The drawable's toString only supplies placeholder characters for the ImageSpan to
            // draw over. The trailing space is left outside the span, so a gap remains between the
            // icon and the text.
            String imageText = imageDrawable.toString() + " ";
            ssbDescription.append(imageText);
            ssbDescription.setSpan(new ImageSpan(imageDrawable), ssbDescription.length() - imageText.length(), ssbDescription.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if ((this.getMessageType() == MessagingUtils.MessageType.TEXT) || (this.getMessageType() == MessagingUtils.MessageType.ATTACHMENT) || (this.getMessageType() == MessagingUtils.MessageType.SERVICE))
        {
            String text = getMessageText();

            // When the text is empty and media are shown, the attachment label is used instead;
            // with showMedia false, nothing is added.
            if ((text == null) || text.isEmpty())
            {
                if (showMedia && this.hasAttachment())
                {
                    String attachmentText = this.printAttachmentDescription();
                    ssbDescription.append(attachmentText);
                }
            }
            else
            {
                if (truncate)
                {
                    // Truncation triggers above 200 characters or above 10 lines. Example: 12
                    // lines of 10 characters (131 characters) keeps the first 10 lines, 109
                    // characters with their newlines, then adds "…". A single 250-character line
                    // keeps its first 200 characters plus "…".
                    if ((text.length() > MAX_CHARS_OF_TEXT_BEFORE_TRUNCATING) || (text.split("\n").length > MAX_LINES_OF_TEXT_BEFORE_TRUNCATING))
                    {
                        truncated = true;
                        StringBuilder sb = new StringBuilder();

                        if (text.split("\n").length > MAX_LINES_OF_TEXT_BEFORE_TRUNCATING)
                        {
                            String[] lines = text.split("\n");

                            for (int i = 0; i < MAX_LINES_OF_TEXT_BEFORE_TRUNCATING; i++)
                            {
                                sb.append(lines[i]);

                                // Newlines go only between kept lines, so the ellipsis follows the
                                // tenth line directly.
                                if (i < MAX_LINES_OF_TEXT_BEFORE_TRUNCATING - 1)
                                    sb.append("\n");
                            }
                        }
                        else
                            sb.append(text);

                        // The character cap applies after the line trimming, so ten long lines can
                        // still be cut in the middle of a line.
                        ssbDescription.append((sb.length() > MAX_CHARS_OF_TEXT_BEFORE_TRUNCATING ? new StringBuilder(sb.substring(0, MAX_CHARS_OF_TEXT_BEFORE_TRUNCATING)) : sb).append("…"));
                    }
                    else
                    {
                        // Only text short enough to keep whole is checked for emoji enlargement;
                        // the truncated branch above skips it.
                        ssbDescription.append(text);

                        // Whitespace is removed before the emoji-only test, so emojis separated by
                        // spaces or newlines still qualify.
                        if (enlargeEmojis && EmojiManager.isOnlyEmojis(text.replaceAll("\\s", "")))
                        {
                            List<String> emojisList = EmojiParser.extractEmojis(text);

                            // Fewer than four emojis are scaled by 4 / count: one emoji 4×, two
                            // 2×, three about 1.33×. Four or more stay at normal size. The span
                            // starts after any media icon, so only the text is enlarged.
                            if (emojisList.size() < 4)
                                ssbDescription.setSpan(new RelativeSizeSpan((float)4/emojisList.size()), ssbDescription.length() - text.length(), ssbDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                else
                {
                    // With truncate off, the full text is appended and gets the same emoji
                    // handling as short text.
                    ssbDescription.append(text);

                    if (enlargeEmojis && EmojiManager.isOnlyEmojis(text.replaceAll("\\s", "")))
                    {
                        List<String> emojisList = EmojiParser.extractEmojis(text);

                        if (emojisList.size() < 4)
                            ssbDescription.setSpan(new RelativeSizeSpan((float)4/emojisList.size()), ssbDescription.length() - text.length(), ssbDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        return new MessagingMessageDescription(ssbDescription, truncated);
    }

    /**
     * Builds the one-line chat-list preview. Deleted messages show only an italic notice, and
     * service messages only their italic text. Otherwise it appends, in order, a delivery tick,
     * the author's short name, an attachment icon, and the text or attachment label.
     */
    public SpannableStringBuilder printDescriptionForGroup(MessagingUtils.GroupType groupType, MessagingUtils.AdultType adultType, boolean hiddenToMe)
    {
        SpannableStringBuilder ssbDescription = new SpannableStringBuilder();

        if (this.isDeleted())
        {
            String text = App.getContext().getString(R.string.messaging_message_deleted_last);

            ssbDescription.append(text);
            ssbDescription.setSpan(new StyleSpan(Typeface.ITALIC), ssbDescription.length() - text.length(), ssbDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return ssbDescription;
        }

        if (this.getMessageType() == MessagingUtils.MessageType.SERVICE)
        {
            String text = this.getMessageText();

            if ((text != null) && !text.isEmpty())
            {
                ssbDescription.append(text);
                ssbDescription.setSpan(new StyleSpan(Typeface.ITALIC), ssbDescription.length() - text.length(), ssbDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return ssbDescription;
        }

        // The tick appears only when the message counts as sent for this viewer and read state
        // applies to it.
        if (this.showAsSent(groupType, adultType, hiddenToMe) && showReadState(groupType, adultType))
        {
            int imageResId = R.drawable.ic_delivered;
            int fontHeight, fontWidth;
            fontHeight = (int) FormatUtils.convertSpToPixel(App.getContext(), 15.0f);
            // The plain delivered icon is narrower than it is tall. With a 42 px height it is 42 /
            // 512 × 359.2 ≈ 29.5, truncated to 29 px wide; the read icon used below is square.
            fontWidth = (int)(fontHeight / 512.0f * 359.2f);

            int tintColor = R.color.colorGray;

            // Read-by-all is checked first, so a fully read message gets the green read icon even
            // when deliveredDate is missing. Delivered alone gives the gray read icon; otherwise
            // the gray delivered icon stays.
            if (this.isMessageReadAll())
            {
                tintColor = R.color.colorGreen;
                imageResId = R.drawable.ic_read;
                fontWidth = (fontHeight * 1);
            }
            else if (this.isMessageDelivered())
            {
                imageResId = R.drawable.ic_read;
                fontWidth = (fontHeight * 1);
            }

            Drawable imageDrawable = AppUtils.getTintedDrawable(imageResId, tintColor);
            imageDrawable.setBounds(0, 0, fontWidth, fontHeight);

            String imageText = imageDrawable.toString() + " ";
            ssbDescription.append(imageText);
            ssbDescription.setSpan(new ImageSpan(imageDrawable), ssbDescription.length() - imageText.length(), ssbDescription.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The author prefix is added only outside O2O chats and only when the message has an
        // author.
        if ((groupType != MessagingUtils.GroupType.O2O) && this.hasAuthor())
        {
            String authorNameShort = this.printAuthorShort();

            if (authorNameShort.length() > 0)
            {
                String authorText = authorNameShort + ": ";
                // A space separates the name from any preceding tick. The bold span ends two
                // characters early, so ": " stays at normal weight.
                ssbDescription.append(" ").append(authorText);
                ssbDescription.setSpan(new StyleSpan(Typeface.BOLD), ssbDescription.length() - authorText.length(), ssbDescription.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Unlike printDescription, this icon does not depend on a showMedia flag and is added
        // whenever an attachment exists.
        if (this.hasAttachment())
        {
            int imageResId = R.drawable.ic_paperclip_gray;
            int fontHeight, fontWidth;
            fontHeight = (int) FormatUtils.convertSpToPixel(App.getContext(), 15.0f);
            fontWidth = (fontHeight * 1);

            if (this.getAttachmentType() == MessagingUtils.AttachmentType.PHOTO)
            {
                imageResId = R.drawable.ic_camera_gray;
            }
            else if (this.getAttachmentType() == MessagingUtils.AttachmentType.VIDEO)
            {
                imageResId = R.drawable.ic_videocam_gray;
                fontWidth = (int)(fontHeight * 459.0f / 342.0f);
            }

            Drawable imageDrawable = AppUtils.getTintedDrawable(imageResId, R.color.colorTextDescription);
            imageDrawable.setBounds(0, 0, fontWidth, fontHeight);

            String imageText = imageDrawable.toString() + " ";
            ssbDescription.append(imageText);
            ssbDescription.setSpan(new ImageSpan(imageDrawable), ssbDescription.length() - imageText.length(), ssbDescription.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The text is appended whole; no line or character limits apply here.
        String text = getMessageText();

        if ((text == null) || text.isEmpty())
        {
            if (this.hasAttachment())
            {
                String attachmentText = this.printAttachmentDescription();
                ssbDescription.append(attachmentText);
            }
        }
        else
        {
            ssbDescription.append(text);
        }

        return ssbDescription;
    }

    /**
     * These three date printers each parse createdDate on every call and differ only in the
     * FormatUtils formatter used.
     */
    public String printDateOrTime()
    {
        return FormatUtils.printDateOrTimeFriendly(this.getMessageCreatedDate());
    }

    public String printTime()
    {
        return FormatUtils.printTime(this.getMessageCreatedDate());
    }

    public String printDate()
    {
        return FormatUtils.printDateFriendly(this.getMessageCreatedDate());
    }

    /**
     * No time is shown for service messages or messages of unknown type.
     */
    public boolean showTime()
    {
        return ((this.getMessageType() != MessagingUtils.MessageType.ND) && (this.getMessageType() != MessagingUtils.MessageType.SERVICE));
    }

    /**
     * Read state needs a non-service, non-deleted message of a known type. After that, any one of
     * three cases suffices: an admin viewer in a chat that is not O2O, an admin viewer who wrote
     * the message, or a user viewer who wrote it. Since && binds tighter than ||, the admin and
     * user cases are alternatives inside the final parentheses; any other viewer type gets false.
     */
    public boolean showReadState(MessagingUtils.GroupType groupType, MessagingUtils.AdultType adultType)
    {
        return ((this.getMessageType() != MessagingUtils.MessageType.ND) &&
                (this.getMessageType() != MessagingUtils.MessageType.SERVICE) &&
                !this.isDeleted()) &&
                ((adultType == MessagingUtils.AdultType.ADMIN) &&
                 ((groupType != MessagingUtils.GroupType.O2O) ||
                  ((this.getAuthorId() != null) && (this.getAuthorId().compareToIgnoreCase(App.getCurrentUserId()) == 0))) ||
                 (adultType == MessagingUtils.AdultType.USER) &&
                  ((this.getAuthorId() != null) && (this.getAuthorId().compareToIgnoreCase(App.getCurrentUserId()) == 0)));
    }

    /**
     * Appends the time, then, when read state applies, two spaces and a tick chosen as in
     * printDescriptionForGroup. Here the icon has no trailing space, and its span covers the whole
     * placeholder.
     */
    public SpannableStringBuilder printTimeAndReadState(MessagingUtils.GroupType chatType, MessagingUtils.AdultType adultType)
    {
        SpannableStringBuilder ssbText = new SpannableStringBuilder();

        if (this.showTime())
            ssbText.append(this.printTime());

        if (showReadState(chatType, adultType))
        {
            ssbText.append("  ");

            int imageResId = R.drawable.ic_delivered;
            int fontHeight, fontWidth;
            fontHeight = (int) FormatUtils.convertSpToPixel(App.getContext(), 15.0f);
            fontWidth = (int)(fontHeight / 512.0f * 359.2f);

            int tintColor = R.color.colorGray;

            if (this.isMessageReadAll())
            {
                tintColor = R.color.colorGreen;
                imageResId = R.drawable.ic_read;
                fontWidth = (fontHeight * 1);
            }
            else if (this.isMessageDelivered())
            {
                imageResId = R.drawable.ic_read;
                fontWidth = (fontHeight * 1);
            }

            Drawable imageDrawable = AppUtils.getTintedDrawable(imageResId, tintColor);
            imageDrawable.setBounds(0, 0, fontWidth, fontHeight);

            String imageText = imageDrawable.toString();
            ssbText.append(imageText);
            ssbText.setSpan(new ImageSpan(imageDrawable), ssbText.length() - imageText.length(), ssbText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssbText;
    }

    /**
     * Wraps the quoted message's nested map in a new instance that shares that map; returns null
     * when there is no reply map.
     */
    public MessagingMessageInfo getReplyMessage()
    {
        MessagingMessageInfo message = null;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("replyMessage") && this.mapAllData.get("replyMessage") instanceof HashMap)
                message = new MessagingMessageInfo((HashMap<String, Object>)this.mapAllData.get("replyMessage"));
        }

        return message;
    }

    /**
     * Null ids sort first. Other ids sort in reverse case-insensitive order, so "b" comes before
     * "a": "b".compareToIgnoreCase("a") is 1, negated to -1.
     */
    @Override
    public int compareTo(MessagingMessageInfo message)
    {
        String thisId = this.getId();
        String messageId = message.getId();

        if ((thisId == null) && (messageId == null))
            return 0;

        if (thisId == null)
            return -1;

        if (messageId == null)
            return 1;

        return thisId.compareToIgnoreCase(messageId)*-1;
    }

    /**
     * Two messages are equal when both ids are non-null and match ignoring case. Instances with a
     * null id are equal only to themselves.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if ((obj == null) || (getClass() != obj.getClass()))
            return false;

        MessagingMessageInfo message = (MessagingMessageInfo) obj;

        if ((this.id == null) || (message.id == null))
            return false;

        return Objects.equals(this.id.toLowerCase(), message.id.toLowerCase());
    }

    /**
     * Hashes the lowercased id, so ids that equals treats as equal also get the same hash.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash((this.id == null ? null : this.id.toLowerCase()));
    }

    /**
     * Delivered as soon as "deliveredDate" holds a non-empty string; the date itself is never
     * parsed.
     */
    public boolean isMessageDelivered()
    {
        boolean value = false;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("deliveredDate") && this.mapAllData.get("deliveredDate") instanceof String)
            {
                String strValue = (String) this.mapAllData.get("deliveredDate");
                value = !strValue.isEmpty();
            }
        }

        return value;
    }

    /**
     * Only a Boolean value counts; a missing key or a value of any other type reads as false.
     */
    public boolean isMessageReadAll()
    {
        boolean value = false;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("readAll"))
            {
                Object objValue = this.mapAllData.get("readAll");

                if (objValue instanceof Boolean)
                    value = (boolean) objValue;
            }
        }

        return value;
    }

    /**
     * Same type rules as isMessageReadAll, applied to the "readSelf" flag that setMessageReadSelf
     * sets.
     */
    public boolean isMessageReadSelf()
    {
        boolean value = false;

        if (this.mapAllData != null)
        {
            if (this.mapAllData.containsKey("readSelf"))
            {
                Object objValue = this.mapAllData.get("readSelf");

                if (objValue instanceof Boolean)
                    value = (boolean) objValue;
            }
        }

        return value;
    }

    /**
     * Sets the flag in the shared backing map. It does nothing on an instance without a map and
     * never clears the flag.
     */
    public void setMessageReadSelf()
    {
        if (this.mapAllData != null)
            this.mapAllData.put("readSelf", true);
    }
}
