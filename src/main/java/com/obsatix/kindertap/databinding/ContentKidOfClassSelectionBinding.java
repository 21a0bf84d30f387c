/*
 * Gives typed access to the kid-of-class selection layout: a RelativeLayout root with one
 * FrameLayout child. Inflation either leaves the root detached or adds it to a given parent, and
 * then bind finds the frame by ID or throws, naming it.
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

public final class ContentKidOfClassSelectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  private ContentKidOfClassSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout contentFrame) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentKidOfClassSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is unattached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentKidOfClassSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so that inflate returns the layout root, not the parent, for bind
    // to search.
    View root = inflater.inflate(R.layout.content_kid_of_class_selection, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentKidOfClassSelectionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID set.
    int id;
    missingId: {
      id = R.id.content_frame;
      // This is the only lookup, so a failure message can only name content_frame.
      FrameLayout contentFrame = rootView.findViewById(id);
      if (contentFrame == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException
      // after the frame has been found.
      return new ContentKidOfClassSelectionBinding((RelativeLayout) rootView, contentFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
