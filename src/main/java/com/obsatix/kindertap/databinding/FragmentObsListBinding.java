/*
 * Binds the views of the fragment_obs_list layout, whose root is a FrameLayout, into typed final
 * fields. Both inflate methods inflate that layout and hand its top view to bind. bind looks up
 * each required id in field-name order and constructs the binding only when all are present;
 * otherwise it throws a NullPointerException naming the first id it could not find.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentObsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout baseLayout;

  @NonNull
  public final FloatingActionButton fabObs;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageButton searchDraftButton;

  @NonNull
  public final EditText searchText;

  private FragmentObsListBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout baseLayout,
      @NonNull FloatingActionButton fabObs, @NonNull RelativeLayout progressLayout,
      @NonNull RecyclerView recyclerView, @NonNull ImageButton searchDraftButton,
      @NonNull EditText searchText) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.fabObs = fabObs;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
    this.searchDraftButton = searchDraftButton;
    this.searchText = searchText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentObsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentObsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so root is always the layout's own top view; attachment, when
    // requested, follows through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_obs_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Any view whose subtree holds all six ids can be bound. If fab_obs and search_text are both
   * missing, fab_obs is checked first and is the only id reported.
   */
  @NonNull
  public static FragmentObsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.base_layout;
      LinearLayout baseLayout = rootView.findViewById(id);
      if (baseLayout == null) {
        break missingId;
      }

      id = R.id.fab_obs;
      FloatingActionButton fabObs = rootView.findViewById(id);
      if (fabObs == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      RelativeLayout progressLayout = rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_draft_button;
      ImageButton searchDraftButton = rootView.findViewById(id);
      if (searchDraftButton == null) {
        break missingId;
      }

      id = R.id.search_text;
      EditText searchText = rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      // Reached only after all six lookups return non-null; the cast requires rootView itself to
      // be a FrameLayout.
      return new FragmentObsListBinding((FrameLayout) rootView, baseLayout, fabObs, progressLayout,
          recyclerView, searchDraftButton, searchText);
    }
    // Reports the failing id by name, for example "com.obsatix.kindertap:id/search_text".
    String missingId = rootView.getResources().getResourceName(id);
    // Reachable only via a break, since the labeled block ends in a return; bind therefore never
    // yields a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
