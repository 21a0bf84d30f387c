/*
 * Binds one birthday row layout and exposes its age, description, icon, image, name and right box
 * views, plus the row's root under a second name. inflate builds the view tree and delegates to
 * bind. bind looks up the children in order and throws a NullPointerException naming the first one
 * it cannot find. When all are present, it passes them to the private constructor.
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

public final class FragmentDashboardBirthdayRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView age;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout rightBox;

  /**
   * Refers to the same object as rootView, because bind takes it from the root itself rather than
   * looking it up.
   */
  @NonNull
  public final RelativeLayout rowLayout;

  private FragmentDashboardBirthdayRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView age, @NonNull TextView description, @NonNull ImageView icon,
      @NonNull ImageView image, @NonNull TextView name, @NonNull LinearLayout rightBox,
      @NonNull RelativeLayout rowLayout) {
    this.rootView = rootView;
    this.age = age;
    this.description = description;
    this.icon = icon;
    this.image = image;
    this.name = name;
    this.rightBox = rightBox;
    this.rowLayout = rowLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBirthdayRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBirthdayRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is always inflated unattached; when attachToParent is true, the parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_dashboard_birthday_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBirthdayRowBinding bind(@NonNull View rootView) {
    int id;
    // Every child lookup sets id first, so breaking out leaves the failing resource ID ready for
    // the error message.
    missingId: {
      id = R.id.age;
      TextView age = rootView.findViewById(id);
      if (age == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.right_box;
      LinearLayout rightBox = rootView.findViewById(id);
      if (rightBox == null) {
        break missingId;
      }

      // No lookup or null check is needed because the root is already in hand; this cast and the
      // one in the constructor call both require a RelativeLayout root, otherwise
      // ClassCastException is thrown.
      RelativeLayout rowLayout = (RelativeLayout) rootView;

      return new FragmentDashboardBirthdayRowBinding((RelativeLayout) rootView, age, description,
          icon, image, name, rightBox, rowLayout);
    }
    // Example: if right_box is absent, the five checks before it pass, and the message ends with a
    // name of the form package:id/right_box.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
