/*
 * Binds a layout whose root is a single TextView, returned both by getRoot and as itemName.
 * Because there are no child lookups, bind can fail only on a null root or on a root that is not a
 * TextView.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class SpinnerItemTextViewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView itemName;

  private SpinnerItemTextViewBinding(@NonNull TextView rootView, @NonNull TextView itemName) {
    this.rootView = rootView;
    this.itemName = itemName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the TextView gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_item_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemTextViewBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass both casts and produce a holder whose fields are
    // null; instead it fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root doubles as itemName, so a root of another type throws ClassCastException here.
    TextView itemName = (TextView) rootView;

    return new SpinnerItemTextViewBinding((TextView) rootView, itemName);
  }
}
