/*
 * Binds one class attendance row layout and exposes its icon, image, name, right box and time
 * views, plus the row root under a second name. inflate builds the tree and passes it to bind.
 * bind finds each child in order and throws a NullPointerException naming the first one absent.
 * When all are present, it creates the instance through the private constructor.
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

public final class FragmentDashboardClassAttendanceRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout rightBox;

  /**
   * The same object as rootView, because bind takes it directly from the root instead of searching
   * for it.
   */
  @NonNull
  public final RelativeLayout rowLayout;

  @NonNull
  public final TextView time;

  private FragmentDashboardClassAttendanceRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView icon, @NonNull ImageView image, @NonNull TextView name,
      @NonNull LinearLayout rightBox, @NonNull RelativeLayout rowLayout, @NonNull TextView time) {
    this.rootView = rootView;
    this.icon = icon;
    this.image = image;
    this.name = name;
    this.rightBox = rightBox;
    this.rowLayout = rowLayout;
    this.time = time;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardClassAttendanceRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardClassAttendanceRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled separately after inflation, so a true attachToParent with a null parent
    // fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_dashboard_class_attendance_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardClassAttendanceRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      // This step leaves id unchanged, which is harmless because the next lookup sets id before
      // searching. The cast requires a RelativeLayout root.
      RelativeLayout rowLayout = (RelativeLayout) rootView;

      // time is checked after the root assignment, so a missing time view still reports R.id.time
      // rather than the previous ID.
      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      return new FragmentDashboardClassAttendanceRowBinding((RelativeLayout) rootView, icon, image,
          name, rightBox, rowLayout, time);
    }
    // Example: if time is absent, the four earlier checks pass, and the message ends with a name
    // of the form package:id/time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
