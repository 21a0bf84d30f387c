/*
 * Binds one row of the structure editing list, giving typed access to its title, description,
 * selection image, total label and the layouts around them. inflate builds the row from
 * R.layout.fragment_obs_edit_struct_row and passes the root to bind. bind looks each child up by
 * ID and throws an exception naming the first one missing. The row's LinearLayout root serves both
 * as getRoot() and as rowLayout.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/** A view binding for instances of the layout file {@code res/layout/fragment_obs_edit_struct_row.xml}. */
public final class FragmentObsEditStructRowBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    @NonNull public final TextView identityDescription;

    @NonNull public final TextView identityTitle;

    /**
     * Same object as the root: bind assigns the cast root here instead of looking up an ID.
     */
    @NonNull public final LinearLayout rowLayout;

    @NonNull public final ImageView selectionImage;

    @NonNull public final RelativeLayout selectionImageLayout;

    @NonNull public final RelativeLayout spacerLeft;

    @NonNull public final LinearLayout titleLayout;

    /**
     * Typed as AppCompatTextView, so the view with ID total_label must be that class or a
     * subclass. A plain TextView there makes bind throw ClassCastException.
     */
    @NonNull public final AppCompatTextView totalLabel;

    @NonNull public final RelativeLayout totalLayout;

    private FragmentObsEditStructRowBinding(@NonNull LinearLayout rootView,
        @NonNull TextView identityDescription, @NonNull TextView identityTitle,
        @NonNull LinearLayout rowLayout, @NonNull ImageView selectionImage,
        @NonNull RelativeLayout selectionImageLayout, @NonNull RelativeLayout spacerLeft,
        @NonNull LinearLayout titleLayout, @NonNull AppCompatTextView totalLabel,
        @NonNull RelativeLayout totalLayout) {
      this.rootView = rootView;
      this.identityDescription = identityDescription;
      this.identityTitle = identityTitle;
      this.rowLayout = rowLayout;
      this.selectionImage = selectionImage;
      this.selectionImageLayout = selectionImageLayout;
      this.spacerLeft = spacerLeft;
      this.titleLayout = titleLayout;
      this.totalLabel = totalLabel;
      this.totalLayout = totalLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static FragmentObsEditStructRowBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentObsEditStructRowBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.fragment_obs_edit_struct_row, parent, false);
      // When attachToParent is true, parent must be non-null. The root was inflated unattached so
      // that it can be added here and still be returned itself.
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static FragmentObsEditStructRowBinding bind(@NonNull View rootView) {
      int id;
      // id holds the lookup in progress, so a break carries the missing ID to the exception below.
      // For example, if only spacer_left is absent, the four earlier checks pass and the message
      // ends in id/spacer_left.
      missingId: {
        id = R.id.identity_description;
        TextView identityDescription = rootView.findViewById(id);
        if (identityDescription == null) {
          break missingId;
        }

        id = R.id.identity_title;
        TextView identityTitle = rootView.findViewById(id);
        if (identityTitle == null) {
          break missingId;
        }

        // No lookup or null check here: the root itself is used. A root that is not a LinearLayout
        // fails at this cast before the remaining lookups run.
        LinearLayout rowLayout = (LinearLayout) rootView;

        id = R.id.selection_image;
        ImageView selectionImage = rootView.findViewById(id);
        if (selectionImage == null) {
          break missingId;
        }

        id = R.id.selection_image_layout;
        RelativeLayout selectionImageLayout = rootView.findViewById(id);
        if (selectionImageLayout == null) {
          break missingId;
        }

        id = R.id.spacer_left;
        RelativeLayout spacerLeft = rootView.findViewById(id);
        if (spacerLeft == null) {
          break missingId;
        }

        id = R.id.title_layout;
        LinearLayout titleLayout = rootView.findViewById(id);
        if (titleLayout == null) {
          break missingId;
        }

        id = R.id.total_label;
        AppCompatTextView totalLabel = rootView.findViewById(id);
        if (totalLabel == null) {
          break missingId;
        }

        id = R.id.total_layout;
        RelativeLayout totalLayout = rootView.findViewById(id);
        if (totalLayout == null) {
          break missingId;
        }

        return new FragmentObsEditStructRowBinding((LinearLayout) rootView, identityDescription,
            identityTitle, rowLayout, selectionImage, selectionImageLayout, spacerLeft, titleLayout,
            totalLabel, totalLayout);
      }
      // Reached only through a break, with id naming the first view that was not found.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
