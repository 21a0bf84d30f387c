/*
 * Binds the navigation header layout, a LinearLayout root holding a header image and two text
 * views for the user and the user description. bind looks up the image first, then reuses the root
 * as headerLayout, then looks up the two text views. As a result headerLayout and getRoot return
 * the same object. The first absent child stops the lookup with a NullPointerException naming its
 * ID.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentNavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView headerUser;

  @NonNull
  public final TextView headerUserDescription;

  private ParentNavHeaderMainBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView headerImage, @NonNull LinearLayout headerLayout,
      @NonNull TextView headerUser, @NonNull TextView headerUserDescription) {
    this.rootView = rootView;
    this.headerImage = headerImage;
    this.headerLayout = headerLayout;
    this.headerUser = headerUser;
    this.headerUserDescription = headerUserDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentNavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent-derived layout params apply and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentNavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; adding to the parent is decided only by attachToParent below.
    View root = inflater.inflate(R.layout.parent_nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentNavHeaderMainBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing has its ID reported.
    int id;
    // Labeled block: a null lookup stores its ID and breaks out to the error path, so the
    // constructor only sees found views.
    missingId: {
      ImageView headerImage = rootView.findViewById(R.id.header_image);
      if (headerImage == null) {
        id = R.id.header_image;
        break missingId;
      }

      // No lookup here: the root itself is headerLayout, so a root that is not a LinearLayout
      // throws ClassCastException after the image is found but before the text views are checked.
      LinearLayout headerLayout = (LinearLayout) rootView;

      TextView headerUser = rootView.findViewById(R.id.header_user);
      if (headerUser == null) {
        id = R.id.header_user;
        break missingId;
      }

      TextView headerUserDescription = rootView.findViewById(R.id.header_user_description);
      if (headerUserDescription == null) {
        id = R.id.header_user_description;
        break missingId;
      }

      return new ParentNavHeaderMainBinding((LinearLayout) rootView, headerImage, headerLayout,
          headerUser, headerUserDescription);
    }
    // Converts the integer ID to its resource name so the message names, for instance, header_user
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
