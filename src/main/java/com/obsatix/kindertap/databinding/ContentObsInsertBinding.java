/*
 * Gives typed access to a layout with date and time buttons and their titles, kid and model title
 * and description texts, an info layout with its text, and a card. The inflate methods create the
 * tree and hand its root to bind, which casts the root, looks up eleven children by id in field
 * order and either builds one instance of final references or throws a NullPointerException naming
 * the first missing id.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentObsInsertBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Same object as rootView; bind passes the root for both, so changes made through either field
     * affect one view.
     */
    @NonNull
    public final RelativeLayout contentInOutTimeSelection;

    @NonNull
    public final Button dateButton;

    @NonNull
    public final TextView dateTitle;

    @NonNull
    public final RelativeLayout infoLayout;

    @NonNull
    public final TextView infoText;

    @NonNull
    public final TextView kidDescription;

    @NonNull
    public final TextView kidTitle;

    @NonNull
    public final CardView kidsAllCard;

    @NonNull
    public final TextView modelDescription;

    @NonNull
    public final TextView modelTitle;

    @NonNull
    public final Button timeButton;

    @NonNull
    public final TextView timeTitle;

    private ContentObsInsertBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout contentInOutTimeSelection, @NonNull Button dateButton,
            @NonNull TextView dateTitle, @NonNull RelativeLayout infoLayout,
            @NonNull TextView infoText, @NonNull TextView kidDescription,
            @NonNull TextView kidTitle, @NonNull CardView kidsAllCard,
            @NonNull TextView modelDescription, @NonNull TextView modelTitle,
            @NonNull Button timeButton, @NonNull TextView timeTitle) {
        this.rootView = rootView;
        this.contentInOutTimeSelection = contentInOutTimeSelection;
        this.dateButton = dateButton;
        this.dateTitle = dateTitle;
        this.infoLayout = infoLayout;
        this.infoText = infoText;
        this.kidDescription = kidDescription;
        this.kidTitle = kidTitle;
        this.kidsAllCard = kidsAllCard;
        this.modelDescription = modelDescription;
        this.modelTitle = modelTitle;
        this.timeButton = timeButton;
        this.timeTitle = timeTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentObsInsertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentObsInsertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the root; it is added below only when attachToParent is
        // true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.content_obs_insert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentObsInsertBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // The root is cast first, so a root that is not a RelativeLayout fails with
            // ClassCastException before any lookup.
            RelativeLayout contentInOutTimeSelection = (RelativeLayout) rootView;

            // Each lookup assigns id first, so a break leaves it holding the view that failed;
            // date_button is checked first and time_title last.
            Button dateButton = (Button) rootView.findViewById(id = R.id.date_button);
            if (dateButton == null) {
                break missingId;
            }

            TextView dateTitle = (TextView) rootView.findViewById(id = R.id.date_title);
            if (dateTitle == null) {
                break missingId;
            }

            RelativeLayout infoLayout = (RelativeLayout) rootView.findViewById(id = R.id.info_layout);
            if (infoLayout == null) {
                break missingId;
            }

            TextView infoText = (TextView) rootView.findViewById(id = R.id.info_text);
            if (infoText == null) {
                break missingId;
            }

            TextView kidDescription = (TextView) rootView.findViewById(id = R.id.kid_description);
            if (kidDescription == null) {
                break missingId;
            }

            TextView kidTitle = (TextView) rootView.findViewById(id = R.id.kid_title);
            if (kidTitle == null) {
                break missingId;
            }

            // A view with id kids_all_card that is not a CardView raises ClassCastException rather
            // than the missing-view message.
            CardView kidsAllCard = (CardView) rootView.findViewById(id = R.id.kids_all_card);
            if (kidsAllCard == null) {
                break missingId;
            }

            TextView modelDescription = (TextView) rootView.findViewById(id = R.id.model_description);
            if (modelDescription == null) {
                break missingId;
            }

            TextView modelTitle = (TextView) rootView.findViewById(id = R.id.model_title);
            if (modelTitle == null) {
                break missingId;
            }

            Button timeButton = (Button) rootView.findViewById(id = R.id.time_button);
            if (timeButton == null) {
                break missingId;
            }

            // Because checking stops at the first gap, a layout lacking both date_title and
            // time_title breaks at date_title, and time_title is not reported in that run.
            TextView timeTitle = (TextView) rootView.findViewById(id = R.id.time_title);
            if (timeTitle == null) {
                break missingId;
            }

            // The root goes in twice, as rootView and as contentInOutTimeSelection, followed by
            // the eleven looked-up views; arguments must match the constructor's parameter order,
            // since several share the type TextView and a swap would still compile.
            return new ContentObsInsertBinding((RelativeLayout) rootView,
                    contentInOutTimeSelection, dateButton, dateTitle, infoLayout, infoText,
                    kidDescription, kidTitle, kidsAllCard, modelDescription, modelTitle, timeButton,
                    timeTitle);
        }
        // The resource name comes out in package:type/entry form, for example ending in
        // id/info_text when that text view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
