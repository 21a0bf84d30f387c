/*
 * Binds the navigation header: a LinearLayout root holding an image, user and location texts and a
 * button. inflate builds the tree and bind looks up the four children in order, failing at the
 * first absent one; headerLayout is the root itself, not a child. The binding holds references, so
 * texts and images set through it change the live header views directly.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton headerButton;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView headerLocation;

  @NonNull
  public final TextView headerUser;

  private NavHeaderMainBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton headerButton, @NonNull ImageView headerImage,
      @NonNull LinearLayout headerLayout, @NonNull TextView headerLocation,
      @NonNull TextView headerUser) {
    this.rootView = rootView;
    this.headerButton = headerButton;
    this.headerImage = headerImage;
    this.headerLayout = headerLayout;
    this.headerLocation = headerLocation;
    this.headerUser = headerUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the header is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the header's own root; a null parent with
    // attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.header_button;
      AppCompatButton headerButton = rootView.findViewById(id);
      if (headerButton == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView headerImage = rootView.findViewById(id);
      if (headerImage == null) {
        break missingId;
      }

      // Taken from the root instead of a lookup, so it needs no null check and is the same object
      // as getRoot(); the cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout headerLayout = (LinearLayout) rootView;

      id = R.id.header_location;
      TextView headerLocation = rootView.findViewById(id);
      if (headerLocation == null) {
        break missingId;
      }

      id = R.id.header_user;
      TextView headerUser = rootView.findViewById(id);
      if (headerUser == null) {
        break missingId;
      }

      return new NavHeaderMainBinding((LinearLayout) rootView, headerButton, headerImage,
          headerLayout, headerLocation, headerUser);
    }
    // id still names the lookup that came back null, so for example a missing header_location is
    // reported even though header_button and header_image were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
