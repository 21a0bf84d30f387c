/*
 * Holds typed references to the views of the fragment_obs_list_row layout, so callers read them as
 * fields instead of finding each one by id. You can either call inflate, which passes the new root
 * to bind, or call bind on an existing view. bind looks up each required child and wraps the
 * identity row in its own binding. If a child is missing, it throws an exception naming the first
 * id it could not find.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

@SuppressWarnings({"allow unused", "UnusedReturnValue"})
public final class FragmentObsListRowBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView dateLabel;

    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final ImageView draftImage;

    @NonNull
    public final IncludeIdentityRowBinding identityRow;

    @NonNull
    public final RelativeLayout rowLayout;

    private FragmentObsListRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView dateLabel,
                                      @NonNull LinearLayout detailsLayout, @NonNull ImageView draftImage,
                                      @NonNull IncludeIdentityRowBinding identityRow,
                                      @NonNull RelativeLayout rowLayout) {
        this.rootView = rootView;
        this.dateLabel = dateLabel;
        this.detailsLayout = detailsLayout;
        this.draftImage = draftImage;
        this.identityRow = identityRow;
        this.rowLayout = rowLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentObsListRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentObsListRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater give the root layout params
        // from parent, while the attaching is left to the addView below. So attachToParent true
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_obs_list_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentObsListRowBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of this labeled block with id still set to the missing id, so
        // only the first absent view in lookup order gets reported.
        missingId:
        {
            id = R.id.date_label;
            TextView dateLabel = rootView.findViewById(id);
            if (dateLabel == null) {
                break missingId;
            }

            id = R.id.details_layout;
            LinearLayout detailsLayout = rootView.findViewById(id);
            if (detailsLayout == null) {
                break missingId;
            }

            id = R.id.draft_image;
            ImageView draftImage = rootView.findViewById(id);
            if (draftImage == null) {
                break missingId;
            }

            id = R.id.identity_row;
            View identityRow = rootView.findViewById(id);
            if (identityRow == null) {
                break missingId;
            }
            IncludeIdentityRowBinding binding_identityRow = IncludeIdentityRowBinding.bind(identityRow);

            // The root doubles as rowLayout, so rowLayout and getRoot return the same object. The
            // cast throws ClassCastException if the root is not a RelativeLayout.
            RelativeLayout rowLayout = (RelativeLayout) rootView;

            return new FragmentObsListRowBinding((RelativeLayout) rootView, dateLabel, detailsLayout,
                    draftImage, binding_identityRow, rowLayout);
        }
        // getResourceName gives the id's full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
