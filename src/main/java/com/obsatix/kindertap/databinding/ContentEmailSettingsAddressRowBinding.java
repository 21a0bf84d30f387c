/*
 * Binds the content_email_settings_address_row layout: two RelativeLayout lines, a Spinner, an
 * ImageButton, two TextViews, a button and an ImageView under a RelativeLayout root. inflate
 * creates the tree and passes its root to bind. bind looks the eight children up one at a time in
 * declaration order and builds the binding only when all eight are found. Any absent ID stops the
 * lookups and is reported by resource name in a NullPointerException.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * All fields are final, so a binding keeps referring to the same views for its lifetime; calling
 * bind again on the same root builds a separate instance over the same views.
 */
public final class ContentEmailSettingsAddressRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout firstLine;

  /**
   * Held as a Spinner, so the layout must declare a Spinner or subclass under label_description,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Spinner labelDescription;

  @NonNull
  public final ImageButton menuMore;

  @NonNull
  public final RelativeLayout secondLine;

  @NonNull
  public final TextView valueDescription;

  @NonNull
  public final AppCompatButton verifyButton;

  @NonNull
  public final TextView verifyDescription;

  @NonNull
  public final ImageView verifyImage;

  private ContentEmailSettingsAddressRowBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout firstLine, @NonNull Spinner labelDescription,
      @NonNull ImageButton menuMore, @NonNull RelativeLayout secondLine,
      @NonNull TextView valueDescription, @NonNull AppCompatButton verifyButton,
      @NonNull TextView verifyDescription, @NonNull ImageView verifyImage) {
    this.rootView = rootView;
    this.firstLine = firstLine;
    this.labelDescription = labelDescription;
    this.menuMore = menuMore;
    this.secondLine = secondLine;
    this.valueDescription = valueDescription;
    this.verifyButton = verifyButton;
    this.verifyDescription = verifyDescription;
    this.verifyImage = verifyImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentEmailSettingsAddressRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back detached and without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentEmailSettingsAddressRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row's own root, which bind needs to cast; the
    // root is added to parent only when attachToParent is true, which then requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.content_email_settings_address_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentEmailSettingsAddressRowBinding bind(@NonNull View rootView) {
    // Tracks the ID of the lookup in progress so that the shared throw after the block knows which
    // view was missing.
    int id;
    // Every null check leaves this block by break; for example, if verify_button is absent, the
    // five lookups before it succeed, id holds R.id.verify_button, and the two lookups after it
    // never run.
    missingId: {
      id = R.id.first_line;
      RelativeLayout firstLine = rootView.findViewById(id);
      if (firstLine == null) {
        break missingId;
      }

      id = R.id.label_description;
      Spinner labelDescription = rootView.findViewById(id);
      if (labelDescription == null) {
        break missingId;
      }

      id = R.id.menu_more;
      ImageButton menuMore = rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      id = R.id.second_line;
      RelativeLayout secondLine = rootView.findViewById(id);
      if (secondLine == null) {
        break missingId;
      }

      id = R.id.value_description;
      TextView valueDescription = rootView.findViewById(id);
      if (valueDescription == null) {
        break missingId;
      }

      id = R.id.verify_button;
      AppCompatButton verifyButton = rootView.findViewById(id);
      if (verifyButton == null) {
        break missingId;
      }

      id = R.id.verify_description;
      TextView verifyDescription = rootView.findViewById(id);
      if (verifyDescription == null) {
        break missingId;
      }

      id = R.id.verify_image;
      ImageView verifyImage = rootView.findViewById(id);
      if (verifyImage == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all lookups, so a root of another type fails
      // with ClassCastException even when every child exists.
      return new ContentEmailSettingsAddressRowBinding((RelativeLayout) rootView, firstLine,
          labelDescription, menuMore, secondLine, valueDescription, verifyButton,
          verifyDescription, verifyImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
