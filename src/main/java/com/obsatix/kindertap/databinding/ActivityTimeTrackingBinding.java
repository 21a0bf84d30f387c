/*
 * Wraps the time-tracking layout by its CoordinatorLayout root alone: inflate builds the tree,
 * bind checks for null and casts, and getRoot returns the stored root.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ActivityTimeTrackingBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  private ActivityTimeTrackingBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimeTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the root comes back detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimeTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_time_tracking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimeTrackingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // The message "rootView" names the null argument; no child lookup exists here that would
      // otherwise fail on it.
      throw new NullPointerException("rootView");
    }

    return new ActivityTimeTrackingBinding((CoordinatorLayout) rootView);
  }
}
