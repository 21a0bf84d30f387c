/*
 * Wraps the post-food-insert layout around its CoordinatorLayout root; inflate creates the view
 * tree, and bind, which looks up no children, turns any such root into a binding.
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

public final class ActivityPostFoodInsertBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  private ActivityPostFoodInsertBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPostFoodInsertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPostFoodInsertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back; parent, if given, only shapes its
    // layout params and receives it through addView when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_post_food_insert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPostFoodInsertBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any view that is a CoordinatorLayout is accepted, since no child IDs are required.
    return new ActivityPostFoodInsertBinding((CoordinatorLayout) rootView);
  }
}
