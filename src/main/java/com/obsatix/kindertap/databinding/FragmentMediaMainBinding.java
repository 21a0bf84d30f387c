/*
 * Binds the media main layout, a LinearLayout root holding one FrameLayout container, to typed
 * fields; bind looks up the container and the private constructor stores it with the root.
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

public final class FragmentMediaMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The FrameLayout found under media_fragment_container; bind guarantees it is non-null before
   * construction.
   */
  @NonNull
  public final FrameLayout mediaFragmentContainer;

  private FragmentMediaMainBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout mediaFragmentContainer) {
    this.rootView = rootView;
    this.mediaFragmentContainer = mediaFragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout parameters, leaving the caller to place getRoot()
    // in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_media_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaMainBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.media_fragment_container;
      FrameLayout mediaFragmentContainer = rootView.findViewById(id);
      if (mediaFragmentContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the container is found, so a root of another
      // type throws ClassCastException here.
      return new FragmentMediaMainBinding((LinearLayout) rootView, mediaFragmentContainer);
    }
    // Reached only when media_fragment_container is absent, so the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
