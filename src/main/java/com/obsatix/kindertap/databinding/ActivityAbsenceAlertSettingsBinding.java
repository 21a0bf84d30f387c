/*
 * Provides a typed view binding for the absence alert settings layout; it exposes only its
 * CoordinatorLayout root and no child views.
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

public final class ActivityAbsenceAlertSettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  private ActivityAbsenceAlertSettingsBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAbsenceAlertSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAbsenceAlertSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false and then added by hand, so calling
    // this with true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.activity_absence_alert_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAbsenceAlertSettingsBinding bind(@NonNull View rootView) {
    // This explicit check is needed because @NonNull is not enforced at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException unless the layout's root stays a CoordinatorLayout.
    return new ActivityAbsenceAlertSettingsBinding((CoordinatorLayout) rootView);
  }
}
