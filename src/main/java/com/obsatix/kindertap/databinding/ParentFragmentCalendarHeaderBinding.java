/*
 * Binds the parent_fragment_calendar_header layout, a ConstraintLayout root that holds a section
 * title, to a typed holder. inflate builds the tree and calls bind. bind needs only one lookup,
 * because the header layout is the root view itself.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentCalendarHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Refers to the same object as rootView; bind assigns the root to both fields.
     */
    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final TextView sectionTitle;

    private ParentFragmentCalendarHeaderBinding(@NonNull ConstraintLayout rootView,
                                                @NonNull ConstraintLayout headerLayout,
                                                @NonNull TextView sectionTitle) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.sectionTitle = sectionTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ParentFragmentCalendarHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParentFragmentCalendarHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached so bind receives it directly. If attachToParent is true,
        // parent must not be null.
        View root = inflater.inflate(R.layout.parent_fragment_calendar_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ParentFragmentCalendarHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // No lookup for the header: the root is reused, so a non-ConstraintLayout root throws
            // ClassCastException here, and only section_title can be reported missing.
            ConstraintLayout headerLayout = (ConstraintLayout) rootView;

            id = R.id.section_title;
            TextView sectionTitle = (TextView) rootView.findViewById(id);
            if (sectionTitle == null) {
                break missingId;
            }

            return new ParentFragmentCalendarHeaderBinding((ConstraintLayout) rootView,
                    headerLayout, sectionTitle);
        }
        // The only message this path can produce ends in com.obsatix.kindertap:id/section_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
