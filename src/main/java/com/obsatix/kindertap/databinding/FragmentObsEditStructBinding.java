/*
 * Binds the layout that holds a single RecyclerView inside a FrameLayout root. inflate builds the
 * tree and hands its root to bind. bind needs only one lookup, so it checks that lookup directly
 * instead of tracking an ID through a labeled block.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/** A view binding for instances of the layout file {@code res/layout/fragment_obs_edit_struct.xml}. */
public final class FragmentObsEditStructBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;

    @NonNull public final RecyclerView recyclerView;

    private FragmentObsEditStructBinding(@NonNull FrameLayout rootView,
        @NonNull RecyclerView recyclerView) {
      this.rootView = rootView;
      this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static FragmentObsEditStructBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentObsEditStructBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.fragment_obs_edit_struct, parent, false);
      // parent must be non-null whenever attachToParent is true.
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static FragmentObsEditStructBinding bind(@NonNull View rootView) {
      // Throws if recycler_view is absent, naming that ID, so the binding never holds a null list
      // view. The root must also be a FrameLayout, or the cast below fails.
      RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
      if (recyclerView == null) {
        String missingId = rootView.getResources().getResourceName(R.id.recycler_view);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }

      return new FragmentObsEditStructBinding((FrameLayout) rootView, recyclerView);
    }
}
