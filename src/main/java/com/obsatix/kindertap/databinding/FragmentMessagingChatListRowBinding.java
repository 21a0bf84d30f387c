/*
 * Wraps one chat-list row: inflate builds the tree detached and hands its root to bind. bind looks
 * up five child views and uses the root itself as the sixth, rowLayout. The root must be a
 * ConstraintLayout, and a binding is returned only when every looked-up id exists under it.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentMessagingChatListRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView dateLabel;

    @NonNull
    public final TextView identityDescription;

    @NonNull
    public final ImageView identityImage;

    @NonNull
    public final TextView identityTitle;

    @NonNull
    public final ConstraintLayout rowLayout;

    @NonNull
    public final ImageView unreadImage;

    private FragmentMessagingChatListRowBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView dateLabel, @NonNull TextView identityDescription,
            @NonNull ImageView identityImage, @NonNull TextView identityTitle,
            @NonNull ConstraintLayout rowLayout, @NonNull ImageView unreadImage) {
        this.rootView = rootView;
        this.dateLabel = dateLabel;
        this.identityDescription = identityDescription;
        this.identityImage = identityImage;
        this.identityTitle = identityTitle;
        this.rowLayout = rowLayout;
        this.unreadImage = unreadImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMessagingChatListRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMessagingChatListRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching happens only through addView below, so attachToParent true requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_messaging_chat_list_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMessagingChatListRowBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported below.
        int id;
        // Lookups run in alphabetical order of id name, and the id assigned just before a break is
        // the one named in the exception. If date_label exists but identity_description does not,
        // the message names identity_description.
        missingId: {
            id = R.id.date_label;
            TextView dateLabel = rootView.findViewById(id);
            if (dateLabel == null) {
                break missingId;
            }

            id = R.id.identity_description;
            TextView identityDescription = rootView.findViewById(id);
            if (identityDescription == null) {
                break missingId;
            }

            id = R.id.identity_image;
            ImageView identityImage = rootView.findViewById(id);
            if (identityImage == null) {
                break missingId;
            }

            id = R.id.identity_title;
            TextView identityTitle = rootView.findViewById(id);
            if (identityTitle == null) {
                break missingId;
            }

            // rowLayout is the root, not a child lookup, so it can never be missing, and rowLayout
            // and getRoot() return the same object. The cast comes before the unread_image check,
            // so a root that is not a ConstraintLayout throws ClassCastException even when
            // unread_image is also absent.
            ConstraintLayout rowLayout = (ConstraintLayout) rootView;

            id = R.id.unread_image;
            ImageView unreadImage = rootView.findViewById(id);
            if (unreadImage == null) {
                break missingId;
            }

            return new FragmentMessagingChatListRowBinding((ConstraintLayout) rootView, dateLabel,
                    identityDescription, identityImage, identityTitle, rowLayout, unreadImage);
        }
        // getResourceName turns the numeric id into its full package:id/entry name, so the message
        // points to the exact view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
