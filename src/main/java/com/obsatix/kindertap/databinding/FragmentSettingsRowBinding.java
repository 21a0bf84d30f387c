/*
 * Gives typed access to the views of one settings row: title and description texts, a value text,
 * a switch, the row container and two separators, all under a root LinearLayout. inflate builds
 * the view tree and delegates to bind, which resolves each child id in a fixed order and stops at
 * the first one that is absent. The fields are final, so a binding always refers to the views
 * found at bind time.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentSettingsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout bottomSeparator;

  @NonNull
  public final TextView identityDescription;

  @NonNull
  public final TextView identityTitle;

  @NonNull
  public final RelativeLayout rowLayout;

  @NonNull
  public final RelativeLayout topSeparator;

  @NonNull
  public final SwitchCompat valueSwitch;

  @NonNull
  public final TextView valueText;

  private FragmentSettingsRowBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout bottomSeparator, @NonNull TextView identityDescription,
      @NonNull TextView identityTitle, @NonNull RelativeLayout rowLayout,
      @NonNull RelativeLayout topSeparator, @NonNull SwitchCompat valueSwitch,
      @NonNull TextView valueText) {
    this.rootView = rootView;
    this.bottomSeparator = bottomSeparator;
    this.identityDescription = identityDescription;
    this.identityTitle = identityTitle;
    this.rowLayout = rowLayout;
    this.topSeparator = topSeparator;
    this.valueSwitch = valueSwitch;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent: the root is inflated standalone and not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because inflating into the parent would return the parent instead of
    // the row's root; attachment happens below so bind always receives the row's own root.
    View root = inflater.inflate(R.layout.fragment_settings_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsRowBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    // Lookups run bottom_separator, identity_description, identity_title, row_layout,
    // top_separator, value_switch, value_text; if, for example, identity_title is missing, id
    // still holds that id when the break happens, so the message names it and the later lookups
    // are skipped.
    missingId: {
      id = R.id.bottom_separator;
      RelativeLayout bottomSeparator = rootView.findViewById(id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = R.id.identity_description;
      TextView identityDescription = rootView.findViewById(id);
      if (identityDescription == null) {
        break missingId;
      }

      id = R.id.identity_title;
      TextView identityTitle = rootView.findViewById(id);
      if (identityTitle == null) {
        break missingId;
      }

      id = R.id.row_layout;
      RelativeLayout rowLayout = rootView.findViewById(id);
      if (rowLayout == null) {
        break missingId;
      }

      id = R.id.top_separator;
      RelativeLayout topSeparator = rootView.findViewById(id);
      if (topSeparator == null) {
        break missingId;
      }

      id = R.id.value_switch;
      SwitchCompat valueSwitch = rootView.findViewById(id);
      if (valueSwitch == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = rootView.findViewById(id);
      if (valueText == null) {
        break missingId;
      }

      // The root cast assumes the layout's top view is a LinearLayout; a tree with another root
      // type throws ClassCastException here.
      return new FragmentSettingsRowBinding((LinearLayout) rootView, bottomSeparator,
          identityDescription, identityTitle, rowLayout, topSeparator, valueSwitch, valueText);
    }
    // getResourceName returns the full package:type/entry form of the id, so the message
    // identifies the missing view by its resource name rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
