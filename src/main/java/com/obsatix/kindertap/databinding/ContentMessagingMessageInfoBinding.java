/*
 * Wraps the message-info layout and hands out typed references to its views, so callers never
 * search the tree themselves. Either inflate method creates the tree and passes its root to bind,
 * which looks up each required view by id in a fixed order, wraps four included views in their own
 * binding classes and builds one instance of final fields. The layout holds two parallel groups,
 * delivered and read, each with a header, a LinearLayout, a list and a show-other action, plus a
 * loading view and a scroll view. A missing required view stops bind with a NullPointerException
 * naming its resource id.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentMessagingMessageInfoBinding implements ViewBinding {
    /**
     * Exposed only through getRoot; bind passes the same root as contentLayout, so both fields
     * refer to one view.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Holds the binding of the included header, not the view itself, so its inner views are
     * reached through this object; readHeaderLayout has the same type for the read group.
     */
    @NonNull
    public final FragmentSettingsHeaderBinding deliveredHeaderLayout;

    @NonNull
    public final LinearLayout deliveredLayout;

    @NonNull
    public final RecyclerView deliveredRecyclerView;

    @NonNull
    public final FragmentSettingsActionBinding deliveredShowOtherLayout;

    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final NestedScrollView notificationsLayout;

    @NonNull
    public final FragmentSettingsHeaderBinding readHeaderLayout;

    @NonNull
    public final LinearLayout readLayout;

    @NonNull
    public final RecyclerView readRecyclerView;

    @NonNull
    public final FragmentSettingsActionBinding readShowOtherLayout;

    private ContentMessagingMessageInfoBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout,
            @NonNull FragmentSettingsHeaderBinding deliveredHeaderLayout,
            @NonNull LinearLayout deliveredLayout, @NonNull RecyclerView deliveredRecyclerView,
            @NonNull FragmentSettingsActionBinding deliveredShowOtherLayout,
            @NonNull ConstraintLayout loadingLayout, @NonNull NestedScrollView notificationsLayout,
            @NonNull FragmentSettingsHeaderBinding readHeaderLayout,
            @NonNull LinearLayout readLayout, @NonNull RecyclerView readRecyclerView,
            @NonNull FragmentSettingsActionBinding readShowOtherLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.deliveredHeaderLayout = deliveredHeaderLayout;
        this.deliveredLayout = deliveredLayout;
        this.deliveredRecyclerView = deliveredRecyclerView;
        this.deliveredShowOtherLayout = deliveredShowOtherLayout;
        this.loadingLayout = loadingLayout;
        this.notificationsLayout = notificationsLayout;
        this.readHeaderLayout = readHeaderLayout;
        this.readLayout = readLayout;
        this.readRecyclerView = readRecyclerView;
        this.readShowOtherLayout = readShowOtherLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentMessagingMessageInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToParent forced to false so parent only supplies layout params for the
     * root, then adds the root itself when asked; parent must not be null whenever attachToParent
     * is true, because addView is called on it.
     */
    @NonNull
    public static ContentMessagingMessageInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.content_messaging_message_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentMessagingMessageInfoBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
            // ClassCastException before any id is checked.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            // Every lookup assigns id as it calls findViewById, so after a break id holds the view
            // that was not found, and id is always set by the time the message is built.
            View deliveredHeaderLayout = rootView.findViewById(id = R.id.delivered_header_layout);
            if (deliveredHeaderLayout == null) {
                break missingId;
            }
            // The nested bind runs as soon as its root is found, so any exception it raises comes
            // before delivered_layout is looked up.
            FragmentSettingsHeaderBinding binding_deliveredHeaderLayout = FragmentSettingsHeaderBinding.bind(deliveredHeaderLayout);

            LinearLayout deliveredLayout = (LinearLayout) rootView.findViewById(id = R.id.delivered_layout);
            if (deliveredLayout == null) {
                break missingId;
            }

            RecyclerView deliveredRecyclerView = (RecyclerView) rootView.findViewById(id = R.id.delivered_recycler_view);
            if (deliveredRecyclerView == null) {
                break missingId;
            }

            View deliveredShowOtherLayout = rootView.findViewById(id = R.id.delivered_show_other_layout);
            if (deliveredShowOtherLayout == null) {
                break missingId;
            }
            FragmentSettingsActionBinding binding_deliveredShowOtherLayout = FragmentSettingsActionBinding.bind(deliveredShowOtherLayout);

            // Lookup order decides what is reported: with both loading_layout and read_layout
            // absent, the block breaks here and only loading_layout is named.
            ConstraintLayout loadingLayout = (ConstraintLayout) rootView.findViewById(id = R.id.loading_layout);
            if (loadingLayout == null) {
                break missingId;
            }

            NestedScrollView notificationsLayout = (NestedScrollView) rootView.findViewById(id = R.id.notifications_layout);
            if (notificationsLayout == null) {
                break missingId;
            }

            View readHeaderLayout = rootView.findViewById(id = R.id.read_header_layout);
            if (readHeaderLayout == null) {
                break missingId;
            }
            FragmentSettingsHeaderBinding binding_readHeaderLayout = FragmentSettingsHeaderBinding.bind(readHeaderLayout);

            LinearLayout readLayout = (LinearLayout) rootView.findViewById(id = R.id.read_layout);
            if (readLayout == null) {
                break missingId;
            }

            RecyclerView readRecyclerView = (RecyclerView) rootView.findViewById(id = R.id.read_recycler_view);
            if (readRecyclerView == null) {
                break missingId;
            }

            View readShowOtherLayout = rootView.findViewById(id = R.id.read_show_other_layout);
            if (readShowOtherLayout == null) {
                break missingId;
            }
            FragmentSettingsActionBinding binding_readShowOtherLayout = FragmentSettingsActionBinding.bind(readShowOtherLayout);

            return new ContentMessagingMessageInfoBinding((ConstraintLayout) rootView, contentLayout,
                    binding_deliveredHeaderLayout, deliveredLayout, deliveredRecyclerView,
                    binding_deliveredShowOtherLayout, loadingLayout, notificationsLayout,
                    binding_readHeaderLayout, readLayout, readRecyclerView,
                    binding_readShowOtherLayout);
        }
        // getResourceName returns the full name in package:type/entry form, for example ending in
        // id/delivered_layout when that lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
