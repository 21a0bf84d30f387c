/*
 * Holds typed references to the views of the chat thread row layout, so callers can reach each
 * view without repeating lookups. Both inflate overloads build the view tree from
 * R.layout.fragment_messaging_chat_thread_row and hand the root to bind. bind looks up every
 * required child by ID in a fixed order. It then either returns a binding holding them all or
 * throws an exception naming the first ID it could not find. After construction the references are
 * final and all point into that one view tree.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/** A view binding for instances of the layout file {@code res/layout/fragment_messaging_chat_thread_row.xml}. */
public final class FragmentMessagingChatThreadRowBinding implements ViewBinding {
    /**
     * Returned by getRoot(). It is the same object as rowLayout, since bind casts the root for
     * both.
     */
    @NonNull private final ConstraintLayout rootView;

    /**
     * Every public view field is final and set once by the constructor. Each one refers to a view
     * that bind found by ID inside the same root.
     */
    @NonNull public final ImageView attachmentGenericImage;

    @NonNull public final ProgressBar attachmentGenericLoading;

    @NonNull public final TextView attachmentGenericName;

    @NonNull public final TextView attachmentMediaDuration;

    @NonNull public final ImageView attachmentMediaImage;

    @NonNull public final ConstraintLayout attachmentMediaLayout;

    @NonNull public final ConstraintLayout attachmentsLayout;

    @NonNull public final View bottomFirstSpace;

    @NonNull public final View bottomFixedSpace;

    @NonNull public final Guideline contentLeftGuideline;

    @NonNull public final Guideline contentRightGuideline;

    @NonNull public final CardView dateCard;

    @NonNull public final TextView dateLabel;

    @NonNull public final Guideline leftGuideline;

    @NonNull public final TextView messageAuthor;

    @NonNull public final TextView messageAuthorKids;

    @NonNull public final CardView messageCard;

    @NonNull public final TextView messageText;

    @NonNull public final AppCompatButton messageTextShowOtherButton;

    @NonNull public final TextView replyAuthor;

    @NonNull public final CardView replyCard;

    @NonNull public final View replyColor;

    @NonNull public final TextView replyText;

    @NonNull public final Guideline rightGuideline;

    /**
     * Not looked up by ID: bind assigns the root view itself here, so this field and getRoot()
     * return the same ConstraintLayout.
     */
    @NonNull public final ConstraintLayout rowLayout;

    @NonNull public final TextView timeLabel;

    @NonNull public final View topSeparatorSpace;

    @NonNull public final CardView unreadMessagesCard;

    @NonNull public final TextView unreadMessagesLabel;

    @NonNull public final ConstraintLayout unreadMessagesLayout;

