/*
 * Holds typed references to the views of the notifications dashboard layout. Either inflate
 * overload builds the tree from R.layout.fragment_dashboard_notifications and passes it to bind.
 * Bind finds six required views, wraps the included header in its own binding, and creates the
 * instance. Bind can also be called directly on a tree that already exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDashboardNotificationsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView emptyDescription;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final IncludeDashboardItemTitleBinding headerLayout;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentDashboardNotificationsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull TextView emptyDescription,
      @NonNull LinearLayout emptyLayout, @NonNull IncludeDashboardItemTitleBinding headerLayout,
      @NonNull LinearLayout itemLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.emptyDescription = emptyDescription;
    this.emptyLayout = emptyLayout;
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
  public static FragmentDashboardNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here still lets a non-null parent supply layout parameters for the root, but
    // the root is returned detached so that bind inspects it directly; any attaching is done
    // explicitly below.
    View root = inflater.inflate(R.layout.fragment_dashboard_notifications, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardNotificationsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup breaks out of this labeled block at the first missing view, so later lookups are
    // skipped and exactly one ID is reported.
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.empty_description;
      TextView emptyDescription = rootView.findViewById(id);
      if (emptyDescription == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = rootView.findViewById(id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.header_layout;
      View headerLayout = rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }
      // The nested bind does its own lookups inside the included header root and can throw for a
      // view missing there.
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

      return new FragmentDashboardNotificationsBinding((RelativeLayout) rootView, contentLayout,
          emptyDescription, emptyLayout, binding_headerLayout, itemLayout, recyclerView);
    }
    // This is reached only through a break, with id still naming the failed lookup. For example, a
    // missing empty_description yields a message ending in a name of the form
    // package:id/empty_description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
