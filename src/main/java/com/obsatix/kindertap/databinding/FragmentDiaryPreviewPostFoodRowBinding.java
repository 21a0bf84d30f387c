/*
 * Binds the food row layout of the diary preview, whose root is a RelativeLayout, to three text
 * views, an image and the root itself. inflate creates the view and passes it to bind. bind finds
 * each child by id in alphabetical field order and returns a binding, or throws with the first
 * missing id's resource name. foodRowLayout and getRoot return the same view.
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

public final class FragmentDiaryPreviewPostFoodRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView foodDescription;

  @NonNull
  public final TextView foodKidDescription;

  /**
   * Filled by casting the root in bind, not by an id lookup, so it always equals rootView.
   */
  @NonNull
  public final RelativeLayout foodRowLayout;

  @NonNull
  public final TextView hiddenDescription;

  /**
   * Uses the same id name as a view in the diary post row. Each bind searches only beneath its own
   * root, so the two layouts do not clash.
   */
  @NonNull
  public final ImageView selectionImage;

  private FragmentDiaryPreviewPostFoodRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView foodDescription, @NonNull TextView foodKidDescription,
      @NonNull RelativeLayout foodRowLayout, @NonNull TextView hiddenDescription,
      @NonNull ImageView selectionImage) {
    this.rootView = rootView;
    this.foodDescription = foodDescription;
    this.foodKidDescription = foodKidDescription;
    this.foodRowLayout = foodRowLayout;
    this.hiddenDescription = hiddenDescription;
    this.selectionImage = selectionImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryPreviewPostFoodRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryPreviewPostFoodRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return this layout's root. The parent, when given, only shapes its
    // LayoutParams.
    View root = inflater.inflate(R.layout.fragment_diary_preview_post_food_row, parent, false);
    // attachToParent = true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryPreviewPostFoodRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.food_description;
      TextView foodDescription = rootView.findViewById(id);
      if (foodDescription == null) {
        break missingId;
      }

      id = R.id.food_kid_description;
      TextView foodKidDescription = rootView.findViewById(id);
      if (foodKidDescription == null) {
        break missingId;
      }

      // Comes between the food_kid_description and hidden_description checks only to keep
      // alphabetical order. It leaves id unchanged, and a root that is not a RelativeLayout throws
      // ClassCastException.
      RelativeLayout foodRowLayout = (RelativeLayout) rootView;

      id = R.id.hidden_description;
      TextView hiddenDescription = rootView.findViewById(id);
      if (hiddenDescription == null) {
        break missingId;
      }

      id = R.id.selection_image;
      ImageView selectionImage = rootView.findViewById(id);
      if (selectionImage == null) {
        break missingId;
      }

      // Every lookup succeeded by this point, so each @NonNull field gets a real view.
      return new FragmentDiaryPreviewPostFoodRowBinding((RelativeLayout) rootView, foodDescription,
          foodKidDescription, foodRowLayout, hiddenDescription, selectionImage);
    }
    // Example message: "Missing required view with ID: com.obsatix.kindertap:id/hidden_description".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
