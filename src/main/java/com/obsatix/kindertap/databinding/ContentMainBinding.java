/*
 * Gives typed access to the main content layout: a RelativeLayout root with a FrameLayout child.
 * inflate builds the root detached and optionally adds it to a parent. bind looks up the frame by
 * ID, throws naming it if absent, and otherwise stores the root both as rootView and as
 * contentMain.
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

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout contentMain;

  private ContentMainBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull RelativeLayout contentMain) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.contentMain = contentMain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the layout root, which bind searches, rather than
    // the parent.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID set.
    int id;
    missingId: {
      id = R.id.content_frame;
      FrameLayout contentFrame = rootView.findViewById(id);
      if (contentFrame == null) {
        break missingId;
      }

      // The root is cast only after the frame lookup, so a missing content_frame is reported
      // before a root of the wrong type throws ClassCastException.
      RelativeLayout contentMain = (RelativeLayout) rootView;

      return new ContentMainBinding((RelativeLayout) rootView, contentFrame, contentMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
