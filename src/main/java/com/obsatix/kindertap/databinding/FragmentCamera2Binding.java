/*
 * Binds the camera screen layout and exposes its buttons, overlays, containers and preview surface
 * as final fields. One inflate overload inflates with no parent. The other inflates against an
 * optional parent and attaches to it only on request, and both then defer to bind. bind resolves
 * each child in a fixed order, stops at the first one it cannot find, and reports that view by
 * resource name in a NullPointerException. Only a complete set of references reaches the private
 * constructor, so callers can use every field without null checks once a binding exists.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.AutoFitTextureView;

public final class FragmentCamera2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton cameraButton;

  @NonNull
  public final LinearLayout cameraPropertyLayout;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final ImageButton confirmButton;

  @NonNull
  public final ImageButton continuousShootingButton;

  @NonNull
  public final FrameLayout control;

  @NonNull
  public final ImageButton flashButton;

  @NonNull
  public final ImageView focusTarget;

  @NonNull
  public final FrameLayout mediaTagFragmentContainer;

  @NonNull
  public final ImageButton obsButton;

  @NonNull
  public final ImageView photoPreviewImage;

  @NonNull
  public final LinearLayout previewButtonLayout;

  @NonNull
  public final RelativeLayout shutterLayout;

  /**
   * Typed as the app's own AutoFitTextureView; findViewById is generic, so if the view at this ID
   * is another class, the assignment in bind fails with ClassCastException instead of returning
   * null.
   */
  @NonNull
  public final AutoFitTextureView texture;

  @NonNull
  public final RelativeLayout topLayout;

  private FragmentCamera2Binding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton cameraButton, @NonNull LinearLayout cameraPropertyLayout,
      @NonNull ImageButton cancelButton, @NonNull ImageButton confirmButton,
      @NonNull ImageButton continuousShootingButton, @NonNull FrameLayout control,
      @NonNull ImageButton flashButton, @NonNull ImageView focusTarget,
      @NonNull FrameLayout mediaTagFragmentContainer, @NonNull ImageButton obsButton,
      @NonNull ImageView photoPreviewImage, @NonNull LinearLayout previewButtonLayout,
      @NonNull RelativeLayout shutterLayout, @NonNull AutoFitTextureView texture,
      @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.cameraPropertyLayout = cameraPropertyLayout;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.continuousShootingButton = continuousShootingButton;
    this.control = control;
    this.flashButton = flashButton;
    this.focusTarget = focusTarget;
    this.mediaTagFragmentContainer = mediaTagFragmentContainer;
    this.obsButton = obsButton;
    this.photoPreviewImage = photoPreviewImage;
    this.previewButtonLayout = previewButtonLayout;
    this.shutterLayout = shutterLayout;
    this.texture = texture;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCamera2Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, any layout parameters on the layout's root element are not applied, and
    // the caller must add the view to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCamera2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the root returned is the layout's own root rather than the
    // parent, which bind needs to search from.
    View root = inflater.inflate(R.layout.fragment_camera2, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent set to true fails here with a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCamera2Binding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, so when several views are missing, only the first one in
    // this order is reported.
    missingId: {
      id = R.id.camera_button;
      ImageButton cameraButton = rootView.findViewById(id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.camera_property_layout;
      LinearLayout cameraPropertyLayout = rootView.findViewById(id);
      if (cameraPropertyLayout == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      ImageButton cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      ImageButton confirmButton = rootView.findViewById(id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.continuous_shooting_button;
      ImageButton continuousShootingButton = rootView.findViewById(id);
      if (continuousShootingButton == null) {
        break missingId;
      }

      id = R.id.control;
      FrameLayout control = rootView.findViewById(id);
      if (control == null) {
        break missingId;
      }

      id = R.id.flash_button;
      ImageButton flashButton = rootView.findViewById(id);
      if (flashButton == null) {
        break missingId;
      }

      id = R.id.focus_target;
      ImageView focusTarget = rootView.findViewById(id);
      if (focusTarget == null) {
        break missingId;
      }

      id = R.id.media_tag_fragment_container;
      FrameLayout mediaTagFragmentContainer = rootView.findViewById(id);
      if (mediaTagFragmentContainer == null) {
        break missingId;
      }

      id = R.id.obs_button;
      ImageButton obsButton = rootView.findViewById(id);
      if (obsButton == null) {
        break missingId;
      }

      id = R.id.photo_preview_image;
      ImageView photoPreviewImage = rootView.findViewById(id);
      if (photoPreviewImage == null) {
        break missingId;
      }

      id = R.id.preview_button_layout;
      LinearLayout previewButtonLayout = rootView.findViewById(id);
      if (previewButtonLayout == null) {
        break missingId;
      }

      id = R.id.shutter_layout;
      RelativeLayout shutterLayout = rootView.findViewById(id);
      if (shutterLayout == null) {
        break missingId;
      }

      // Declared as AutoFitTextureView so the field type matches the layout; a plain TextureView
      // at this ID would not satisfy the assignment.
      id = R.id.texture;
      AutoFitTextureView texture = rootView.findViewById(id);
      if (texture == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      // The root cast means the layout's root element must be a RelativeLayout; the children are
      // passed in the same order as the constructor parameters.
      return new FragmentCamera2Binding((RelativeLayout) rootView, cameraButton,
          cameraPropertyLayout, cancelButton, confirmButton, continuousShootingButton, control,
          flashButton, focusTarget, mediaTagFragmentContainer, obsButton, photoPreviewImage,
          previewButtonLayout, shutterLayout, texture, topLayout);
    }
    // id still holds the ID of the failed lookup. For example, a layout lacking focus_target
    // breaks there, and the message ends with a name of the form package:id/focus_target.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
