/*
 * Binds a media cell layout: a RelativeLayout root plus an ImageView, a LinearLayout and a
 * TextView under the ids media_image, video_layout and duration. inflate builds the tree and
 * delegates to bind. bind resolves the three children by id and throws, naming the first absent
 * one, if any is missing.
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

public final class ParentFragmentMediaCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView and getRoot(); bind takes it from the root instead of searching by id.
   */
  @NonNull
  public final RelativeLayout cellLayout;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView mediaImage;

  @NonNull
  public final LinearLayout videoLayout;

  private ParentFragmentMediaCellBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cellLayout, @NonNull TextView duration,
      @NonNull ImageView mediaImage, @NonNull LinearLayout videoLayout) {
    this.rootView = rootView;
    this.cellLayout = cellLayout;
    this.duration = duration;
    this.mediaImage = mediaImage;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentFragmentMediaCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentMediaCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.parent_fragment_media_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentMediaCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any id is assigned, so a root of another type fails with
      // ClassCastException before any lookup happens.
      RelativeLayout cellLayout = (RelativeLayout) rootView;

      // duration is the first lookup, so id is always set before any break can reach the code
      // after the block.
      id = R.id.duration;
      TextView duration = (TextView) rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.media_image;
      ImageView mediaImage = (ImageView) rootView.findViewById(id);
      if (mediaImage == null) {
        break missingId;
      }

      id = R.id.video_layout;
      LinearLayout videoLayout = (LinearLayout) rootView.findViewById(id);
      if (videoLayout == null) {
        break missingId;
      }

      // Built only once duration, media_image and video_layout are all found. The root is passed
      // twice, once as rootView and once as cellLayout.
      return new ParentFragmentMediaCellBinding((RelativeLayout) rootView, cellLayout, duration,
          mediaImage, videoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only a break reaches this point, so the id named is the first of the three lookups that
    // returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