    /**
     * Private so that only bind creates instances, after it has checked that each lookup returned
     * a view. Callers never pass views in directly.
     */
    private FragmentMessagingChatThreadRowBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView attachmentGenericImage, @NonNull ProgressBar attachmentGenericLoading,
        @NonNull TextView attachmentGenericName, @NonNull TextView attachmentMediaDuration,
        @NonNull ImageView attachmentMediaImage, @NonNull ConstraintLayout attachmentMediaLayout,
        @NonNull ConstraintLayout attachmentsLayout, @NonNull View bottomFirstSpace,
        @NonNull View bottomFixedSpace, @NonNull Guideline contentLeftGuideline,
        @NonNull Guideline contentRightGuideline, @NonNull CardView dateCard,
        @NonNull TextView dateLabel, @NonNull Guideline leftGuideline,
        @NonNull TextView messageAuthor, @NonNull TextView messageAuthorKids,
        @NonNull CardView messageCard, @NonNull TextView messageText,
        @NonNull AppCompatButton messageTextShowOtherButton, @NonNull TextView replyAuthor,
        @NonNull CardView replyCard, @NonNull View replyColor, @NonNull TextView replyText,
        @NonNull Guideline rightGuideline, @NonNull ConstraintLayout rowLayout,
        @NonNull TextView timeLabel, @NonNull View topSeparatorSpace,
        @NonNull CardView unreadMessagesCard, @NonNull TextView unreadMessagesLabel,
        @NonNull ConstraintLayout unreadMessagesLayout) {
      this.rootView = rootView;
      this.attachmentGenericImage = attachmentGenericImage;
      this.attachmentGenericLoading = attachmentGenericLoading;
      this.attachmentGenericName = attachmentGenericName;
      this.attachmentMediaDuration = attachmentMediaDuration;
      this.attachmentMediaImage = attachmentMediaImage;
      this.attachmentMediaLayout = attachmentMediaLayout;
      this.attachmentsLayout = attachmentsLayout;
      this.bottomFirstSpace = bottomFirstSpace;
      this.bottomFixedSpace = bottomFixedSpace;
      this.contentLeftGuideline = contentLeftGuideline;
      this.contentRightGuideline = contentRightGuideline;
      this.dateCard = dateCard;
      this.dateLabel = dateLabel;
      this.leftGuideline = leftGuideline;
      this.messageAuthor = messageAuthor;
      this.messageAuthorKids = messageAuthorKids;
      this.messageCard = messageCard;
      this.messageText = messageText;
      this.messageTextShowOtherButton = messageTextShowOtherButton;
      this.replyAuthor = replyAuthor;
      this.replyCard = replyCard;
      this.replyColor = replyColor;
      this.replyText = replyText;
      this.rightGuideline = rightGuideline;
      this.rowLayout = rowLayout;
      this.timeLabel = timeLabel;
      this.topSeparatorSpace = topSeparatorSpace;
      this.unreadMessagesCard = unreadMessagesCard;
      this.unreadMessagesLabel = unreadMessagesLabel;
      this.unreadMessagesLayout = unreadMessagesLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static FragmentMessagingChatThreadRowBinding inflate(@NonNull LayoutInflater inflater) {
      // With a null parent, the inflater does not turn the root's layout_width and layout_height
      // attributes into layout parameters. Whoever later adds the root to a parent supplies them.
      return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMessagingChatThreadRowBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflates with attachToRoot false even when attaching. A given parent still supplies
      // matching layout parameters, and attaching is done separately below. As a result, the value
      // returned is the row itself rather than the parent.
      View root = inflater.inflate(R.layout.fragment_messaging_chat_thread_row, parent, false);
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      if (attachToParent) {
        parent.addView(root);
      }
      // bind only searches inside the row, so it behaves the same whether or not the row was just
      // added to a parent.
      return bind(root);
    }

    @NonNull
    public static FragmentMessagingChatThreadRowBinding bind(@NonNull View rootView) {
      // Holds the ID being looked up at each step. When a lookup fails, the break leaves it at
      // that ID, which is how the message after the block names the missing view.
      int id;
      // Each lookup that returns null jumps out of this block to the exception. Reaching the
      // return at its end means every required view was found.
      missingId: {
        // Lookups run in the order of the fields, and the first null stops the search. For
        // example, if message_card and reply_card are both absent, only message_card is reported,
        // because its check comes first.
        id = R.id.attachment_generic_image;
        // findViewById searches the root and its descendants and returns null when no view carries
        // the ID. Assigning its generic result to ImageView adds a type check, so a view of
        // another class with this ID causes a ClassCastException here.
        ImageView attachmentGenericImage = rootView.findViewById(id);
        if (attachmentGenericImage == null) {
          break missingId;
        }

        id = R.id.attachment_generic_loading;
        ProgressBar attachmentGenericLoading = rootView.findViewById(id);
        if (attachmentGenericLoading == null) {
          break missingId;
        }

        id = R.id.attachment_generic_name;
        TextView attachmentGenericName = rootView.findViewById(id);
        if (attachmentGenericName == null) {
          break missingId;
        }

        id = R.id.attachment_media_duration;
        TextView attachmentMediaDuration = rootView.findViewById(id);
        if (attachmentMediaDuration == null) {
          break missingId;
        }

        id = R.id.attachment_media_image;
        ImageView attachmentMediaImage = rootView.findViewById(id);
        if (attachmentMediaImage == null) {
          break missingId;
        }

        id = R.id.attachment_media_layout;
        ConstraintLayout attachmentMediaLayout = rootView.findViewById(id);
        if (attachmentMediaLayout == null) {
          break missingId;
        }

        id = R.id.attachments_layout;
        ConstraintLayout attachmentsLayout = rootView.findViewById(id);
        if (attachmentsLayout == null) {
          break missingId;
        }

        id = R.id.bottom_first_space;
        View bottomFirstSpace = rootView.findViewById(id);
        if (bottomFirstSpace == null) {
          break missingId;
        }

        id = R.id.bottom_fixed_space;
        View bottomFixedSpace = rootView.findViewById(id);
        if (bottomFixedSpace == null) {
          break missingId;
        }

        id = R.id.content_left_guideline;
        Guideline contentLeftGuideline = rootView.findViewById(id);
        if (contentLeftGuideline == null) {
          break missingId;
        }

        id = R.id.content_right_guideline;
        Guideline contentRightGuideline = rootView.findViewById(id);
        if (contentRightGuideline == null) {
          break missingId;
        }

        id = R.id.date_card;
        CardView dateCard = rootView.findViewById(id);
        if (dateCard == null) {
          break missingId;
        }

        id = R.id.date_label;
        TextView dateLabel = rootView.findViewById(id);
        if (dateLabel == null) {
          break missingId;
        }

        id = R.id.left_guideline;
        Guideline leftGuideline = rootView.findViewById(id);
        if (leftGuideline == null) {
          break missingId;
        }

        id = R.id.message_author;
        TextView messageAuthor = rootView.findViewById(id);
        if (messageAuthor == null) {
          break missingId;
        }

        id = R.id.message_author_kids;
        TextView messageAuthorKids = rootView.findViewById(id);
        if (messageAuthorKids == null) {
          break missingId;
        }

        id = R.id.message_card;
        CardView messageCard = rootView.findViewById(id);
        if (messageCard == null) {
          break missingId;
        }

        id = R.id.message_text;
        TextView messageText = rootView.findViewById(id);
        if (messageText == null) {
          break missingId;
        }

        id = R.id.message_text_show_other_button;
        AppCompatButton messageTextShowOtherButton = rootView.findViewById(id);
        if (messageTextShowOtherButton == null) {
          break missingId;
        }

        id = R.id.reply_author;
        TextView replyAuthor = rootView.findViewById(id);
        if (replyAuthor == null) {
          break missingId;
        }

        id = R.id.reply_card;
        CardView replyCard = rootView.findViewById(id);
        if (replyCard == null) {
          break missingId;
        }

        id = R.id.reply_color;
        View replyColor = rootView.findViewById(id);
        if (replyColor == null) {
          break missingId;
        }

        id = R.id.reply_text;
        TextView replyText = rootView.findViewById(id);
        if (replyText == null) {
          break missingId;
        }

        id = R.id.right_guideline;
        Guideline rightGuideline = rootView.findViewById(id);
        if (rightGuideline == null) {
          break missingId;
        }

        // The row layout is the root itself, so there is no lookup or null check. The cast throws
        // ClassCastException if the root passed in is not a ConstraintLayout.
        ConstraintLayout rowLayout = (ConstraintLayout) rootView;

        id = R.id.time_label;
        TextView timeLabel = rootView.findViewById(id);
        if (timeLabel == null) {
          break missingId;
        }

        id = R.id.top_separator_space;
        View topSeparatorSpace = rootView.findViewById(id);
        if (topSeparatorSpace == null) {
          break missingId;
        }

        id = R.id.unread_messages_card;
        CardView unreadMessagesCard = rootView.findViewById(id);
        if (unreadMessagesCard == null) {
          break missingId;
        }

        id = R.id.unread_messages_label;
        TextView unreadMessagesLabel = rootView.findViewById(id);
        if (unreadMessagesLabel == null) {
          break missingId;
        }

        id = R.id.unread_messages_layout;
        ConstraintLayout unreadMessagesLayout = rootView.findViewById(id);
        if (unreadMessagesLayout == null) {
          break missingId;
        }

        // Uses the same cast as rowLayout, so rootView and rowLayout end up as one object.
        return new FragmentMessagingChatThreadRowBinding((ConstraintLayout) rootView,
            attachmentGenericImage, attachmentGenericLoading, attachmentGenericName,
            attachmentMediaDuration, attachmentMediaImage, attachmentMediaLayout,
            attachmentsLayout, bottomFirstSpace, bottomFixedSpace, contentLeftGuideline,
            contentRightGuideline, dateCard, dateLabel, leftGuideline, messageAuthor,
            messageAuthorKids, messageCard, messageText, messageTextShowOtherButton, replyAuthor,
            replyCard, replyColor, replyText, rightGuideline, rowLayout, timeLabel,
            topSeparatorSpace, unreadMessagesCard, unreadMessagesLabel, unreadMessagesLayout);
      }
      // getResourceName returns the full name in package:type/entry form. A missing message_card
      // therefore gives a message ending in id/message_card.
      String missingId = rootView.getResources().getResourceName(id);
      // Throwing here, instead of returning null, means callers never receive a binding with an
      // absent view, which matches the @NonNull declarations on every field.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
