/*
 * Binds the chat-thread layout, keeping thirty child views plus the FrameLayout root. inflate
 * builds the tree unattached, adds it to the parent if asked, and calls bind. bind finds each id
 * under the root in alphabetical order of id name, stops at the first one that is absent and
 * throws with its name. Only a complete set of views reaches the private constructor, so every
 * public field stays non-null for the life of the binding. The ids loading_layout and
 * recycler_view also appear in the chat-list binding, but each lookup is limited to its own root,
 * so the two layouts never mix.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentMessagingChatThreadBinding implements ViewBinding {
    /**
     * Not one of the looked-up children: it is the view bind received, cast to FrameLayout.
     * getRoot returns it with that narrower type, which the ViewBinding return type allows.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageButton attachmentCancel;

    @NonNull
    public final TextView attachmentDescription;

    @NonNull
    public final ImageView attachmentImage;

    @NonNull
    public final ConstraintLayout attachmentLayout;

    @NonNull
    public final ProgressBar attachmentLoading;

    @NonNull
    public final TextView attachmentTitle;

    @NonNull
    public final Button attachmentUploadButton;

    @NonNull
    public final ImageView groupBadge;

    @NonNull
    public final TextView groupDescription;

    @NonNull
    public final ConstraintLayout groupHeaderLayout;

    @NonNull
    public final ImageView groupImage;

    @NonNull
    public final ImageButton groupMenuMore;

    @NonNull
    public final TextView groupTitle;

    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final ConstraintLayout messagesLayout;

    @NonNull
    public final ImageButton newMessageAddAttachment;

    @NonNull
    public final ImageButton newMessageAddQuickReply;

    @NonNull
    public final ConstraintLayout newMessageDisableLayout;

    @NonNull
    public final ConstraintLayout newMessageEnableLayout;

    @NonNull
    public final ConstraintLayout newMessageLayout;

    @NonNull
    public final ProgressBar newMessageLoading;

    @NonNull
    public final ImageButton newMessageSend;

    @NonNull
    public final EditText newMessageText;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ImageButton replyMessageCancel;

    @NonNull
    public final View replyMessageColor;

    @NonNull
    public final TextView replyMessageDescription;

    @NonNull
    public final ConstraintLayout replyMessageLayout;

    @NonNull
    public final TextView replyMessageTitle;

    @NonNull
    public final LinearLayout syncedRunningInfoLayout;

    /**
     * Reached only from bind. Many parameters share a type, so swapping two of the same type would
     * still compile but attach views to the wrong fields; the argument order in bind must match
     * this parameter order.
     */
    private FragmentMessagingChatThreadBinding(@NonNull FrameLayout rootView,
            @NonNull ImageButton attachmentCancel, @NonNull TextView attachmentDescription,
            @NonNull ImageView attachmentImage, @NonNull ConstraintLayout attachmentLayout,
            @NonNull ProgressBar attachmentLoading, @NonNull TextView attachmentTitle,
            @NonNull Button attachmentUploadButton, @NonNull ImageView groupBadge,
            @NonNull TextView groupDescription, @NonNull ConstraintLayout groupHeaderLayout,
            @NonNull ImageView groupImage, @NonNull ImageButton groupMenuMore,
            @NonNull TextView groupTitle, @NonNull ConstraintLayout loadingLayout,
            @NonNull ConstraintLayout messagesLayout, @NonNull ImageButton newMessageAddAttachment,
            @NonNull ImageButton newMessageAddQuickReply,
            @NonNull ConstraintLayout newMessageDisableLayout,
            @NonNull ConstraintLayout newMessageEnableLayout,
            @NonNull ConstraintLayout newMessageLayout, @NonNull ProgressBar newMessageLoading,
            @NonNull ImageButton newMessageSend, @NonNull EditText newMessageText,
            @NonNull RecyclerView recyclerView, @NonNull ImageButton replyMessageCancel,
            @NonNull View replyMessageColor, @NonNull TextView replyMessageDescription,
            @NonNull ConstraintLayout replyMessageLayout, @NonNull TextView replyMessageTitle,
            @NonNull LinearLayout syncedRunningInfoLayout) {
        this.rootView = rootView;
        this.attachmentCancel = attachmentCancel;
        this.attachmentDescription = attachmentDescription;
        this.attachmentImage = attachmentImage;
        this.attachmentLayout = attachmentLayout;
        this.attachmentLoading = attachmentLoading;
        this.attachmentTitle = attachmentTitle;
        this.attachmentUploadButton = attachmentUploadButton;
        this.groupBadge = groupBadge;
        this.groupDescription = groupDescription;
        this.groupHeaderLayout = groupHeaderLayout;
        this.groupImage = groupImage;
        this.groupMenuMore = groupMenuMore;
        this.groupTitle = groupTitle;
        this.loadingLayout = loadingLayout;
        this.messagesLayout = messagesLayout;
        this.newMessageAddAttachment = newMessageAddAttachment;
        this.newMessageAddQuickReply = newMessageAddQuickReply;
        this.newMessageDisableLayout = newMessageDisableLayout;
        this.newMessageEnableLayout = newMessageEnableLayout;
        this.newMessageLayout = newMessageLayout;
        this.newMessageLoading = newMessageLoading;
        this.newMessageSend = newMessageSend;
        this.newMessageText = newMessageText;
        this.recyclerView = recyclerView;
        this.replyMessageCancel = replyMessageCancel;
        this.replyMessageColor = replyMessageColor;
        this.replyMessageDescription = replyMessageDescription;
        this.replyMessageLayout = replyMessageLayout;
        this.replyMessageTitle = replyMessageTitle;
        this.syncedRunningInfoLayout = syncedRunningInfoLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMessagingChatThreadBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing no parent leaves the root without container layout params and detached; the
        // caller is responsible for adding it to a view hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMessagingChatThreadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the root's layout params here, because attaching is always
        // deferred to addView below. For that reason attachToParent true with a null parent throws
        // a NullPointerException there.
        View root = inflater.inflate(R.layout.fragment_messaging_chat_thread, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMessagingChatThreadBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported below.
        int id;
        // Any break jumps past the return to the throw, with id holding the lookup that failed. If
        // the first twelve lookups succeed and group_title is absent, id is R.id.group_title and
        // the message names that view; later ids are never checked.
        missingId: {
            id = R.id.attachment_cancel;
            // findViewById searches the root and all its descendants. The assignment casts to the
            // declared type, so a view of the wrong class under this id throws ClassCastException
            // rather than reaching the null check.
            ImageButton attachmentCancel = rootView.findViewById(id);
            if (attachmentCancel == null) {
                break missingId;
            }

            id = R.id.attachment_description;
            TextView attachmentDescription = rootView.findViewById(id);
            if (attachmentDescription == null) {
                break missingId;
            }

            id = R.id.attachment_image;
            ImageView attachmentImage = rootView.findViewById(id);
            if (attachmentImage == null) {
                break missingId;
            }

            id = R.id.attachment_layout;
            // The declared type is what the assignment checks. Changing this container's class in
            // the layout means changing its type here, in the field and in the constructor
            // parameter.
            ConstraintLayout attachmentLayout = rootView.findViewById(id);
            if (attachmentLayout == null) {
                break missingId;
            }

            id = R.id.attachment_loading;
            ProgressBar attachmentLoading = rootView.findViewById(id);
            if (attachmentLoading == null) {
                break missingId;
            }

            id = R.id.attachment_title;
            TextView attachmentTitle = rootView.findViewById(id);
            if (attachmentTitle == null) {
                break missingId;
            }

            id = R.id.attachment_upload_button;
            // Typed as Button, so any Button subclass placed under attachment_upload_button passes
            // the cast.
            Button attachmentUploadButton = rootView.findViewById(id);
            if (attachmentUploadButton == null) {
                break missingId;
            }

            id = R.id.group_badge;
            ImageView groupBadge = rootView.findViewById(id);
            if (groupBadge == null) {
                break missingId;
            }

            id = R.id.group_description;
            TextView groupDescription = rootView.findViewById(id);
            if (groupDescription == null) {
                break missingId;
            }

            id = R.id.group_header_layout;
            ConstraintLayout groupHeaderLayout = rootView.findViewById(id);
            if (groupHeaderLayout == null) {
                break missingId;
            }

            id = R.id.group_image;
            ImageView groupImage = rootView.findViewById(id);
            if (groupImage == null) {
                break missingId;
            }

            id = R.id.group_menu_more;
            ImageButton groupMenuMore = rootView.findViewById(id);
            if (groupMenuMore == null) {
                break missingId;
            }

            id = R.id.group_title;
            TextView groupTitle = rootView.findViewById(id);
            if (groupTitle == null) {
                break missingId;
            }

            // This lookup is scoped to this root, so a view with the same id in another inflated
            // layout is never returned here.
            id = R.id.loading_layout;
            ConstraintLayout loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.messages_layout;
            ConstraintLayout messagesLayout = rootView.findViewById(id);
            if (messagesLayout == null) {
                break missingId;
            }

            id = R.id.new_message_add_attachment;
            ImageButton newMessageAddAttachment = rootView.findViewById(id);
            if (newMessageAddAttachment == null) {
                break missingId;
            }

            id = R.id.new_message_add_quick_reply;
            ImageButton newMessageAddQuickReply = rootView.findViewById(id);
            if (newMessageAddQuickReply == null) {
                break missingId;
            }

            id = R.id.new_message_disable_layout;
            ConstraintLayout newMessageDisableLayout = rootView.findViewById(id);
            if (newMessageDisableLayout == null) {
                break missingId;
            }

            id = R.id.new_message_enable_layout;
            ConstraintLayout newMessageEnableLayout = rootView.findViewById(id);
            if (newMessageEnableLayout == null) {
                break missingId;
            }

            id = R.id.new_message_layout;
            ConstraintLayout newMessageLayout = rootView.findViewById(id);
            if (newMessageLayout == null) {
                break missingId;
            }

            id = R.id.new_message_loading;
            ProgressBar newMessageLoading = rootView.findViewById(id);
            if (newMessageLoading == null) {
                break missingId;
            }

            id = R.id.new_message_send;
            ImageButton newMessageSend = rootView.findViewById(id);
            if (newMessageSend == null) {
                break missingId;
            }

            id = R.id.new_message_text;
            // Typed as EditText, so a plain TextView under new_message_text fails the cast even
            // though both are text views.
            EditText newMessageText = rootView.findViewById(id);
            if (newMessageText == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.reply_message_cancel;
            ImageButton replyMessageCancel = rootView.findViewById(id);
            if (replyMessageCancel == null) {
                break missingId;
            }

            id = R.id.reply_message_color;
            // Typed as plain View, so this step can only fail on absence, never on the view's
            // class.
            View replyMessageColor = rootView.findViewById(id);
            if (replyMessageColor == null) {
                break missingId;
            }

            id = R.id.reply_message_description;
            TextView replyMessageDescription = rootView.findViewById(id);
            if (replyMessageDescription == null) {
                break missingId;
            }

            id = R.id.reply_message_layout;
            ConstraintLayout replyMessageLayout = rootView.findViewById(id);
            if (replyMessageLayout == null) {
                break missingId;
            }

            id = R.id.reply_message_title;
            TextView replyMessageTitle = rootView.findViewById(id);
            if (replyMessageTitle == null) {
                break missingId;
            }

            id = R.id.synced_running_info_layout;
            LinearLayout syncedRunningInfoLayout = rootView.findViewById(id);
            if (syncedRunningInfoLayout == null) {
                break missingId;
            }

            // Reached only when all thirty lookups found a view. The FrameLayout cast happens
            // last, so a root of another class throws ClassCastException only after every child
            // was found.
            return new FragmentMessagingChatThreadBinding((FrameLayout) rootView, attachmentCancel,
                    attachmentDescription, attachmentImage, attachmentLayout, attachmentLoading,
                    attachmentTitle, attachmentUploadButton, groupBadge, groupDescription,
                    groupHeaderLayout, groupImage, groupMenuMore, groupTitle, loadingLayout,
                    messagesLayout, newMessageAddAttachment, newMessageAddQuickReply,
                    newMessageDisableLayout, newMessageEnableLayout, newMessageLayout,
                    newMessageLoading, newMessageSend, newMessageText, recyclerView,
                    replyMessageCancel, replyMessageColor, replyMessageDescription,
                    replyMessageLayout, replyMessageTitle, syncedRunningInfoLayout);
        }
        // getResourceName turns the failing numeric id into its package:id/entry name, such as one
        // ending in id/reply_message_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
