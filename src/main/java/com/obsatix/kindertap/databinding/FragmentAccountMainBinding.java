/*
 * Holds typed references to an account screen whose single child view, a FrameLayout, acts as the
 * slot where content fragments are placed. inflate creates the layout and passes its root to bind,
 * which returns a binding if the container is found under the root and otherwise throws a
 * NullPointerException naming the missing id.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentAccountMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The FrameLayout's id is the value callers pass as a container id when they add or replace
   * fragments in this slot.
   */
  @NonNull
  public final FrameLayout accountFragmentContainer;

  private FragmentAccountMainBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout accountFragmentContainer) {
    this.rootView = rootView;
    this.accountFragmentContainer = accountFragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the layout's own root comes back; when attachToParent is true it
    // is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.fragment_account_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.account_fragment_container;
      FrameLayout accountFragmentContainer = rootView.findViewById(id);
      if (accountFragmentContainer == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; otherwise a ClassCastException
      // is thrown.
      return new FragmentAccountMainBinding((LinearLayout) rootView, accountFragmentContainer);
    }
    // Reached only when the lookup fails, and turns the id into a readable resource name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
