/*
 * Binds the content_food_selection layout, whose RelativeLayout root is also exposed as
 * contentFoodSelection and holds one FrameLayout, contentFrame. inflate builds the tree, and bind
 * looks up only contentFrame. When contentFrame is absent, bind throws a NullPointerException
 * carrying its resource name.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentFoodSelectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentFoodSelection;

  @NonNull
  public final FrameLayout contentFrame;

  private ContentFoodSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentFoodSelection, @NonNull FrameLayout contentFrame) {
    this.rootView = rootView;
    this.contentFoodSelection = contentFoodSelection;
    this.contentFrame = contentFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFoodSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFoodSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root, and attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.content_food_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFoodSelectionBinding bind(@NonNull View rootView) {
    // With a single lookup, id can only hold R.id.content_frame when the throw below runs.
    int id;
    missingId: {
      // The root serves as contentFoodSelection without any lookup; it must be a RelativeLayout or
      // this cast throws ClassCastException before contentFrame is checked.
      RelativeLayout contentFoodSelection = (RelativeLayout) rootView;

      id = R.id.content_frame;
      FrameLayout contentFrame = rootView.findViewById(id);
      if (contentFrame == null) {
        break missingId;
      }

      return new ContentFoodSelectionBinding((RelativeLayout) rootView, contentFoodSelection,
          contentFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
