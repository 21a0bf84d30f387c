/*
 * Holds typed references to the views of one diary menu row, whose RelativeLayout root is also
 * exposed as rowLayout. Inflate builds the tree from R.layout.fragment_diary_menu_row and passes
 * it to bind. Bind finds the remaining views by ID and reports the first one that is missing.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDiaryMenuRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView identityDescription;

  @NonNull
  public final AppCompatImageView identityImage;

  @NonNull
  public final TextView identityTitle;

  /**
   * This field refers to the same object as rootView, because the root view itself plays the row
   * layout role.
   */
  @NonNull
  public final RelativeLayout rowLayout;

  @NonNull
  public final LinearLayout titleLayout;

  private FragmentDiaryMenuRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView identityDescription, @NonNull AppCompatImageView identityImage,
      @NonNull TextView identityTitle, @NonNull RelativeLayout rowLayout,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.identityDescription = identityDescription;
    this.identityImage = identityImage;
    this.identityTitle = identityTitle;
    this.rowLayout = rowLayout;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryMenuRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryMenuRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_diary_menu_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryMenuRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.identity_description;
      TextView identityDescription = rootView.findViewById(id);
      if (identityDescription == null) {
        break missingId;
      }

      id = R.id.identity_image;
      AppCompatImageView identityImage = rootView.findViewById(id);
      if (identityImage == null) {
        break missingId;
      }

      id = R.id.identity_title;
      TextView identityTitle = rootView.findViewById(id);
      if (identityTitle == null) {
        break missingId;
      }

      // No lookup is made for the row layout; the root is cast directly. A root that is not a
      // RelativeLayout therefore throws ClassCastException here, before title_layout is checked.
      RelativeLayout rowLayout = (RelativeLayout) rootView;

      id = R.id.title_layout;
      LinearLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, so the first two constructor arguments
      // are the same view.
      return new FragmentDiaryMenuRowBinding((RelativeLayout) rootView, identityDescription,
          identityImage, identityTitle, rowLayout, titleLayout);
    }
    // For example, a missing title_layout leaves id at R.id.title_layout, and the message ends
    // with a name like package:id/title_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
