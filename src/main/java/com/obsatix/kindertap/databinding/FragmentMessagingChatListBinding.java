/*
 * Wraps the chat-list layout and keeps direct references to seven of its child views, so callers
 * need no repeated lookups. Both inflate overloads build the view tree without attaching it and
 * pass the root to bind. bind does every lookup and is the only caller of the private constructor.
 * It needs a FrameLayout root that holds every listed id somewhere below it; otherwise it throws
 * rather than return a partial binding, so each final field is non-null once built.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentMessagingChatListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatButton activeButton;

    @NonNull
    public final RelativeLayout archivedInfoLayout;

    @NonNull
    public final RelativeLayout fabLayout;

    @NonNull
    public final FloatingActionButton fabMessaging;

    @NonNull
    public final LinearLayout lastMessagesLayout;

    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final RecyclerView recyclerView;

    private FragmentMessagingChatListBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatButton activeButton, @NonNull RelativeLayout archivedInfoLayout,
            @NonNull RelativeLayout fabLayout, @NonNull FloatingActionButton fabMessaging,
            @NonNull LinearLayout lastMessagesLayout, @NonNull ConstraintLayout loadingLayout,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.activeButton = activeButton;
        this.archivedInfoLayout = archivedInfoLayout;
        this.fabLayout = fabLayout;
        this.fabMessaging = fabMessaging;
        this.lastMessagesLayout = lastMessagesLayout;
        this.loadingLayout = loadingLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMessagingChatListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes have no container to build layout params
        // for, and the caller must attach the returned root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMessagingChatListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout params are built for it. Attaching is
        // always done through addView below, so attachToParent true with a null parent fails there
        // with a NullPointerException.
        View root = inflater.inflate(R.layout.fragment_messaging_chat_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMessagingChatListBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported below.
        int id;
        // A break leaves this labeled block, skipping the return and reaching the throw with id
        // still set to the lookup that failed. If active_button is found but archived_info_layout
        // is not, the message names archived_info_layout.
        missingId: {
            id = R.id.active_button;
            // findViewById searches rootView and its descendants. The assignment casts the result
            // to the declared type, so a view of another class under this id throws
            // ClassCastException instead of giving null.
            AppCompatButton activeButton = rootView.findViewById(id);
            if (activeButton == null) {
                break missingId;
            }

            id = R.id.archived_info_layout;
            RelativeLayout archivedInfoLayout = rootView.findViewById(id);
            if (archivedInfoLayout == null) {
                break missingId;
            }

            id = R.id.fab_layout;
            RelativeLayout fabLayout = rootView.findViewById(id);
            if (fabLayout == null) {
                break missingId;
            }

            id = R.id.fab_messaging;
            FloatingActionButton fabMessaging = rootView.findViewById(id);
            if (fabMessaging == null) {
                break missingId;
            }

            id = R.id.last_messages_layout;
            LinearLayout lastMessagesLayout = rootView.findViewById(id);
            if (lastMessagesLayout == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            ConstraintLayout loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The cast runs only after every lookup has succeeded, and it throws
            // ClassCastException when the layout's top element is not a FrameLayout.
            return new FragmentMessagingChatListBinding((FrameLayout) rootView, activeButton,
                    archivedInfoLayout, fabLayout, fabMessaging, lastMessagesLayout, loadingLayout,
                    recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
