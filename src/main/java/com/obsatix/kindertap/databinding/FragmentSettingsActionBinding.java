/*
 * Finds the five required views of the fragment_settings_action layout and keeps typed references
 * to them. The inflate overloads create the layout and delegate to bind, which checks each id in
 * turn. Only when all are present does bind build an instance; otherwise it throws with the first
 * missing id.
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

public final class FragmentSettingsActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final TextView actionTitle;

  @NonNull
  public final RelativeLayout bottomSeparator;

  @NonNull
  public final RelativeLayout rowLayout;

  @NonNull
  public final RelativeLayout topSeparator;

  private FragmentSettingsActionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView actionImage, @NonNull TextView actionTitle,
      @NonNull RelativeLayout bottomSeparator, @NonNull RelativeLayout rowLayout,
      @NonNull RelativeLayout topSeparator) {
    this.rootView = rootView;
    this.actionImage = actionImage;
    this.actionTitle = actionTitle;
    this.bottomSeparator = bottomSeparator;
    this.rowLayout = rowLayout;
    this.topSeparator = topSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that was passed to bind, typed narrowly so callers need no cast.
    return rootView;
  }

  @NonNull
  public static FragmentSettingsActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root has no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root, which bind needs.
    // The parent still sizes the root through its layout params. Attaching happens afterwards,
    // only if requested.
    View root = inflater.inflate(R.layout.fragment_settings_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsActionBinding bind(@NonNull View rootView) {
    // The labeled block records the id of the first missing view for the error message.
    int id;
    // Each failed lookup breaks out with id still set to the view just tried. For example, if
    // action_image and action_title exist but bottom_separator does not, the error names
    // bottom_separator.
    missingId: {
      id = R.id.action_image;
      ImageView actionImage = rootView.findViewById(id);
      if (actionImage == null) {
        break missingId;
      }

      id = R.id.action_title;
      TextView actionTitle = rootView.findViewById(id);
      if (actionTitle == null) {
        break missingId;
      }

      id = R.id.bottom_separator;
      RelativeLayout bottomSeparator = rootView.findViewById(id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = R.id.row_layout;
      RelativeLayout rowLayout = rootView.findViewById(id);
      if (rowLayout == null) {
        break missingId;
      }

      id = R.id.top_separator;
      RelativeLayout topSeparator = rootView.findViewById(id);
      if (topSeparator == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails this cast after every lookup has
      // passed.
      return new FragmentSettingsActionBinding((LinearLayout) rootView, actionImage, actionTitle,
          bottomSeparator, rowLayout, topSeparator);
    }
    // The numeric id is resolved to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
