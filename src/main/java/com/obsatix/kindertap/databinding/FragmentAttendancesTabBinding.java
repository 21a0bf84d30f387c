/*
 * Holds typed references to the attendances tab: a FrameLayout root that contains a
 * NestedScrollView, a RecyclerView listing kids, and a warning layout with its text. inflate
 * builds the tab layout and hands its root to bind, which returns the four views or throws a
 * NullPointerException naming the first missing id.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentAttendancesTabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The scroll container for the tab; code can show or hide it as one block, separate from the
   * warning layout.
   */
  @NonNull
  public final NestedScrollView attendancesTabLayout;

  /**
   * The RecyclerView that lists the kids; its adapter and layout manager have to be set on it
   * elsewhere, since bind does neither.
   */
  @NonNull
  public final RecyclerView kidsList;

  @NonNull
  public final LinearLayout warningLayout;

  @NonNull
  public final TextView warningText;

  private FragmentAttendancesTabBinding(@NonNull FrameLayout rootView,
      @NonNull NestedScrollView attendancesTabLayout, @NonNull RecyclerView kidsList,
      @NonNull LinearLayout warningLayout, @NonNull TextView warningText) {
    this.rootView = rootView;
    this.attendancesTabLayout = attendancesTabLayout;
    this.kidsList = kidsList;
    this.warningLayout = warningLayout;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAttendancesTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the tab root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAttendancesTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the tab's own root is returned; a true attachToParent adds it
    // afterwards and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_attendances_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAttendancesTabBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so a failure reports the exact id that was not found.
    int id;
    missingId: {
      id = R.id.attendances_tab_layout;
      NestedScrollView attendancesTabLayout = rootView.findViewById(id);
      if (attendancesTabLayout == null) {
        break missingId;
      }

      id = R.id.kids_list;
      RecyclerView kidsList = rootView.findViewById(id);
      if (kidsList == null) {
        break missingId;
      }

      id = R.id.warning_layout;
      LinearLayout warningLayout = rootView.findViewById(id);
      if (warningLayout == null) {
        break missingId;
      }

      id = R.id.warning_text;
      TextView warningText = rootView.findViewById(id);
      if (warningText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws a
      // ClassCastException here.
      return new FragmentAttendancesTabBinding((FrameLayout) rootView, attendancesTabLayout,
          kidsList, warningLayout, warningText);
    }
    // Converts the missing id into its resource name for the exception; this line runs only after
    // a failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
