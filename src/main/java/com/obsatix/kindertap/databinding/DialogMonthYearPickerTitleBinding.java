/*
 * Binds the title part of a month/year picker dialog: two TextViews, monthName and yearName,
 * inside a RelativeLayout root. No code here ties these labels to any picker, so whatever text
 * they show is set by the caller through the exposed fields.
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

public final class DialogMonthYearPickerTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView monthName;

  @NonNull
  public final TextView yearName;

  private DialogMonthYearPickerTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView monthName, @NonNull TextView yearName) {
    this.rootView = rootView;
    this.monthName = monthName;
    this.yearName = yearName;
  }

  /**
   * Returns RelativeLayout rather than the LinearLayout used by the other dialog bindings here,
   * matching the cast applied to the root in bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMonthYearPickerTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMonthYearPickerTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_month_year_picker_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMonthYearPickerTitleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // If month_name is missing, the method throws before year_name is searched; otherwise a
    // missing year_name is the one reported.
    missingId: {
      id = R.id.month_name;
      TextView monthName = rootView.findViewById(id);
      if (monthName == null) {
        break missingId;
      }

      id = R.id.year_name;
      TextView yearName = rootView.findViewById(id);
      if (yearName == null) {
        break missingId;
      }

      return new DialogMonthYearPickerTitleBinding((RelativeLayout) rootView, monthName, yearName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
