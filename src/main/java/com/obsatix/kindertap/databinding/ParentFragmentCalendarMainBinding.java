/*
 * Gives typed access to the five required views of the parent_fragment_calendar_main layout: a
 * button, a booking-info RelativeLayout, an event LinearLayout, a loading ConstraintLayout and a
 * RecyclerView. inflate builds the tree and hands the root to bind. bind checks the IDs in that
 * order and stops at the first one it cannot find. The private constructor runs only when all five
 * are present, so callers can use every field without null checks.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentCalendarMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatButton allEventButton;

    @NonNull
    public final RelativeLayout bookInfoLayout;

    @NonNull
    public final LinearLayout calendarEventLayout;

    /**
     * R.id.loading_layout and R.id.recycler_view are also used by the anamnesis binding.
     * findViewById searches only the tree under the given root, so each binding finds the views in
     * its own layout.
     */
    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final RecyclerView recyclerView;

    private ParentFragmentCalendarMainBinding(@NonNull LinearLayout rootView,
                                              @NonNull AppCompatButton allEventButton,
                                              @NonNull RelativeLayout bookInfoLayout,
                                              @NonNull LinearLayout calendarEventLayout,
                                              @NonNull ConstraintLayout loadingLayout,
                                              @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.allEventButton = allEventButton;
        this.bookInfoLayout = bookInfoLayout;
        this.calendarEventLayout = calendarEventLayout;
        this.loadingLayout = loadingLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ParentFragmentCalendarMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParentFragmentCalendarMainBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached so the inflater returns the layout root for bind. It
        // is added to parent by hand only when attachToParent is true, and parent must then be
        // non-null.
        View root = inflater.inflate(R.layout.parent_fragment_calendar_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ParentFragmentCalendarMainBinding bind(@NonNull View rootView) {
        // id holds the ID of the most recent lookup, so the throw below reports the first ID that
        // returned null.
        int id;
        missingId: {
            id = R.id.all_event_button;
            // The cast requires an AppCompatButton under this ID; a plain view of another class
            // throws ClassCastException.
            AppCompatButton allEventButton = (AppCompatButton) rootView.findViewById(id);
            if (allEventButton == null) {
                break missingId;
            }

            id = R.id.book_info_layout;
            RelativeLayout bookInfoLayout = (RelativeLayout) rootView.findViewById(id);
            if (bookInfoLayout == null) {
                break missingId;
            }

            id = R.id.calendar_event_layout;
            LinearLayout calendarEventLayout = (LinearLayout) rootView.findViewById(id);
            if (calendarEventLayout == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            ConstraintLayout loadingLayout = (ConstraintLayout) rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast to succeed.
            return new ParentFragmentCalendarMainBinding((LinearLayout) rootView, allEventButton,
                    bookInfoLayout, calendarEventLayout, loadingLayout, recyclerView);
        }
        // For example, a layout with all_event_button but no book_info_layout yields a message
        // ending in com.obsatix.kindertap:id/book_info_layout, and the three later IDs are never
        // checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
