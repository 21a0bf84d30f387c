/*
 * Wraps the push-notification settings layout by its CoordinatorLayout root alone; inflate creates
 * the view tree and bind wraps it without looking up any child by ID.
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

public final class ActivityPushNotificationsSettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  private ActivityPushNotificationsSettingsBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPushNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPushNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_push_notifications_settings, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly; with
    // false, the root is returned unattached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPushNotificationsSettingsBinding bind(@NonNull View rootView) {
    // Checked explicitly, since nothing else here would dereference rootView before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root isn't a CoordinatorLayout.
    return new ActivityPushNotificationsSettingsBinding((CoordinatorLayout) rootView);
  }
}
