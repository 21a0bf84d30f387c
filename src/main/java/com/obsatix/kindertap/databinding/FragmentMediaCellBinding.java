/*
 * Binds a media cell layout to typed fields. The RelativeLayout root serves as the cell layout,
 * alongside ten child views with ids such as media_image, check_image, duration, selected_layout
 * and sync_layout. inflate inflates the cell and hands the root to bind. bind looks up the ten
 * children in a fixed order and constructs the binding only if all are found. A missing child
 * aborts with an exception naming its id, so no constructed binding holds a null view.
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
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentMediaCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, because bind assigns the cast root to both fields.
   */
  @NonNull
  public final RelativeLayout cellLayout;

  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final LinearLayout checkLayout;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final LinearLayout iconsLayout;

  @NonNull
  public final ImageView mediaImage;

  @NonNull
  public final RelativeLayout selectedLayout;

  @NonNull
  public final ImageView shareImage;

  /**
   * Declared as the androidx PercentRelativeLayout, so the layout must use that class under
   * sync_layout, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final PercentRelativeLayout syncLayout;

  @NonNull
  public final LinearLayout videoLayout;

  private FragmentMediaCellBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cellLayout, @NonNull ImageView checkImage,
      @NonNull LinearLayout checkLayout, @NonNull TextView duration, @NonNull ImageView errorImage,
      @NonNull LinearLayout iconsLayout, @NonNull ImageView mediaImage,
      @NonNull RelativeLayout selectedLayout, @NonNull ImageView shareImage,
      @NonNull PercentRelativeLayout syncLayout, @NonNull LinearLayout videoLayout) {
    this.rootView = rootView;
    this.cellLayout = cellLayout;
    this.checkImage = checkImage;
    this.checkLayout = checkLayout;
    this.duration = duration;
    this.errorImage = errorImage;
    this.iconsLayout = iconsLayout;
    this.mediaImage = mediaImage;
    this.selectedLayout = selectedLayout;
    this.shareImage = shareImage;
    this.syncLayout = syncLayout;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the cell root itself, which bind needs; when
    // attachToParent is set, the root is added to parent afterwards.
    View root = inflater.inflate(R.layout.fragment_media_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaCellBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root needs no lookup because it is the cell layout itself; this cast runs first, so a
      // non-RelativeLayout root throws ClassCastException before any child is searched.
      RelativeLayout cellLayout = (RelativeLayout) rootView;

      id = R.id.check_image;
      ImageView checkImage = rootView.findViewById(id);
      if (checkImage == null) {
        break missingId;
      }

      id = R.id.check_layout;
      LinearLayout checkLayout = rootView.findViewById(id);
      if (checkLayout == null) {
        break missingId;
      }

      // A view under duration that is not a TextView throws ClassCastException at this assignment
      // instead of reaching the null check.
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

      id = R.id.selected_layout;
      RelativeLayout selectedLayout = rootView.findViewById(id);
      if (selectedLayout == null) {
        break missingId;
      }

      id = R.id.share_image;
      ImageView shareImage = rootView.findViewById(id);
      if (shareImage == null) {
        break missingId;
      }

      id = R.id.sync_layout;
      PercentRelativeLayout syncLayout = rootView.findViewById(id);
      if (syncLayout == null) {
        break missingId;
      }

      id = R.id.video_layout;
      LinearLayout videoLayout = rootView.findViewById(id);
      if (videoLayout == null) {
        break missingId;
      }

      return new FragmentMediaCellBinding((RelativeLayout) rootView, cellLayout, checkImage,
          checkLayout, duration, errorImage, iconsLayout, mediaImage, selectedLayout, shareImage,
          syncLayout, videoLayout);
    }
    // Lookups stop at the first failure, so if both error_image and share_image are absent, only
    // error_image is reported, since it is searched first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
