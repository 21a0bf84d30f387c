/*
 * Wraps the post-activity-edit layout, whose root is a CoordinatorLayout, and exposes only that
 * root: inflate builds the layout and bind wraps it, with no child views looked up.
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

public final class ActivityPostActivityEditBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  private ActivityPostActivityEditBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPostActivityEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPostActivityEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_post_activity_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPostActivityEditBinding bind(@NonNull View rootView) {
    // The null check is explicit because no child lookup here would otherwise fail on a null
    // rootView; the exception message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the layout's root to be a CoordinatorLayout; any other type throws
    // ClassCastException.
    return new ActivityPostActivityEditBinding((CoordinatorLayout) rootView);
  }
}
