/*
 * Wraps one gallery page layout with a RelativeLayout root that contains both a
 * SubsamplingScaleImageView and an ExoPlayer PlayerView, each with its own ProgressBar. bind can
 * be reached directly or through inflate. It resolves all four children by id in order, so every
 * binding holds both the image view and the video view. A missing child stops binding with an
 * exception that names its id.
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

public final class ParentFragmentGalleryPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar imageLoading;

  @NonNull
  public final SubsamplingScaleImageView imageView;

  @NonNull
  public final ProgressBar videoLoading;

  /**
   * PlayerView comes from the ExoPlayer UI library, and the class declared under video_view must
   * match it for the cast in bind to succeed.
   */
  @NonNull
  public final PlayerView videoView;

  private ParentFragmentGalleryPageBinding(@NonNull RelativeLayout rootView,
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
  public static ParentFragmentGalleryPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentGalleryPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only shapes LayoutParams here. Attaching happens through addView,
    // which needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.parent_fragment_gallery_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentGalleryPageBinding bind(@NonNull View rootView) {
    int id;
    // image_loading, image_view, video_loading and video_view are checked in that order. The first
    // null result stops binding and is the one reported.
    missingId: {
      id = R.id.image_loading;
      ProgressBar imageLoading = (ProgressBar) rootView.findViewById(id);
      if (imageLoading == null) {
        break missingId;
      }

      id = R.id.image_view;
      SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.video_loading;
      ProgressBar videoLoading = (ProgressBar) rootView.findViewById(id);
      if (videoLoading == null) {
        break missingId;
      }

      id = R.id.video_view;
      PlayerView videoView = (PlayerView) rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      // Constructed only after all four lookups return non-null views; the root cast expects a
      // RelativeLayout.
      return new ParentFragmentGalleryPageBinding((RelativeLayout) rootView, imageLoading, imageView,
          videoLoading, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
