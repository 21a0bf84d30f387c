/*
 * Gives typed access to the two named views of fragment_gallery under a FrameLayout root: a
 * ViewPagerFixed and a FrameLayout container. inflate builds the tree and hands the root to bind.
 * bind returns an instance only when both ids are found, and otherwise throws, naming the first
 * absent one.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.ViewPagerFixed;

/**
 * Both public fields are non-null on every instance, because bind reaches the private constructor
 * only after both lookups succeed.
 */
public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPagerFixed horizontalPager;

  @NonNull
  public final FrameLayout mediaTagFragmentContainer;

  private FragmentGalleryBinding(@NonNull FrameLayout rootView,
      @NonNull ViewPagerFixed horizontalPager, @NonNull FrameLayout mediaTagFragmentContainer) {
    this.rootView = rootView;
    this.horizontalPager = horizontalPager;
    this.mediaTagFragmentContainer = mediaTagFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the layout's own FrameLayout; the parent, which
    // must be non-null if attachToParent is true, only shapes its layout params until the attach
    // below.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.horizontal_pager;
      // A view with this id that is not a ViewPagerFixed makes this assignment throw
      // ClassCastException rather than reach the null check.
      ViewPagerFixed horizontalPager = rootView.findViewById(id);
      if (horizontalPager == null) {
        break missingId;
      }

      id = R.id.media_tag_fragment_container;
      FrameLayout mediaTagFragmentContainer = rootView.findViewById(id);
      if (mediaTagFragmentContainer == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups, so a root of another type fails with
      // ClassCastException only once both ids were found.
      return new FragmentGalleryBinding((FrameLayout) rootView, horizontalPager,
          mediaTagFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
