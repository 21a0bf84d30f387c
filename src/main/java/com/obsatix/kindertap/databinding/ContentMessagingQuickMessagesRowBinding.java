/*
 * Gives typed access to one quick-message row: the message text, a more-menu button and the row
 * root. bind finds the two children by id and throws a NullPointerException naming the first
 * missing one; the inflate methods only create the tree and delegate to bind.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentMessagingQuickMessagesRowBinding implements ViewBinding {
    /**
     * Same view as rowLayout; both fields point to the root.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton menuMore;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final RelativeLayout rowLayout;

    private ContentMessagingQuickMessagesRowBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageButton menuMore, @NonNull TextView messageText,
            @NonNull RelativeLayout rowLayout) {
        this.rootView = rootView;
        this.menuMore = menuMore;
        this.messageText = messageText;
        this.rowLayout = rowLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentMessagingQuickMessagesRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentMessagingQuickMessagesRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches through the inflater; with attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.content_messaging_quick_messages_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentMessagingQuickMessagesRowBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // menu_more is checked before message_text, so a row missing both reports only
            // menu_more.
            ImageButton menuMore = (ImageButton) rootView.findViewById(id = R.id.menu_more);
            if (menuMore == null) {
                break missingId;
            }

            TextView messageText = (TextView) rootView.findViewById(id = R.id.message_text);
            if (messageText == null) {
                break missingId;
            }

            // The root cast comes after both lookups, so a row whose root is not a RelativeLayout
            // passes the id checks and then fails here with ClassCastException.
            RelativeLayout rowLayout = (RelativeLayout) rootView;

            return new ContentMessagingQuickMessagesRowBinding((RelativeLayout) rootView, menuMore,
                    messageText, rowLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
