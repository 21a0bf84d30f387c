/*
 * Converts the lowercase strings used for messaging into enums and back, and maps group types to
 * drawables and localized text. Parsing ignores case and turns null or any unknown value into ND,
 * while the reverse mappings turn ND into an empty string. ND therefore survives a round trip: ND
 * gives "", which parses back to ND. The switch-based methods throw NullPointerException on a null
 * enum, whereas the if-based ones treat null like any other unmatched value.
 */
package com.obsatix.kindertap.utils;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

public class MessagingUtils {
    public static AdultType parseAdultType(String value) {
        // A compareToIgnoreCase result of zero accepts any casing, so "Admin" and "ADMIN" both
        // give ADMIN.
        if (value != null && value.compareToIgnoreCase("admin") == 0) {
            return AdultType.ADMIN;
        } else if (value != null && value.compareToIgnoreCase("user") == 0) {
            return AdultType.USER;
        } else {
            return AdultType.ND;
        }
    }

    public static GroupType parseGroupType(String value) {
        if (value != null && value.compareToIgnoreCase("o2o") == 0) {
            return GroupType.O2O;
        } else if (value != null && value.compareToIgnoreCase("private") == 0) {
            return GroupType.PRIVATE;
        } else if (value != null && value.compareToIgnoreCase("public") == 0) {
            return GroupType.PUBLIC;
        } else {
            return GroupType.ND;
        }
    }

    public static String getGroupTypeValue(GroupType groupType) {
        switch (groupType) {
            case O2O:
                return "o2o";
            case PRIVATE:
                return "private";
            case PUBLIC:
                return "public";
            default:
                return "";
        }
    }

    public static int getGroupTypePlaceholder(GroupType groupType) {
        // Only O2O gets the one-to-one placeholder; PRIVATE, PUBLIC, ND and null share the group
        // one.
        if (groupType == GroupType.O2O) return R.drawable.ic_placeholder_chat_o2o;
        else return R.drawable.ic_placeholder_chat_group;
    }

    public static int getGroupTypeBadge(GroupType groupType) {
        // O2O, ND and null fall through to the transparent placeholder drawable, so a valid
        // resource id is always returned.
        if (groupType == GroupType.PRIVATE) return R.drawable.ic_group_private;
        else if (groupType == GroupType.PUBLIC) return R.drawable.ic_group_public;
        else return R.drawable.ic_placeholder_transparent;
    }

    public static String printGroupTypeName(GroupType groupType) {
        switch (groupType) {
            case O2O:
                // Each call resolves the text through the application context, so it follows that
                // context's current locale.
                return App.getContext().getString(R.string.messaging_group_o2o);
            case PRIVATE:
                return App.getContext().getString(R.string.messaging_group_private);
            case PUBLIC:
                return App.getContext().getString(R.string.messaging_group_public);
            default:
                return "";
        }
    }

    public static String printGroupTypeDescription(GroupType groupType) {
        switch (groupType) {
            case O2O:
                return App.getContext().getString(R.string.messaging_group_o2o_description);
            case PRIVATE:
                return App.getContext().getString(R.string.messaging_group_private_description);
            case PUBLIC:
                return App.getContext().getString(R.string.messaging_group_public_description);
            default:
                return "";
        }
    }

    public static MessageType parseMessageType(String value) {
        if (value != null && value.compareToIgnoreCase("text") == 0) {
            return MessageType.TEXT;
        } else if (value != null && value.compareToIgnoreCase("attachment") == 0) {
            return MessageType.ATTACHMENT;
        } else if (value != null && value.compareToIgnoreCase("service") == 0) {
            return MessageType.SERVICE;
        } else {
            return MessageType.ND;
        }
    }

    public static AttachmentType parseAttachmentType(String value) {
        if (value != null && value.compareToIgnoreCase("photo") == 0) {
            return AttachmentType.PHOTO;
        } else if (value != null && value.compareToIgnoreCase("video") == 0) {
            return AttachmentType.VIDEO;
        } else if (value != null && value.compareToIgnoreCase("other") == 0) {
            return AttachmentType.OTHER;
        } else if (value != null && value.length() > 0) {
            return AttachmentType.OTHER;
        } else {
            return AttachmentType.ND;
        }
    }

    /**
     * Reverses parseAttachmentType for the three known kinds; ND gives an empty string.
     */
    public static String getAttachmentTypeValue(AttachmentType attachmentType) {
        switch (attachmentType) {
            case PHOTO:
                return "photo";
            case VIDEO:
                return "video";
            case OTHER:
                return "other";
            default:
                return "";
        }
    }

    public static MessageStatus parseMessageStatus(String value) {
        if (value != null && value.compareToIgnoreCase("active") == 0) {
            return MessageStatus.ACTIVE;
        } else if (value != null && value.compareToIgnoreCase("deleted") == 0) {
            return MessageStatus.DELETED;
        } else {
            return MessageStatus.ND;
        }
    }

    public static GroupStatus parseGroupStatus(String value) {
        if (value != null && value.compareToIgnoreCase("active") == 0) {
            return GroupStatus.ACTIVE;
        } else if (value != null && value.compareToIgnoreCase("archived") == 0) {
            return GroupStatus.ARCHIVED;
        } else {
            return GroupStatus.ND;
        }
    }

    /**
     * ND comes first in each enum below, so it has ordinal 0, and it is the value every parser
     * falls back to.
     */
    public enum AdultType {
        ND,
        USER,
        ADMIN
    }

    public enum GroupType {
        ND,
        O2O,
        PRIVATE,
        PUBLIC
    }

    public enum MessageType {
        ND,
        TEXT,
        ATTACHMENT,
        SERVICE
    }

    public enum AttachmentType {
        ND,
        PHOTO,
        VIDEO,
        OTHER
    }

    public enum MessageStatus {
        ND,
        ACTIVE,
        DELETED
    }

    public enum GroupStatus {
        ND,
        ACTIVE,
        ARCHIVED
    }
}
