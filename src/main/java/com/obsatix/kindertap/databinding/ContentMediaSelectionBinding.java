/*
 * Gives typed access to the media selection layout: a RelativeLayout root with one FrameLayout
 * container. inflate produces the root detached, adds it to a parent only when asked, and calls
 * bind. bind finds the container by ID or throws, naming its ID.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentMediaSelectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout mediaFragmentContainer;

  private ContentMediaSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout mediaFragmentContainer) {
    this.rootView = rootView;
    this.mediaFragmentContainer = mediaFragmentContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMediaSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach leave the root unattached, with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMediaSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the layout root, not the parent, for bind to use.
    View root = inflater.inflate(R.layout.content_media_selection, parent, false);
    // A null parent with attachToParent true makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMediaSelectionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID set.
    int id;
    missingId: {
      id = R.id.media_fragment_container;
      // This is the only lookup, so the error can only name media_fragment_container.
      FrameLayout mediaFragmentContainer = rootView.findViewById(id);
      if (mediaFragmentContainer == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root and throws ClassCastException for any other type,
      // after the container has been found.
      return new ContentMediaSelectionBinding((RelativeLayout) rootView, mediaFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
