/*
 * Gives typed access to the three named views of fragment_employee_self_tt_main under a
 * FrameLayout root: attendancesLayout, loadingLayout and recyclerView. The inflate methods build
 * the tree and pass it to bind. bind checks each id in turn and throws, naming the first one
 * absent, so a returned instance always has all three fields set.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Callers get instances only through inflate or bind, since the constructor is private.
 */
public final class FragmentEmployeeSelfTtMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout attendancesLayout;

  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentEmployeeSelfTtMainBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout attendancesLayout, @NonNull ConstraintLayout loadingLayout,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.attendancesLayout = attendancesLayout;
    this.loadingLayout = loadingLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmployeeSelfTtMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root keeps only default layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmployeeSelfTtMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the attach happens separately below, so the returned
    // root is this layout's FrameLayout, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_employee_self_tt_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmployeeSelfTtMainBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // The lookup order decides which id the exception names when several are absent:
    // attendances_layout first, then loading_layout, then recycler_view.
    missingId: {
      id = R.id.attendances_layout;
      LinearLayout attendancesLayout = rootView.findViewById(id);
      if (attendancesLayout == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      ConstraintLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentEmployeeSelfTtMainBinding((FrameLayout) rootView, attendancesLayout,
          loadingLayout, recyclerView);
    }
    // id still holds the value from the lookup that failed, so the message names that view's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
