/*
 * Keeps typed references to the seventeen required views of the activity_employee_self_tt_insert
 * layout under a ConstraintLayout root. The views fall into date, time, location and live groups,
 * each made of its own layout, title or description texts and, for date and time, a button, plus
 * content, general and loading containers. inflate builds the tree and passes its root to bind,
 * which searches the ids in a fixed order and either builds the holder or throws naming the first
 * missing id. The references are set once in the constructor and never change.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * ViewBinding helper for activity_employee_self_tt_insert.xml layout.
 */
public final class ActivityEmployeeSelfTtInsertBinding implements ViewBinding {
    /**
     * The outermost view, kept private and returned by getRoot typed as ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * This field and each public field below holds the descendant whose id matches its name. bind
     * builds the holder only when all of them were found, so none is null.
     */
    @NonNull
    public final LinearLayout contentLayout;

    /**
     * dateButton and timeButton are the only Button fields; every other view here is a text or a
     * container.
     */
    @NonNull
    public final Button dateButton;

    @NonNull
    public final TextView dateDescription;

    @NonNull
    public final RelativeLayout dateLayout;

    @NonNull
    public final TextView dateTitle;

    @NonNull
    public final LinearLayout generalLayout;

    @NonNull
    public final TextView liveDescription;

    @NonNull
    public final RelativeLayout liveLayout;

    @NonNull
    public final RelativeLayout liveSeparator;

    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final TextView locationDescription;

    @NonNull
    public final RelativeLayout locationLayout;

    @NonNull
    public final TextView locationTitle;

    @NonNull
    public final Button timeButton;

    @NonNull
    public final TextView timeDescription;

    @NonNull
    public final RelativeLayout timeLayout;

    @NonNull
    public final TextView timeTitle;

    /**
     * Private so instances come only from bind, after every lookup has succeeded; it only stores
     * the arguments.
     */
    private ActivityEmployeeSelfTtInsertBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout contentLayout, @NonNull Button dateButton,
            @NonNull TextView dateDescription, @NonNull RelativeLayout dateLayout,
            @NonNull TextView dateTitle, @NonNull LinearLayout generalLayout,
            @NonNull TextView liveDescription, @NonNull RelativeLayout liveLayout,
            @NonNull RelativeLayout liveSeparator, @NonNull ConstraintLayout loadingLayout,
            @NonNull TextView locationDescription, @NonNull RelativeLayout locationLayout,
            @NonNull TextView locationTitle, @NonNull Button timeButton,
            @NonNull TextView timeDescription, @NonNull RelativeLayout timeLayout,
            @NonNull TextView timeTitle) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.dateButton = dateButton;
        this.dateDescription = dateDescription;
        this.dateLayout = dateLayout;
        this.dateTitle = dateTitle;
        this.generalLayout = generalLayout;
        this.liveDescription = liveDescription;
        this.liveLayout = liveLayout;
        this.liveSeparator = liveSeparator;
        this.loadingLayout = loadingLayout;
        this.locationDescription = locationDescription;
        this.locationLayout = locationLayout;
        this.locationTitle = locationTitle;
        this.timeButton = timeButton;
        this.timeDescription = timeDescription;
        this.timeLayout = timeLayout;
        this.timeTitle = timeTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_employee_self_tt_insert.xml */
    @NonNull
    public static ActivityEmployeeSelfTtInsertBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the root is returned detached for the
        // caller to place.
        return inflate(inflater, null, false);
    }

    /** Inflates activity_employee_self_tt_insert.xml */
    @NonNull
    public static ActivityEmployeeSelfTtInsertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false so the inflater returns the layout's root rather than the parent.
        // The parent still supplies the layout parameters.
        View root = inflater.inflate(R.layout.activity_employee_self_tt_insert, parent, false);
        // Attaching is done by hand; with attachToParent true and a null parent, addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds activity_employee_self_tt_insert.xml */
    @NonNull
    public static ActivityEmployeeSelfTtInsertBinding bind(@NonNull View rootView) {
        int id;
        // Every step writes its id into id before the search. A break therefore leaves id holding
        // the first missing view, and the views after it are not searched. For example, if
        // date_title is absent, the first four lookups succeed and the message names date_title.
        missingId: {
            id = R.id.content_layout;
            // findViewById searches rootView and all descendants and returns null when no view has
            // the id.
            LinearLayout contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.date_button;
            Button dateButton = rootView.findViewById(id);
            if (dateButton == null) {
                break missingId;
            }

            id = R.id.date_description;
            TextView dateDescription = rootView.findViewById(id);
            if (dateDescription == null) {
                break missingId;
            }

            id = R.id.date_layout;
            RelativeLayout dateLayout = rootView.findViewById(id);
            if (dateLayout == null) {
                break missingId;
            }

            id = R.id.date_title;
            TextView dateTitle = rootView.findViewById(id);
            if (dateTitle == null) {
                break missingId;
            }

            id = R.id.general_layout;
            LinearLayout generalLayout = rootView.findViewById(id);
            if (generalLayout == null) {
                break missingId;
            }

            id = R.id.live_description;
            TextView liveDescription = rootView.findViewById(id);
            if (liveDescription == null) {
                break missingId;
            }

            id = R.id.live_layout;
            RelativeLayout liveLayout = rootView.findViewById(id);
            if (liveLayout == null) {
                break missingId;
            }

            id = R.id.live_separator;
            RelativeLayout liveSeparator = rootView.findViewById(id);
            if (liveSeparator == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            ConstraintLayout loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.location_description;
            TextView locationDescription = rootView.findViewById(id);
            if (locationDescription == null) {
                break missingId;
            }

            id = R.id.location_layout;
            RelativeLayout locationLayout = rootView.findViewById(id);
            if (locationLayout == null) {
                break missingId;
            }

            id = R.id.location_title;
            TextView locationTitle = rootView.findViewById(id);
            if (locationTitle == null) {
                break missingId;
            }

            id = R.id.time_button;
            Button timeButton = rootView.findViewById(id);
            if (timeButton == null) {
                break missingId;
            }

            id = R.id.time_description;
            TextView timeDescription = rootView.findViewById(id);
            if (timeDescription == null) {
                break missingId;
            }

            id = R.id.time_layout;
            RelativeLayout timeLayout = rootView.findViewById(id);
            if (timeLayout == null) {
                break missingId;
            }

            id = R.id.time_title;
            TextView timeTitle = rootView.findViewById(id);
            if (timeTitle == null) {
                break missingId;
            }

            // Reached only after all seventeen lookups succeeded. The cast throws
            // ClassCastException if the layout's root is not a ConstraintLayout.
            return new ActivityEmployeeSelfTtInsertBinding((ConstraintLayout) rootView, contentLayout,
                    dateButton, dateDescription, dateLayout, dateTitle, generalLayout, liveDescription,
                    liveLayout, liveSeparator, loadingLayout, locationDescription, locationLayout,
                    locationTitle, timeButton, timeDescription, timeLayout, timeTitle);
        }
        // getResourceName converts the numeric id into its full resource name, of the form
        // package:id/name, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Reported as a NullPointerException carrying that name; no partly bound holder is
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
