/*
 * Gives typed access to the eleven named views of fragment_gallery_page_playback_control under a
 * RelativeLayout root. These are nested layouts, play and pause buttons, position and duration
 * text, and three views kept at the plain View type. inflate builds the tree and hands the root to
 * bind. bind looks up the ids in a fixed order and either returns an instance with every field
 * non-null or throws a NullPointerException, naming the first id not found. The binding only
 * stores references; it attaches no listeners and sets no text.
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

/**
 * Instances come only from bind, since the constructor is private and is called only after all
 * eleven lookups succeed.
 */
public final class FragmentGalleryPagePlaybackControlBinding implements ViewBinding {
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
   * Typed as plain View, so any class of view with this id is accepted, and callers must cast it
   * themselves to use anything more specific.
   */
  @NonNull
  public final View exoProgressPlaceholder;

  /**
   * Same plain View typing as exoProgressPlaceholder, as is rightSpace below.
   */
  @NonNull
  public final View leftSpace;

  @NonNull
  public final View rightSpace;

  /**
   * The parameter order matches the field order and the argument order in bind. Reordering one
   * without the others would silently swap same-typed views; for example, exoPlay and exoPause are
   * both ImageButton.
   */
  private FragmentGalleryPagePlaybackControlBinding(@NonNull RelativeLayout rootView,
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
  public static FragmentGalleryPagePlaybackControlBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent: the root is not attached and receives no layout params derived
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryPagePlaybackControlBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps root as this layout's RelativeLayout. When
    // attaching is requested, the code below does it and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gallery_page_playback_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryPagePlaybackControlBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // Every lookup follows one pattern: store the id, search the subtree, and break out on null.
    // Whatever id is set when the block is left is the one reported.
    missingId: {
      id = R.id.exo_custom_controller;
      LinearLayout exoCustomController = rootView.findViewById(id);
      if (exoCustomController == null) {
        break missingId;
      }

      id = R.id.exo_custom_controller_background;
      RelativeLayout exoCustomControllerBackground = rootView.findViewById(id);
      if (exoCustomControllerBackground == null) {
        break missingId;
      }

      id = R.id.exo_custom_controller_buttons;
      LinearLayout exoCustomControllerButtons = rootView.findViewById(id);
      if (exoCustomControllerButtons == null) {
        break missingId;
      }

      id = R.id.exo_custom_controller_progress;
      LinearLayout exoCustomControllerProgress = rootView.findViewById(id);
      if (exoCustomControllerProgress == null) {
        break missingId;
      }

      id = R.id.exo_duration;
      TextView exoDuration = rootView.findViewById(id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_pause;
      ImageButton exoPause = rootView.findViewById(id);
      if (exoPause == null) {
        break missingId;
      }

      id = R.id.exo_play;
      // exo_play and exo_pause share the ImageButton type, so the checked id, not the type, is
      // what tells them apart.
      ImageButton exoPlay = rootView.findViewById(id);
      if (exoPlay == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = rootView.findViewById(id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress_placeholder;
      // Because the expected type is View, this lookup can fail only through an absent id, never
      // through a ClassCastException.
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

      // The root cast comes last, so a root of another class throws ClassCastException only after
      // all eleven ids have been found.
      return new FragmentGalleryPagePlaybackControlBinding((RelativeLayout) rootView,
          exoCustomController, exoCustomControllerBackground, exoCustomControllerButtons,
          exoCustomControllerProgress, exoDuration, exoPause, exoPlay, exoPosition,
          exoProgressPlaceholder, leftSpace, rightSpace);
    }
    // For a layout lacking exo_pause, the first five lookups pass and the message ends in
    // id/exo_pause; the later ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the full resource name, so the message alone identifies which view the
    // layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
