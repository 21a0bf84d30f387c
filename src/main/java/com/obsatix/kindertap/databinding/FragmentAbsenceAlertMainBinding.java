/*
 * Binds the main absence-alert layout: a LinearLayout root holding one FrameLayout,
 * absenceAlertFragmentContainer. Code outside this class decides what goes into the frame; here it
 * is only located and exposed.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentAbsenceAlertMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by findViewById, which searches the whole tree under the root, so it may sit at any
   * depth, not only as a direct child.
   */
  @NonNull
  public final FrameLayout absenceAlertFragmentContainer;

  private FragmentAbsenceAlertMainBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout absenceAlertFragmentContainer) {
    this.rootView = rootView;
    this.absenceAlertFragmentContainer = absenceAlertFragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAbsenceAlertMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAbsenceAlertMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; the attach below is manual and throws NullPointerException if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.fragment_absence_alert_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAbsenceAlertMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // A single check: the block either returns the new binding or exits with id still holding
    // absence_alert_fragment_container for the error text.
    missingId: {
      id = R.id.absence_alert_fragment_container;
      FrameLayout absenceAlertFragmentContainer = rootView.findViewById(id);
      if (absenceAlertFragmentContainer == null) {
        break missingId;
      }

      return new FragmentAbsenceAlertMainBinding((LinearLayout) rootView,
          absenceAlertFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
