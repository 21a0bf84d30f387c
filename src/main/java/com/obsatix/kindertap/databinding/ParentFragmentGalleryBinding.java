/*
 * Binds the gallery layout: a FrameLayout root holding a ViewPagerFixed pager and a FrameLayout
 * container. The inflate overloads create the view tree and delegate to bind. bind looks both
 * children up by id and either returns a complete binding or throws naming the first absent view.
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

public final class ParentFragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the app's ViewPagerFixed, so the layout must declare that class under
   * horizontal_pager or the cast in bind fails.
   */
  @NonNull
  public final ViewPagerFixed horizontalPager;

  @NonNull
  public final FrameLayout mediaTagFragmentContainer;

  private ParentFragmentGalleryBinding(@NonNull FrameLayout rootView,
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
  public static ParentFragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind always gets the layout root; attaching through addView
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.parent_fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentGalleryBinding bind(@NonNull View rootView) {
    int id;
    // Only two lookups, horizontal_pager first and then media_tag_fragment_container, so a layout
    // lacking both reports the pager.
    missingId: {
      id = R.id.horizontal_pager;
      ViewPagerFixed horizontalPager = (ViewPagerFixed) rootView.findViewById(id);
      if (horizontalPager == null) {
        break missingId;
      }

      id = R.id.media_tag_fragment_container;
      FrameLayout mediaTagFragmentContainer = (FrameLayout) rootView.findViewById(id);
      if (mediaTagFragmentContainer == null) {
        break missingId;
      }

      return new ParentFragmentGalleryBinding((FrameLayout) rootView, horizontalPager,
          mediaTagFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only after a break out of the labeled block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
