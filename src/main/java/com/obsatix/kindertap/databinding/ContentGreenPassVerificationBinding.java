/*
 * Gives typed access to the green pass verification layout: a ConstraintLayout root holding a
 * barcode scanner view, a toolbar layout, back image and text, flip-camera, torch and other image
 * buttons, and an info text. Both inflate overloads build the view tree and pass its root to bind.
 * bind looks up each child by ID in a fixed order and either builds the binding or throws, naming
 * the first ID it could not find. The resulting object only holds final references, so every field
 * stays fixed for its lifetime.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Instances come only from bind through the private constructor. Each public field is therefore
 * non-null, because bind returns only after all eight lookups succeed.
 */
public final class ContentGreenPassVerificationBinding implements ViewBinding {
  /**
   * This is the same view object handed to bind, typed as ConstraintLayout; callers reach it only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final AppCompatTextView backText;

  @NonNull
  public final DecoratedBarcodeView barcodeScanner;

  @NonNull
  public final ImageView flipCamera;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final ImageView superGpButton;

  @NonNull
  public final ConstraintLayout toolbarLayout;

  @NonNull
  public final ImageView torchButton;

  private ContentGreenPassVerificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backImage, @NonNull AppCompatTextView backText,
      @NonNull DecoratedBarcodeView barcodeScanner, @NonNull ImageView flipCamera,
      @NonNull TextView infoText, @NonNull ImageView superGpButton,
      @NonNull ConstraintLayout toolbarLayout, @NonNull ImageView torchButton) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.backText = backText;
    this.barcodeScanner = barcodeScanner;
    this.flipCamera = flipCamera;
    this.infoText = infoText;
    this.superGpButton = superGpButton;
    this.toolbarLayout = toolbarLayout;
    this.torchButton = torchButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentGreenPassVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is attached
    // nowhere, so the caller must add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentGreenPassVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when attachToParent is true, because LayoutInflater would
    // otherwise return the parent instead of the layout's own root, and bind needs that root; the
    // parent here only supplies layout params.
    View root = inflater.inflate(R.layout.content_green_pass_verification, parent, false);
    // A null parent with attachToParent true fails here with a NullPointerException, so callers
    // that ask to attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentGreenPassVerificationBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID set.
    int id;
    missingId: {
      // The order of these lookups decides which ID the error reports: if back_text and
      // torch_button are both absent, the break happens at back_text.
      id = R.id.back_image;
      ImageView backImage = rootView.findViewById(id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.back_text;
      AppCompatTextView backText = rootView.findViewById(id);
      if (backText == null) {
        break missingId;
      }

      id = R.id.barcode_scanner;
      DecoratedBarcodeView barcodeScanner = rootView.findViewById(id);
      if (barcodeScanner == null) {
        break missingId;
      }

      id = R.id.flip_camera;
      ImageView flipCamera = rootView.findViewById(id);
      if (flipCamera == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.super_gp_button;
      ImageView superGpButton = rootView.findViewById(id);
      if (superGpButton == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      ConstraintLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.torch_button;
      ImageView torchButton = rootView.findViewById(id);
      if (torchButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, even after every lookup has passed.
      return new ContentGreenPassVerificationBinding((ConstraintLayout) rootView, backImage,
          backText, barcodeScanner, flipCamera, infoText, superGpButton, toolbarLayout,
          torchButton);
    }
    // For example, if only torch_button is missing, the seven earlier lookups pass, id still holds
    // R.id.torch_button at the break, and getResourceName turns it into its package:type/name form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
