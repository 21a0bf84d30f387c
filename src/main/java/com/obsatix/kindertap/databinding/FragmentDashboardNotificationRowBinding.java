/*
 * Binds the notification row layout: inflate builds R.layout.fragment_dashboard_notification_row
 * and passes it to bind, which finds each required view under the root and returns a binding
 * holding them, or throws naming the first id it could not find. The row layout is the root view
 * itself, so rowLayout and getRoot return the same object.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDashboardNotificationRowBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout buttonLayout;

    @NonNull
    public final AppCompatButton firstActionButton;

    @NonNull
    public final AppCompatButton hideButton;

    @NonNull
    public final ImageView image;

    /**
     * Same object as rootView; bind never searches for it by id.
     */
    @NonNull
    public final RelativeLayout rowLayout;

    @NonNull
    public final TextView text;

    @NonNull
    public final TextView time;

    @NonNull
    public final TextView title;

    private FragmentDashboardNotificationRowBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout buttonLayout, @NonNull AppCompatButton firstActionButton,
            @NonNull AppCompatButton hideButton, @NonNull ImageView image,
            @NonNull RelativeLayout rowLayout, @NonNull TextView text, @NonNull TextView time,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.buttonLayout = buttonLayout;
        this.firstActionButton = firstActionButton;
        this.hideButton = hideButton;
        this.image = image;
        this.rowLayout = rowLayout;
        this.text = text;
        this.time = time;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDashboardNotificationRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDashboardNotificationRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added by hand, so the root rather than parent is passed to bind;
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_dashboard_notification_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDashboardNotificationRowBinding bind(@NonNull View rootView) {
        // As in the class dashboard binding, id holds the lookup in progress, so the error after
        // the block names the first missing view.
        int id;
        missingId: {
            id = R.id.button_layout;
            RelativeLayout buttonLayout = rootView.findViewById(R.id.button_layout);
            if (buttonLayout == null) {
                break missingId;
            }

            id = R.id.first_action_button;
            AppCompatButton firstActionButton = rootView.findViewById(R.id.first_action_button);
            if (firstActionButton == null) {
                break missingId;
            }

            id = R.id.hide_button;
            AppCompatButton hideButton = rootView.findViewById(R.id.hide_button);
            if (hideButton == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = rootView.findViewById(R.id.image);
            if (image == null) {
                break missingId;
            }

            // Taken from rootView without a lookup, so it has no missing-id check. The cast throws
            // ClassCastException at once if the root is not a RelativeLayout, before text, time
            // and title are checked.
            RelativeLayout rowLayout = (RelativeLayout) rootView;

            id = R.id.text;
            TextView text = rootView.findViewById(R.id.text);
            if (text == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = rootView.findViewById(R.id.time);
            if (time == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(R.id.title);
            if (title == null) {
                break missingId;
            }

            return new FragmentDashboardNotificationRowBinding((RelativeLayout) rootView, buttonLayout,
                    firstActionButton, hideButton, image, rowLayout, text,
                    time, title);
        }
        // Only reached through a break; for example, a row without a time view leaves id at
        // R.id.time, and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
