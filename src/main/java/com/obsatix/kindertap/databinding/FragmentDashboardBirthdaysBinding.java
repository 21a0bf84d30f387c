/*
 * Binds the birthdays dashboard section, which has a title header included from a separate layout,
 * an item container and a list. inflate creates the view tree and calls bind. bind finds the
 * header view and wraps it in its own IncludeDashboardItemTitleBinding before finding the
 * remaining children. It throws a NullPointerException naming the first ID not found at this
 * level.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDashboardBirthdaysBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding rather than a raw view, so the header's inner views are reached through it.
   */
  @NonNull
  public final IncludeDashboardItemTitleBinding headerLayout;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentDashboardBirthdaysBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeDashboardItemTitleBinding headerLayout, @NonNull LinearLayout itemLayout,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.itemLayout = itemLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBirthdaysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBirthdaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dashboard_birthdays, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBirthdaysBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header_layout;
      // Looked up as a plain View because the included layout is then handed to its own binding
      // class rather than used directly.
      View headerLayout = rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }
      // The header is bound before the remaining lookups, so the nested binding is built even if
      // item_layout or recycler_view turns out to be missing.
      IncludeDashboardItemTitleBinding binding_headerLayout = IncludeDashboardItemTitleBinding.bind(headerLayout);

      id = R.id.item_layout;
      LinearLayout itemLayout = rootView.findViewById(id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, and the nested header binding is stored rather than
      // the raw header view.
      return new FragmentDashboardBirthdaysBinding((RelativeLayout) rootView, binding_headerLayout,
          itemLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
