/*
 * Binds one row layout for a selection list of item values: a LinearLayout root holding one
 * AppCompatTextView. Each inflate makes a new row, and bind only needs the item_value id to be
 * present.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class DialogSelectionObsItemValueRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppCompatTextView, so the widget with this id must be one; a plain TextView there
   * would make the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final AppCompatTextView itemValue;

  private DialogSelectionObsItemValueRowBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView itemValue) {
    this.rootView = rootView;
    this.itemValue = itemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectionObsItemValueRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectionObsItemValueRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is built detached first, then added to parent only when attachToParent is true; that
    // path needs parent non-null.
    View root = inflater.inflate(R.layout.dialog_selection_obs_item_value_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectionObsItemValueRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // There is only one id to check, so the exception, if thrown, always names item_value.
    missingId: {
      id = R.id.item_value;
      AppCompatTextView itemValue = rootView.findViewById(id);
      if (itemValue == null) {
        break missingId;
      }

      return new DialogSelectionObsItemValueRowBinding((LinearLayout) rootView, itemValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
