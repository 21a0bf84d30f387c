/*
 * Binds the kid selection row layout, a RelativeLayout root containing one selection image, to
 * typed fields. inflate inflates the row and hands its root to bind, which checks the
 * selection_image id before constructing; the root itself needs no lookup.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentKidOfClassSelectionTabRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the same object as rootView, since bind fills both fields from the cast root.
   */
  @NonNull
  public final RelativeLayout rowLayout;

  @NonNull
  public final ImageView selectionImage;

  private FragmentKidOfClassSelectionTabRowBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rowLayout, @NonNull ImageView selectionImage) {
    this.rootView = rootView;
    this.rowLayout = rowLayout;
    this.selectionImage = selectionImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKidOfClassSelectionTabRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKidOfClassSelectionTabRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_kid_of_class_selection_tab_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKidOfClassSelectionTabRowBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root doubles as the row layout, so it needs no lookup or null check; a root that is
      // not a RelativeLayout fails here with ClassCastException before selection_image is
      // searched.
      RelativeLayout rowLayout = (RelativeLayout) rootView;

      id = R.id.selection_image;
      ImageView selectionImage = rootView.findViewById(id);
      if (selectionImage == null) {
        break missingId;
      }

      return new FragmentKidOfClassSelectionTabRowBinding((RelativeLayout) rootView, rowLayout,
          selectionImage);
    }
    // selection_image is the only lookup that can break out, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
