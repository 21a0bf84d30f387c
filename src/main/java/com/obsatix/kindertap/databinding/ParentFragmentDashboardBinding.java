/*
 * Exposes typed fields for the eight required views of parent_fragment_dashboard under a
 * FrameLayout root: an email settings button, a no-email message card, an empty-state layout with
 * title and description text, a kid RecyclerView, and a post image and title. inflate builds the
 * tree and hands the root to bind. bind looks the views up in alphabetical ID order and returns an
 * instance only when every one is found; the first missing ID ends binding with a
 * NullPointerException.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentDashboardBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button emailSettingsButton;

    @NonNull
    public final TextView emptyDescription;

    @NonNull
    public final RelativeLayout emptyLayout;

    @NonNull
    public final TextView emptyTitle;

    @NonNull
    public final RecyclerView kidRecyclerView;

    /**
     * The view under no_email_message_card must be an androidx CardView or a subclass, or bind's
     * cast throws ClassCastException.
     */
    @NonNull
    public final CardView noEmailMessageCard;

    @NonNull
    public final ImageView postImage;

    @NonNull
    public final TextView postTitle;

    /**
     * The argument order is positional, and emptyDescription, emptyTitle and postTitle are all
     * TextView, so a swap among them would still compile.
     */
    private ParentFragmentDashboardBinding(@NonNull FrameLayout rootView,
                                           @NonNull Button emailSettingsButton,
                                           @NonNull TextView emptyDescription,
                                           @NonNull RelativeLayout emptyLayout,
                                           @NonNull TextView emptyTitle,
                                           @NonNull RecyclerView kidRecyclerView,
                                           @NonNull CardView noEmailMessageCard,
                                           @NonNull ImageView postImage, @NonNull TextView postTitle) {
        this.rootView = rootView;
        this.emailSettingsButton = emailSettingsButton;
        this.emptyDescription = emptyDescription;
        this.emptyLayout = emptyLayout;
        this.emptyTitle = emptyTitle;
        this.kidRecyclerView = kidRecyclerView;
        this.noEmailMessageCard = noEmailMessageCard;
        this.postImage = postImage;
        this.postTitle = postTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ParentFragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParentFragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached so the inflater returns the layout root, which bind
        // needs. When attachToParent is true it is added by hand, so parent must then be non-null.
        View root = inflater.inflate(R.layout.parent_fragment_dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ParentFragmentDashboardBinding bind(@NonNull View rootView) {
        // Each lookup sets id before its null check, so after a break id names the view that was
        // not found.
        int id;
        missingId: {
            // The lookup order decides which ID is reported when several are absent; with both
            // empty_layout and kid_recycler_view missing, the message names empty_layout.
            id = R.id.email_settings_button;
            Button emailSettingsButton = (Button) rootView.findViewById(id);
            if (emailSettingsButton == null) {
                break missingId;
            }

            id = R.id.empty_description;
            TextView emptyDescription = (TextView) rootView.findViewById(id);
            if (emptyDescription == null) {
                break missingId;
            }

            id = R.id.empty_layout;
            RelativeLayout emptyLayout = (RelativeLayout) rootView.findViewById(id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.empty_title;
            TextView emptyTitle = (TextView) rootView.findViewById(id);
            if (emptyTitle == null) {
                break missingId;
            }

            id = R.id.kid_recycler_view;
            RecyclerView kidRecyclerView = (RecyclerView) rootView.findViewById(id);
            if (kidRecyclerView == null) {
                break missingId;
            }

            id = R.id.no_email_message_card;
            CardView noEmailMessageCard = (CardView) rootView.findViewById(id);
            if (noEmailMessageCard == null) {
                break missingId;
            }

            id = R.id.post_image;
            ImageView postImage = (ImageView) rootView.findViewById(id);
            if (postImage == null) {
                break missingId;
            }

            id = R.id.post_title;
            TextView postTitle = (TextView) rootView.findViewById(id);
            if (postTitle == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast throws ClassCastException after all
            // eight lookups have succeeded.
            return new ParentFragmentDashboardBinding((FrameLayout) rootView, emailSettingsButton,
                    emptyDescription, emptyLayout, emptyTitle, kidRecyclerView, noEmailMessageCard,
                    postImage, postTitle);
        }
        // For example, a missing post_title with all earlier views present gives "Missing required
        // view with ID: com.obsatix.kindertap:id/post_title".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
