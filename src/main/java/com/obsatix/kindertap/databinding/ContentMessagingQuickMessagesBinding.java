/*
 * Gives typed access to the quick-messages content: a list, a scroll view, a loading view and a
 * floating action button with its surrounding layout. The inflate methods create the tree and hand
 * its root to bind, which casts the root, looks up each child by id in a fixed order and throws a
 * NullPointerException naming the first one not found. The instance it returns holds final
 * references that never change.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ContentMessagingQuickMessagesBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView, because bind uses the root itself for this field.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final RelativeLayout fabLayout;

    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final NestedScrollView quickMessagesLayout;

    @NonNull
    public final RecyclerView recyclerView;

    private ContentMessagingQuickMessagesBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull FloatingActionButton fab,
            @NonNull RelativeLayout fabLayout, @NonNull ConstraintLayout loadingLayout,
            @NonNull NestedScrollView quickMessagesLayout, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.fab = fab;
        this.fabLayout = fabLayout;
        this.loadingLayout = loadingLayout;
        this.quickMessagesLayout = quickMessagesLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentMessagingQuickMessagesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentMessagingQuickMessagesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only to build the root's layout params; passing attachToParent true with
        // a null parent fails at addView.
        View root = inflater.inflate(R.layout.content_messaging_quick_messages, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentMessagingQuickMessagesBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // Cast first, so a wrong root type fails with ClassCastException before any id is
            // checked.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            // fab is looked up before fab_layout; if neither exists, only fab is reported, because
            // the block breaks at the first failure.
            FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(id = R.id.fab);
            if (fab == null) {
                break missingId;
            }

            RelativeLayout fabLayout = (RelativeLayout) rootView.findViewById(id = R.id.fab_layout);
            if (fabLayout == null) {
                break missingId;
            }

            ConstraintLayout loadingLayout = (ConstraintLayout) rootView.findViewById(id = R.id.loading_layout);
            if (loadingLayout == null) {
                break missingId;
            }

            NestedScrollView quickMessagesLayout = (NestedScrollView) rootView.findViewById(id = R.id.quick_messages_layout);
            if (quickMessagesLayout == null) {
                break missingId;
            }

            // A view with id recycler_view that is not a RecyclerView raises ClassCastException
            // here rather than the missing-view message.
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id = R.id.recycler_view);
            if (recyclerView == null) {
                break missingId;
            }

            return new ContentMessagingQuickMessagesBinding((ConstraintLayout) rootView,
                    contentLayout, fab, fabLayout, loadingLayout, quickMessagesLayout, recyclerView);
        }
        // Builds the message from the id left by the failing lookup, for example ending in
        // id/quick_messages_layout when that scroll view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
