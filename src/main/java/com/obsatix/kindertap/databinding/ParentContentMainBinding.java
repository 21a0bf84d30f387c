/*
 * Binds the parent_content_main layout, a RelativeLayout root with one FrameLayout found under
 * content_frame. bind needs that single lookup, and contentMain is the root itself, so getRoot and
 * contentMain return the same view.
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

public final class ParentContentMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout contentMain;

  private ParentContentMainBinding(@NonNull RelativeLayout rootView,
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
  public static ParentContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens by hand after inflating, so bind always receives the layout root, never
    // the parent.
    View root = inflater.inflate(R.layout.parent_content_main, parent, false);
    // A true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentContentMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the error below, with its id in "id".
    int id;
    missingId: {
      // The only lookup that can fail, so any missing-view error from bind names content_frame.
      id = R.id.content_frame;
      FrameLayout contentFrame = (FrameLayout) rootView.findViewById(id);
      if (contentFrame == null) {
        break missingId;
      }

      // A cast of the root, not a search; a root of another type throws ClassCastException before
      // the constructor runs.
      RelativeLayout contentMain = (RelativeLayout) rootView;

      return new ParentContentMainBinding((RelativeLayout) rootView, contentFrame, contentMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
