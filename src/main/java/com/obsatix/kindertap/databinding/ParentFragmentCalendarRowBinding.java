/*
 * Binds one calendar list row, the parent_fragment_calendar_row layout, to typed fields. The
 * fields cover start and stop times, title, description, a colour strip, a separator, the
 * availability opening text and three counter groups (book availability, booked kids, interested
 * kids), each made of a text, an image and a layout. inflate builds the tree and passes the root
 * to bind, which makes sixteen lookups in field order and builds the instance only when all
 * succeed. The cell layout is not looked up; it is the RelativeLayout root itself. The first
 * missing ID ends binding with a NullPointerException naming it.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentCalendarRowBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * First of the book-availability group; bind checks the text, then the image, then the layout,
     * then bookAvailabilityOpening, before moving on to the booked-kids group.
     */
    @NonNull
    public final TextView bookAvailability;

    @NonNull
    public final ImageView bookAvailabilityImage;

    @NonNull
    public final ConstraintLayout bookAvailabilityLayout;

    @NonNull
    public final TextView bookAvailabilityOpening;

    @NonNull
    public final TextView bookedKids;

    @NonNull
    public final ImageView bookedKidsImage;

    @NonNull
    public final ConstraintLayout bookedKidsLayout;

    /**
     * Refers to the same object as rootView; bind assigns the cast root to both, so no cell_layout
     * ID is ever checked.
     */
    @NonNull
    public final RelativeLayout cellLayout;

    /**
     * Holds a ConstraintLayout, not a colour value; bind casts the view found under R.id.color to
     * that class.
     */
    @NonNull
    public final ConstraintLayout color;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView interestedKids;

    @NonNull
    public final ImageView interestedKidsImage;

    @NonNull
    public final ConstraintLayout interestedKidsLayout;

    /**
     * Looked up under R.id.separator_1; the field name drops the underscore.
     */
    @NonNull
    public final RelativeLayout separator1;

    @NonNull
    public final TextView timeStart;

    @NonNull
    public final TextView timeStop;

    @NonNull
    public final TextView title;

    /**
     * Parameters follow alphabetical field order, the same order bind checks them. Because many of
     * them share the type TextView, the call in bind must pass them positionally in exactly this
     * order; swapping two of them would still compile.
     */
    private ParentFragmentCalendarRowBinding(@NonNull RelativeLayout rootView,
                                             @NonNull TextView bookAvailability,
                                             @NonNull ImageView bookAvailabilityImage,
                                             @NonNull ConstraintLayout bookAvailabilityLayout,
                                             @NonNull TextView bookAvailabilityOpening,
                                             @NonNull TextView bookedKids,
                                             @NonNull ImageView bookedKidsImage,
                                             @NonNull ConstraintLayout bookedKidsLayout,
                                             @NonNull RelativeLayout cellLayout,
                                             @NonNull ConstraintLayout color,
                                             @NonNull TextView description,
                                             @NonNull TextView interestedKids,
                                             @NonNull ImageView interestedKidsImage,
                                             @NonNull ConstraintLayout interestedKidsLayout,
                                             @NonNull RelativeLayout separator1,
                                             @NonNull TextView timeStart,
                                             @NonNull TextView timeStop,
                                             @NonNull TextView title) {
        this.rootView = rootView;
        this.bookAvailability = bookAvailability;
        this.bookAvailabilityImage = bookAvailabilityImage;
        this.bookAvailabilityLayout = bookAvailabilityLayout;
        this.bookAvailabilityOpening = bookAvailabilityOpening;
        this.bookedKids = bookedKids;
        this.bookedKidsImage = bookedKidsImage;
        this.bookedKidsLayout = bookedKidsLayout;
        this.cellLayout = cellLayout;
        this.color = color;
        this.description = description;
        this.interestedKids = interestedKids;
        this.interestedKidsImage = interestedKidsImage;
        this.interestedKidsLayout = interestedKidsLayout;
        this.separator1 = separator1;
        this.timeStart = timeStart;
        this.timeStop = timeStop;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ParentFragmentCalendarRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParentFragmentCalendarRowBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached so bind receives the row's own root rather than a
        // parent. attachToParent adds it afterwards and then needs a non-null parent.
        View root = inflater.inflate(R.layout.parent_fragment_calendar_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ParentFragmentCalendarRowBinding bind(@NonNull View rootView) {
        // id holds the ID of the most recent lookup; a break leaves it naming the view that was
        // not found.
        int id;
        missingId: {
            // A row that lacks several views reports only the first in this order; for example,
            // one missing both description and title names description, and title is never looked
            // up.
            id = R.id.book_availability;
            // Each cast assumes the view class; a view of another type under this ID throws
            // ClassCastException rather than the missing-view error.
            TextView bookAvailability = (TextView) rootView.findViewById(id);
            if (bookAvailability == null) {
                break missingId;
            }

            id = R.id.book_availability_image;
            ImageView bookAvailabilityImage = (ImageView) rootView.findViewById(id);
            if (bookAvailabilityImage == null) {
                break missingId;
            }

            id = R.id.book_availability_layout;
            ConstraintLayout bookAvailabilityLayout = (ConstraintLayout) rootView.findViewById(id);
            if (bookAvailabilityLayout == null) {
                break missingId;
            }

            id = R.id.book_availability_opening;
            TextView bookAvailabilityOpening = (TextView) rootView.findViewById(id);
            if (bookAvailabilityOpening == null) {
                break missingId;
            }

            id = R.id.booked_kids;
            TextView bookedKids = (TextView) rootView.findViewById(id);
            if (bookedKids == null) {
                break missingId;
            }

            id = R.id.booked_kids_image;
            ImageView bookedKidsImage = (ImageView) rootView.findViewById(id);
            if (bookedKidsImage == null) {
                break missingId;
            }

            id = R.id.booked_kids_layout;
            ConstraintLayout bookedKidsLayout = (ConstraintLayout) rootView.findViewById(id);
            if (bookedKidsLayout == null) {
                break missingId;
            }

            // No lookup here. id still holds R.id.booked_kids_layout, but no break follows before
            // it is reassigned. A root that is not a RelativeLayout throws ClassCastException at
            // this cast.
            RelativeLayout cellLayout = (RelativeLayout) rootView;

            id = R.id.color;
            ConstraintLayout color = (ConstraintLayout) rootView.findViewById(id);
            if (color == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = (TextView) rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            id = R.id.interested_kids;
            TextView interestedKids = (TextView) rootView.findViewById(id);
            if (interestedKids == null) {
                break missingId;
            }

            id = R.id.interested_kids_image;
            ImageView interestedKidsImage = (ImageView) rootView.findViewById(id);
            if (interestedKidsImage == null) {
                break missingId;
            }

            id = R.id.interested_kids_layout;
            ConstraintLayout interestedKidsLayout = (ConstraintLayout) rootView.findViewById(id);
            if (interestedKidsLayout == null) {
                break missingId;
            }

            // The XML ID is separator_1 while the field is separator1; both names must be kept in
            // step if the layout changes.
            id = R.id.separator_1;
            RelativeLayout separator1 = (RelativeLayout) rootView.findViewById(id);
            if (separator1 == null) {
                break missingId;
            }

            id = R.id.time_start;
            TextView timeStart = (TextView) rootView.findViewById(id);
            if (timeStart == null) {
                break missingId;
            }

            id = R.id.time_stop;
            TextView timeStop = (TextView) rootView.findViewById(id);
            if (timeStop == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // rootView and cellLayout receive the same RelativeLayout instance.
            return new ParentFragmentCalendarRowBinding((RelativeLayout) rootView, bookAvailability,
                    bookAvailabilityImage, bookAvailabilityLayout, bookAvailabilityOpening,
                    bookedKids, bookedKidsImage, bookedKidsLayout, cellLayout, color, description,
                    interestedKids, interestedKidsImage, interestedKidsLayout, separator1, timeStart,
                    timeStop, title);
        }
        // For example, a row layout without time_stop but with every earlier view gives "Missing
        // required view with ID: com.obsatix.kindertap:id/time_stop".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
