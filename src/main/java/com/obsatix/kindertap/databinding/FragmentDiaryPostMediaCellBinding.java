/*
 * Holds typed references to the views of one diary post media cell, whose RelativeLayout root is
 * also exposed as cellLayout. Inflate builds the tree from R.layout.fragment_diary_post_media_cell
 * and passes it to bind. Bind casts the root, looks up five child views by ID, and reports the
 * first one that is missing.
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

public final class FragmentDiaryPostMediaCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because the root serves as the cell layout.
   */
  @NonNull
  public final RelativeLayout cellLayout;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final LinearLayout iconsLayout;

  @NonNull
  public final ImageView mediaImage;

  @NonNull
  public final LinearLayout videoLayout;

  private FragmentDiaryPostMediaCellBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cellLayout, @NonNull TextView duration,
      @NonNull ImageView errorImage, @NonNull LinearLayout iconsLayout,
      @NonNull ImageView mediaImage, @NonNull LinearLayout videoLayout) {
    this.rootView = rootView;
    this.cellLayout = cellLayout;
    this.duration = duration;
    this.errorImage = errorImage;
    this.iconsLayout = iconsLayout;
    this.mediaImage = mediaImage;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryPostMediaCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryPostMediaCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is returned detached, and it is added to parent only when attachToParent is true,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_diary_post_media_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryPostMediaCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type throws ClassCastException
      // before any ID is checked. No break can occur while id is still unassigned.
      RelativeLayout cellLayout = (RelativeLayout) rootView;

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

      id = R.id.icons_layout;
      LinearLayout iconsLayout = rootView.findViewById(id);
      if (iconsLayout == null) {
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

      // Both the first and second arguments are the root view, so cellLayout and getRoot return
      // the same object.
      return new FragmentDiaryPostMediaCellBinding((RelativeLayout) rootView, cellLayout, duration,
          errorImage, iconsLayout, mediaImage, videoLayout);
    }
    // For example, a missing video_layout leaves id at R.id.video_layout, and the exception
    // message ends with a name like package:id/video_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
