/*
 * Binds the identity row: a RelativeLayout root with title and description texts, a main image and
 * two badge images. bind resolves the five children in a fixed order and aborts at the first
 * absent one; it runs after inflate and also on the identity row found inside the dashboard item
 * title, so any layout embedding this row must keep all five ids.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class IncludeIdentityRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView identityDescription;

  @NonNull
  public final ImageView identityImage;

  @NonNull
  public final ImageView identityImageBadge;

  @NonNull
  public final ImageView identityImageBadgeBig;

  @NonNull
  public final TextView identityTitle;

  private IncludeIdentityRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView identityDescription, @NonNull ImageView identityImage,
      @NonNull ImageView identityImageBadge, @NonNull ImageView identityImageBadgeBig,
      @NonNull TextView identityTitle) {
    this.rootView = rootView;
    this.identityDescription = identityDescription;
    this.identityImage = identityImage;
    this.identityImageBadge = identityImageBadge;
    this.identityImageBadgeBig = identityImageBadgeBig;
    this.identityTitle = identityTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeIdentityRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone, with no parent to supply layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeIdentityRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as this row's own root; when attachToParent is
    // true the parent must not be null.
    View root = inflater.inflate(R.layout.include_identity_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeIdentityRowBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    // Lookups run identity_description, identity_image, identity_image_badge,
    // identity_image_badge_big, identity_title; findViewById searches the whole subtree, so each
    // id only has to appear somewhere under the root.
    missingId: {
      id = R.id.identity_description;
      TextView identityDescription = rootView.findViewById(id);
      if (identityDescription == null) {
        break missingId;
      }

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

      id = R.id.identity_image_badge_big;
      ImageView identityImageBadgeBig = rootView.findViewById(id);
      if (identityImageBadgeBig == null) {
        break missingId;
      }

      id = R.id.identity_title;
      TextView identityTitle = rootView.findViewById(id);
      if (identityTitle == null) {
        break missingId;
      }

      // The cast requires the row's root to be a RelativeLayout, which must also hold when this
      // row is bound from inside another layout.
      return new IncludeIdentityRowBinding((RelativeLayout) rootView, identityDescription,
          identityImage, identityImageBadge, identityImageBadgeBig, identityTitle);
    }
    // On a break, id names the first missing child; if identity_image_badge were absent the
    // message would name it and the last two lookups would not run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
