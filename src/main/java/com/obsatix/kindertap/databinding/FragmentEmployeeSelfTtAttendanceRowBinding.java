/*
 * Gives typed access to the five named views of fragment_employee_self_tt_attendance_row: a text
 * view and an image view for in, the same pair for out, and location. inflate builds the tree and
 * passes its root to bind. bind finds each id in order and either returns an instance with all
 * fields set or throws, naming the first id it could not find.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Every public field is non-null on any instance, because only bind reaches the private
 * constructor, and only after all five lookups succeed.
 */
public final class FragmentEmployeeSelfTtAttendanceRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView inDate;

  @NonNull
  public final ImageView inManual;

  @NonNull
  public final TextView location;

  @NonNull
  public final TextView outDate;

  @NonNull
  public final ImageView outManual;

  private FragmentEmployeeSelfTtAttendanceRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView inDate, @NonNull ImageView inManual, @NonNull TextView location,
      @NonNull TextView outDate, @NonNull ImageView outManual) {
    this.rootView = rootView;
    this.inDate = inDate;
    this.inManual = inManual;
    this.location = location;
    this.outDate = outDate;
    this.outManual = outManual;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmployeeSelfTtAttendanceRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmployeeSelfTtAttendanceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is left to the check below, so root
    // stays the row itself. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_employee_self_tt_attendance_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmployeeSelfTtAttendanceRowBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // Lookups run in field order. With in_date and in_manual both absent, the exception names
    // in_date because it is checked first.
    missingId: {
      id = R.id.in_date;
      TextView inDate = rootView.findViewById(id);
      if (inDate == null) {
        break missingId;
      }

      id = R.id.in_manual;
      ImageView inManual = rootView.findViewById(id);
      if (inManual == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = rootView.findViewById(id);
      if (location == null) {
        break missingId;
      }

      id = R.id.out_date;
      TextView outDate = rootView.findViewById(id);
      if (outDate == null) {
        break missingId;
      }

      id = R.id.out_manual;
      ImageView outManual = rootView.findViewById(id);
      if (outManual == null) {
        break missingId;
      }

      // The root is cast only here, after the lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException only once all five ids have been found.
      return new FragmentEmployeeSelfTtAttendanceRowBinding((ConstraintLayout) rootView, inDate,
          inManual, location, outDate, outManual);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
