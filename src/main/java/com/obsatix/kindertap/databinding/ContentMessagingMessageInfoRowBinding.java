/*
 * Gives typed access to one row of the message-info list: an included identity row wrapped in its
 * own binding, a date text, a separator and the row root. The inflate methods build the row and
 * pass its root to bind, which checks each required child by id and throws a NullPointerException
 * naming the first one missing.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentMessagingMessageInfoRowBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final IncludeIdentityRowBinding identityRow;

    @NonNull
    public final TextView notificationDate;

    @NonNull
    public final RelativeLayout rowLayout;

    @NonNull
    public final RelativeLayout topSeparator;

    private ContentMessagingMessageInfoRowBinding(@NonNull RelativeLayout rootView,
            @NonNull IncludeIdentityRowBinding identityRow,
            @NonNull TextView notificationDate, @NonNull RelativeLayout rowLayout,
            @NonNull RelativeLayout topSeparator) {
        this.rootView = rootView;
        this.identityRow = identityRow;
        this.notificationDate = notificationDate;
        this.rowLayout = rowLayout;
        this.topSeparator = topSeparator;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentMessagingMessageInfoRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentMessagingMessageInfoRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the row; parent only supplies layout params, and when
        // attachToParent is true parent must not be null because addView is called on it.
        View root = inflater.inflate(R.layout.content_messaging_message_info_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentMessagingMessageInfoRowBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            View identityRow = rootView.findViewById(id = R.id.identity_row);
            if (identityRow == null) {
                break missingId;
            }
            // The nested bind runs right after its root is found, so any exception it raises comes
            // before notification_date is looked up.
            IncludeIdentityRowBinding binding_identityRow = IncludeIdentityRowBinding.bind(identityRow);

            TextView notificationDate = (TextView) rootView.findViewById(id = R.id.notification_date);
            if (notificationDate == null) {
                break missingId;
            }

            // rowLayout is the root cast, not a lookup, so it leaves id unchanged and cannot take
            // the missing-view path; a root of another type fails here with ClassCastException,
            // after the first two lookups have already succeeded.
            RelativeLayout rowLayout = (RelativeLayout) rootView;

            RelativeLayout topSeparator = (RelativeLayout) rootView.findViewById(id = R.id.top_separator);
            if (topSeparator == null) {
                break missingId;
            }

            return new ContentMessagingMessageInfoRowBinding((RelativeLayout) rootView,
                    binding_identityRow, notificationDate, rowLayout, topSeparator);
        }
        // For example, a row lacking top_separator yields a message ending in id/top_separator.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
