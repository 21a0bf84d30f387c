/*
 * Binds the media cell layout used in the diary preview, whose root is a RelativeLayout. Callers
 * get the root, a duration text, two images and a video container. inflate creates the cell and
 * passes it to bind. bind checks each child id in turn and either builds the binding or throws
 * with the resource name of the first one missing.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDiaryPreviewPostMediaCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, because bind casts the root into it.
   */
  @NonNull
  public final RelativeLayout cellLayout;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final ImageView mediaImage;

  @NonNull
  public final LinearLayout videoLayout;

  private FragmentDiaryPreviewPostMediaCellBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cellLayout, @NonNull TextView duration,
      @NonNull ImageView errorImage, @NonNull ImageView mediaImage,
      @NonNull LinearLayout videoLayout) {
    this.rootView = rootView;
    this.cellLayout = cellLayout;
    this.duration = duration;
    this.errorImage = errorImage;
    this.mediaImage = mediaImage;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryPreviewPostMediaCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryPreviewPostMediaCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the cell's own root. Attaching, when requested, happens below and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_diary_preview_post_media_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryPreviewPostMediaCellBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The cast comes first because cellLayout sorts first alphabetically. It runs before id is
      // ever assigned, but every break below follows an assignment, so id is always set when the
      // throw is reached.
      RelativeLayout cellLayout = (RelativeLayout) rootView;

      // Checked in the order duration, error_image, media_image, video_layout. With both duration
      // and video_layout absent, duration is reported.
      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.error_image;
      ImageView errorImage = rootView.findViewById(id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.media_image;
      ImageView mediaImage = rootView.findViewById(id);
      if (mediaImage == null) {
        break missingId;
      }

      id = R.id.video_layout;
      LinearLayout videoLayout = rootView.findViewById(id);
      if (videoLayout == null) {
        break missingId;
      }

      // Reached only when all four lookups found views.
      return new FragmentDiaryPreviewPostMediaCellBinding((RelativeLayout) rootView, cellLayout,
          duration, errorImage, mediaImage, videoLayout);
    }
    // Example message: "Missing required view with ID: com.obsatix.kindertap:id/video_layout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
