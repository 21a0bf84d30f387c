/*
 * Holds typed references to one anamnesis list row: date and time labels, a details layout, an
 * included identity row, a parent image and a warning image. The root RelativeLayout is exposed
 * twice, as the root and as rowLayout. inflate creates the row layout and passes its root to bind;
 * bind resolves each view by id, delegates the identity part to IncludeIdentityRowBinding.bind,
 * and throws a NullPointerException naming the first id it cannot find.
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

public final class FragmentAnamnesisRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final LinearLayout detailsLayout;

  /**
   * A nested binding for the included identity row; its own views are reached through this field.
   */
  @NonNull
  public final IncludeIdentityRowBinding identityRow;

  @NonNull
  public final ImageView parentImage;

  /**
   * Refers to the same RelativeLayout object as rootView, so getRoot() and rowLayout always return
   * one and the same view.
   */
  @NonNull
  public final RelativeLayout rowLayout;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final ImageView warningImage;

  private FragmentAnamnesisRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dateLabel, @NonNull LinearLayout detailsLayout,
      @NonNull IncludeIdentityRowBinding identityRow, @NonNull ImageView parentImage,
      @NonNull RelativeLayout rowLayout, @NonNull TextView timeLabel,
      @NonNull ImageView warningImage) {
    this.rootView = rootView;
    this.dateLabel = dateLabel;
    this.detailsLayout = detailsLayout;
    this.identityRow = identityRow;
    this.parentImage = parentImage;
    this.rowLayout = rowLayout;
    this.timeLabel = timeLabel;
    this.warningImage = warningImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAnamnesisRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row gets no layout params from a list container until one is
    // supplied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAnamnesisRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the row's own root comes back; when attachToParent is true the
    // row is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.fragment_anamnesis_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAnamnesisRowBinding bind(@NonNull View rootView) {
    // id stores the last id tried, so the error below names the view that was missing.
    int id;
    missingId: {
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

      id = R.id.identity_row;
      View identityRow = rootView.findViewById(id);
      if (identityRow == null) {
        break missingId;
      }
      // The nested bind checks every view of the identity layout as well; a view missing there
      // throws from that call with its own id.
      IncludeIdentityRowBinding binding_identityRow = IncludeIdentityRowBinding.bind(identityRow);

      id = R.id.parent_image;
      ImageView parentImage = rootView.findViewById(id);
      if (parentImage == null) {
        break missingId;
      }

      // row_layout is the id of the root itself, so the root is cast directly with no lookup; this
      // step cannot break, and id is left unchanged.
      RelativeLayout rowLayout = (RelativeLayout) rootView;

      id = R.id.time_label;
      TextView timeLabel = rootView.findViewById(id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.warning_image;
      ImageView warningImage = rootView.findViewById(id);
      if (warningImage == null) {
        break missingId;
      }

      // Both the root argument and rowLayout are the same RelativeLayout object; a root of any
      // other type has already failed the cast above.
      return new FragmentAnamnesisRowBinding((RelativeLayout) rootView, dateLabel, detailsLayout,
          binding_identityRow, parentImage, rowLayout, timeLabel, warningImage);
    }
    // Turns the failing id into a resource name for the exception message; it is reached only by a
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
