/*
 * Binds the profile-picture settings layout: inflate builds it under a ConstraintLayout root, and
 * bind finds its two required children, a FrameLayout container and a separator view, throwing
 * with the first missing ID if either is absent.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ActivityProfilePictureSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout profilePictureFragmentContainer;

  /**
   * Typed as a plain View, so any view with this ID satisfies bind regardless of its class.
   */
  @NonNull
  public final View topSeparator;

  private ActivityProfilePictureSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout profilePictureFragmentContainer, @NonNull View topSeparator) {
    this.rootView = rootView;
    this.profilePictureFragmentContainer = profilePictureFragmentContainer;
    this.topSeparator = topSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfilePictureSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfilePictureSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_profile_picture_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfilePictureSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run container first, then separator; a null result breaks to the throw with id still
    // holding the failed ID.
    missingId: {
      id = R.id.profile_picture_fragment_container;
      FrameLayout profilePictureFragmentContainer = rootView.findViewById(id);
      if (profilePictureFragmentContainer == null) {
        break missingId;
      }

      id = R.id.top_separator;
      View topSeparator = rootView.findViewById(id);
      if (topSeparator == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout.
      return new ActivityProfilePictureSettingsBinding((ConstraintLayout) rootView,
          profilePictureFragmentContainer, topSeparator);
    }
    // Example: the container is found but top_separator is not, so id is R.id.top_separator and
    // the message ends with a name of the form package:id/top_separator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
