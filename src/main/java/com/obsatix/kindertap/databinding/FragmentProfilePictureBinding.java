/*
 * Looks up the eight required child views of the fragment_profile_picture layout once and keeps
 * typed references to them. Callers either inflate the layout, which hands the new root to bind,
 * or call bind on a root they already have. bind either returns an instance holding every view or
 * throws, naming the first id it could not find. Instances hold only these final references.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentProfilePictureBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView actionIconImage;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout editLayout;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final ImageView profileBadge;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final ImageView warningImage;

  @NonNull
  public final ConstraintLayout warningLayout;

  private FragmentProfilePictureBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView actionIconImage, @NonNull ConstraintLayout contentLayout,
      @NonNull ConstraintLayout editLayout, @NonNull RelativeLayout loadingLayout,
      @NonNull ImageView profileBadge, @NonNull ImageView profileImage,
      @NonNull ImageView warningImage, @NonNull ConstraintLayout warningLayout) {
    this.rootView = rootView;
    this.actionIconImage = actionIconImage;
    this.contentLayout = contentLayout;
    this.editLayout = editLayout;
    this.loadingLayout = loadingLayout;
    this.profileBadge = profileBadge;
    this.profileImage = profileImage;
    this.warningImage = warningImage;
    this.warningLayout = warningLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfilePictureBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfilePictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when a parent is given. The parent still supplies layout
    // params, and the inflater returns the layout's own root rather than the parent, which is what
    // bind needs. Attaching is done separately on the next lines.
    View root = inflater.inflate(R.layout.fragment_profile_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfilePictureBinding bind(@NonNull View rootView) {
    // The labeled block records the id of the first missing view for the error message.
    int id;
    // The lookups run in a fixed order and stop at the first failure. For example, if
    // action_icon_image is found but content_layout is not, id holds R.id.content_layout at the
    // break, and the message names that view.
    missingId: {
      id = R.id.action_icon_image;
      ImageView actionIconImage = rootView.findViewById(id);
      if (actionIconImage == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.edit_layout;
      ConstraintLayout editLayout = rootView.findViewById(id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      RelativeLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.profile_badge;
      ImageView profileBadge = rootView.findViewById(id);
      if (profileBadge == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = rootView.findViewById(id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.warning_image;
      ImageView warningImage = rootView.findViewById(id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.warning_layout;
      ConstraintLayout warningLayout = rootView.findViewById(id);
      if (warningLayout == null) {
        break missingId;
      }

      // This is reached only when all eight lookups succeed. The cast requires the root to be a
      // FrameLayout; otherwise a ClassCastException is thrown here.
      return new FragmentProfilePictureBinding((FrameLayout) rootView, actionIconImage,
          contentLayout, editLayout, loadingLayout, profileBadge, profileImage, warningImage,
          warningLayout);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the exception shows
    // a readable identifier instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
