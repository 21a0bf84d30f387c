/*
 * Binds the content_selected_row layout to typed fields: a ConstraintLayout root holding an
 * identity image, a badge image, a title and a remove area. inflate builds the tree and passes its
 * root to bind, which resolves four ids in order and throws on the first one missing.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentSelectedRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView identityImage;

  @NonNull
  public final ImageView identityImageBadge;

  @NonNull
  public final TextView identityTitle;

  @NonNull
  public final ConstraintLayout removeLayout;

  /**
   * Not a separate child: bind fills it with the root itself, so rowLayout and getRoot() return
   * the same object.
   */
  @NonNull
  public final ConstraintLayout rowLayout;

  private ContentSelectedRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView identityImage, @NonNull ImageView identityImageBadge,
      @NonNull TextView identityTitle, @NonNull ConstraintLayout removeLayout,
      @NonNull ConstraintLayout rowLayout) {
    this.rootView = rootView;
    this.identityImage = identityImage;
    this.identityImageBadge = identityImageBadge;
    this.identityTitle = identityTitle;
    this.removeLayout = removeLayout;
    this.rowLayout = rowLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSelectedRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentSelectedRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Attaching, when asked, is done by addView, which requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.content_selected_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSelectedRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.identity_image;
      ImageView identityImage = rootView.findViewById(id);
      if (identityImage == null) {
        break missingId;
      }

      id = R.id.identity_image_badge;
      ImageView identityImageBadge = rootView.findViewById(id);
      if (identityImageBadge == null) {
        break missingId;
      }

      id = R.id.identity_title;
      TextView identityTitle = rootView.findViewById(id);
      if (identityTitle == null) {
        break missingId;
      }

      id = R.id.remove_layout;
      ConstraintLayout removeLayout = rootView.findViewById(id);
      if (removeLayout == null) {
        break missingId;
      }

      // No lookup happens for the row layout. The root is cast, reached only after all four
      // lookups succeed, and the cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout rowLayout = (ConstraintLayout) rootView;

      return new ContentSelectedRowBinding((ConstraintLayout) rootView, identityImage,
          identityImageBadge, identityTitle, removeLayout, rowLayout);
    }
    // id still holds the last id tried, so the message names the first missing view in the order
    // identity_image, identity_image_badge, identity_title, remove_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
