/*
 * Wraps a settings section header whose root RelativeLayout must contain a TextView with id
 * section_title, and exposes both the root and that title.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentSettingsHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind casts the root once and stores it under both names.
   */
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView sectionTitle;

  private FragmentSettingsHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout headerLayout, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachment off, so bind gets the header root. parent, which must be non-null
    // when attachToParent is true, receives the root afterwards.
    View root = inflater.inflate(R.layout.fragment_settings_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsHeaderBinding bind(@NonNull View rootView) {
    // Throws ClassCastException when the root is not a RelativeLayout, before any lookup.
    RelativeLayout headerLayout = (RelativeLayout) rootView;

    int id = R.id.section_title;
    TextView sectionTitle = rootView.findViewById(id);
    // A missing title throws NullPointerException naming section_title through getResourceName.
    if (sectionTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FragmentSettingsHeaderBinding((RelativeLayout) rootView, headerLayout, sectionTitle);
  }
}
