/*
 * Binds the main messaging layout and exposes a left and a right container, each with its
 * surrounding layout, as typed fields. inflate builds the tree from
 * R.layout.fragment_messaging_main and passes its root to bind. bind finds the four child views by
 * ID in order and throws an exception naming the first one that is absent.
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

/** A view binding for instances of the layout file {@code res/layout/fragment_messaging_main.xml}. */
public final class FragmentMessagingMainBinding implements ViewBinding {
    /**
     * Returned by getRoot(). bind casts whatever root it is given to LinearLayout, so a root of
     * another type fails with ClassCastException.
     */
    @NonNull private final LinearLayout rootView;

    @NonNull public final FrameLayout leftFragmentContainer;

    @NonNull public final LinearLayout leftFragmentLayout;

    @NonNull public final FrameLayout rightFragmentContainer;

    @NonNull public final LinearLayout rightFragmentLayout;

    private FragmentMessagingMainBinding(@NonNull LinearLayout rootView,
        @NonNull FrameLayout leftFragmentContainer, @NonNull LinearLayout leftFragmentLayout,
        @NonNull FrameLayout rightFragmentContainer, @NonNull LinearLayout rightFragmentLayout) {
      this.rootView = rootView;
      this.leftFragmentContainer = leftFragmentContainer;
      this.leftFragmentLayout = leftFragmentLayout;
      this.rightFragmentContainer = rightFragmentContainer;
      this.rightFragmentLayout = rightFragmentLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static FragmentMessagingMainBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMessagingMainBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent, when given, only supplies layout parameters here. Attaching happens in the
      // next step and requires a non-null parent when attachToParent is true.
      View root = inflater.inflate(R.layout.fragment_messaging_main, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static FragmentMessagingMainBinding bind(@NonNull View rootView) {
      int id;
      // A failed lookup breaks out with id still set to the missing view. The order of the lookups
      // therefore decides which ID is reported when several are absent.
      missingId: {
        id = R.id.left_fragment_container;
        FrameLayout leftFragmentContainer = rootView.findViewById(id);
        if (leftFragmentContainer == null) {
          break missingId;
        }

        id = R.id.left_fragment_layout;
        LinearLayout leftFragmentLayout = rootView.findViewById(id);
        if (leftFragmentLayout == null) {
          break missingId;
        }

        id = R.id.right_fragment_container;
        FrameLayout rightFragmentContainer = rootView.findViewById(id);
        if (rightFragmentContainer == null) {
          break missingId;
        }

        id = R.id.right_fragment_layout;
        LinearLayout rightFragmentLayout = rootView.findViewById(id);
        if (rightFragmentLayout == null) {
          break missingId;
        }

        return new FragmentMessagingMainBinding((LinearLayout) rootView, leftFragmentContainer,
            leftFragmentLayout, rightFragmentContainer, rightFragmentLayout);
      }
      // Reached only through a break. For example, a layout lacking right_fragment_container
      // reports a name ending in id/right_fragment_container.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
