/*
 * Binds a playback-control layout: a RelativeLayout root with a background RelativeLayout,
 * LinearLayout groups for the controller, its buttons and its progress, play and pause
 * ImageButtons, position and duration TextViews, and three plain View slots. inflate passes the
 * inflated root to bind, and bind can also wrap a root inflated elsewhere. bind looks up eleven
 * children by id in a fixed order and either builds the binding or throws for the first absent
 * one. All references are final, so a binding stays tied to the one view tree it was built from.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentGalleryPagePlaybackControlBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout exoCustomController;

  @NonNull
  public final RelativeLayout exoCustomControllerBackground;

  @NonNull
  public final LinearLayout exoCustomControllerButtons;

  @NonNull
  public final LinearLayout exoCustomControllerProgress;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  /**
   * Declared as plain View, so any widget type under exo_progress_placeholder satisfies bind; no
   * cast is applied to it.
   */
  @NonNull
  public final View exoProgressPlaceholder;

  /**
   * leftSpace and rightSpace are plain Views too, and bind looks them up without a cast.
   */
  @NonNull
  public final View leftSpace;

  @NonNull
  public final View rightSpace;

  private ParentFragmentGalleryPagePlaybackControlBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout exoCustomController,
      @NonNull RelativeLayout exoCustomControllerBackground,
      @NonNull LinearLayout exoCustomControllerButtons,
      @NonNull LinearLayout exoCustomControllerProgress, @NonNull TextView exoDuration,
      @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull View exoProgressPlaceholder, @NonNull View leftSpace, @NonNull View rightSpace) {
    this.rootView = rootView;
    this.exoCustomController = exoCustomController;
    this.exoCustomControllerBackground = exoCustomControllerBackground;
    this.exoCustomControllerButtons = exoCustomControllerButtons;
    this.exoCustomControllerProgress = exoCustomControllerProgress;
    this.exoDuration = exoDuration;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgressPlaceholder = exoProgressPlaceholder;
    this.leftSpace = leftSpace;
    this.rightSpace = rightSpace;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentFragmentGalleryPagePlaybackControlBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentGalleryPagePlaybackControlBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root instead of the parent, which bind requires.
    // addView then attaches the root, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.parent_fragment_gallery_page_playback_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentGalleryPagePlaybackControlBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow declaration order, from exo_custom_controller to right_space. With both
    // exo_play and right_space missing, the exception names exo_play.
    missingId: {
      id = R.id.exo_custom_controller;
      LinearLayout exoCustomController = (LinearLayout) rootView.findViewById(id);
      if (exoCustomController == null) {
        break missingId;
      }

      id = R.id.exo_custom_controller_background;
      RelativeLayout exoCustomControllerBackground = (RelativeLayout) rootView.findViewById(id);
      if (exoCustomControllerBackground == null) {
        break missingId;
      }

      id = R.id.exo_custom_controller_buttons;
      LinearLayout exoCustomControllerButtons = (LinearLayout) rootView.findViewById(id);
      if (exoCustomControllerButtons == null) {
        break missingId;
      }

      id = R.id.exo_custom_controller_progress;
      LinearLayout exoCustomControllerProgress = (LinearLayout) rootView.findViewById(id);
      if (exoCustomControllerProgress == null) {
        break missingId;
      }

      id = R.id.exo_duration;
      TextView exoDuration = (TextView) rootView.findViewById(id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_pause;
      // The cast requires an ImageButton: a plain ImageView or Button under exo_pause or exo_play
      // would throw ClassCastException, not the missing-view error.
      ImageButton exoPause = (ImageButton) rootView.findViewById(id);
      if (exoPause == null) {
        break missingId;
      }

      id = R.id.exo_play;
      ImageButton exoPlay = (ImageButton) rootView.findViewById(id);
      if (exoPlay == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = (TextView) rootView.findViewById(id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress_placeholder;
      // findViewById already returns View, so no cast is needed and the view type under this id
      // can never cause a failure here.
      View exoProgressPlaceholder = rootView.findViewById(id);
      if (exoProgressPlaceholder == null) {
        break missingId;
      }

      id = R.id.left_space;
      View leftSpace = rootView.findViewById(id);
      if (leftSpace == null) {
        break missingId;
      }

      id = R.id.right_space;
      View rightSpace = rootView.findViewById(id);
      if (rightSpace == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the root must be a RelativeLayout for the
      // cast to pass.
      return new ParentFragmentGalleryPagePlaybackControlBinding((RelativeLayout) rootView,
          exoCustomController, exoCustomControllerBackground, exoCustomControllerButtons,
          exoCustomControllerProgress, exoDuration, exoPause, exoPlay, exoPosition,
          exoProgressPlaceholder, leftSpace, rightSpace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name of the last id tried becomes part of the message and points at the exact
    // view the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
