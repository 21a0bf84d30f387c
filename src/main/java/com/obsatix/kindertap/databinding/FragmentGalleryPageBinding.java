/*
 * Gives typed access to the four named views of fragment_gallery_page under a RelativeLayout root:
 * a SubsamplingScaleImageView and an ExoPlayer PlayerView, each paired with its own ProgressBar.
 * inflate builds the tree and passes the root to bind. bind looks the ids up in order and either
 * returns an instance with every field set or throws, naming the first id not found.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obsatix.kindertap.R;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Holds the image and video views side by side. The binding sets no visibility or content on any
 * of them.
 */
public final class FragmentGalleryPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar imageLoading;

  @NonNull
  public final SubsamplingScaleImageView imageView;

  @NonNull
  public final ProgressBar videoLoading;

  @NonNull
  public final PlayerView videoView;

  private FragmentGalleryPageBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar imageLoading, @NonNull SubsamplingScaleImageView imageView,
      @NonNull ProgressBar videoLoading, @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.imageLoading = imageLoading;
    this.imageView = imageView;
    this.videoLoading = videoLoading;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the root layout params suited to that parent
    // while still returning the page root. The check below does the attach, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_gallery_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryPageBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.image_loading;
      ProgressBar imageLoading = rootView.findViewById(id);
      if (imageLoading == null) {
        break missingId;
      }

      id = R.id.image_view;
      // The generic findViewById casts to SubsamplingScaleImageView at this assignment, so an
      // image_view of another class throws ClassCastException here.
      SubsamplingScaleImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.video_loading;
      ProgressBar videoLoading = rootView.findViewById(id);
      if (videoLoading == null) {
        break missingId;
      }

      id = R.id.video_view;
      // The last lookup; only when this also succeeds does control reach the constructor below
      // instead of the error path.
      PlayerView videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      return new FragmentGalleryPageBinding((RelativeLayout) rootView, imageLoading, imageView,
          videoLoading, videoView);
    }
    // Reached only through a break, with id naming the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
