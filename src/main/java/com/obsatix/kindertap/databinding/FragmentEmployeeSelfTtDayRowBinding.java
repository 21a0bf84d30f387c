/*
 * Gives typed access to the views of fragment_employee_self_tt_day_row, whose root is a
 * RelativeLayout. inflate creates the tree and hands the root to bind. bind looks up five ids in a
 * fixed order and returns an instance only when all were found; otherwise it throws with the
 * resource name of the first absent id.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Holds final references only. The private constructor is reached solely from bind, so all five
 * public fields are non-null.
 */
public final class FragmentEmployeeSelfTtDayRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout color;

  @NonNull
  public final TextView dayOfMonth;

  @NonNull
  public final TextView dayOfWeek;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout titleLayout;

  private FragmentEmployeeSelfTtDayRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout color, @NonNull TextView dayOfMonth, @NonNull TextView dayOfWeek,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout titleLayout) {
    this.rootView = rootView;
    this.color = color;
    this.dayOfMonth = dayOfMonth;
    this.dayOfWeek = dayOfWeek;
    this.recyclerView = recyclerView;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmployeeSelfTtDayRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent forced to false and attaches afterwards, so bind always receives
   * the row root rather than the parent. Passing attachToParent true needs a non-null parent.
   */
  @NonNull
  public static FragmentEmployeeSelfTtDayRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_employee_self_tt_day_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmployeeSelfTtDayRowBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // Breaking out of this block leaves id set to the id that just failed, which the code after
    // the block turns into the exception message.
    missingId: {
      id = R.id.color;
      ConstraintLayout color = rootView.findViewById(id);
      if (color == null) {
        break missingId;
      }

      id = R.id.day_of_month;
      TextView dayOfMonth = rootView.findViewById(id);
      if (dayOfMonth == null) {
        break missingId;
      }

      id = R.id.day_of_week;
      TextView dayOfWeek = rootView.findViewById(id);
      if (dayOfWeek == null) {
        break missingId;
      }

      // recycler_view is also looked up by the FragmentEmployeeSelfTtMainBinding class. The two do
      // not clash, because findViewById searches only within the given rootView.
      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_layout;
      ConstraintLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup, so a root that is not a RelativeLayout
      // still passes the lookups and then throws ClassCastException.
      return new FragmentEmployeeSelfTtDayRowBinding((RelativeLayout) rootView, color, dayOfMonth,
          dayOfWeek, recyclerView, titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
