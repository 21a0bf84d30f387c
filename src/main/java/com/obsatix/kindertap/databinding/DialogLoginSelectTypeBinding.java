/*
 * Binds the login type-selection dialog, exposing a RadioGroup and its two RadioButtons, for
 * parent and customer, under a LinearLayout root. bind checks all three ids before constructing,
 * so a returned instance always has every field set.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class DialogLoginSelectTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton radioCustomer;

  /**
   * The group is exposed as well as the buttons, so callers can use RadioGroup methods such as
   * reading the checked id.
   */
  @NonNull
  public final RadioGroup radioLayout;

  @NonNull
  public final RadioButton radioParent;

  private DialogLoginSelectTypeBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton radioCustomer, @NonNull RadioGroup radioLayout,
      @NonNull RadioButton radioParent) {
    this.rootView = rootView;
    this.radioCustomer = radioCustomer;
    this.radioLayout = radioLayout;
    this.radioParent = radioParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginSelectTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginSelectTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the attach step happens separately below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_login_select_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginSelectTypeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The group is checked between the two buttons, so a layout missing both radio_layout and
    // radio_parent reports radio_layout.
    missingId: {
      id = R.id.radio_customer;
      RadioButton radioCustomer = rootView.findViewById(id);
      if (radioCustomer == null) {
        break missingId;
      }

      id = R.id.radio_layout;
      RadioGroup radioLayout = rootView.findViewById(id);
      if (radioLayout == null) {
        break missingId;
      }

      id = R.id.radio_parent;
      RadioButton radioParent = rootView.findViewById(id);
      if (radioParent == null) {
        break missingId;
      }

      return new DialogLoginSelectTypeBinding((LinearLayout) rootView, radioCustomer, radioLayout,
          radioParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
