/*
 * Wraps the content_messaging_group_insert layout, whose RelativeLayout root is the only view it
 * exposes, stored both as rootView and as contentPostActivityEdit. bind makes no child lookups, so
 * it never fails on a missing id; it fails only on a null root or on a root that is not a
 * RelativeLayout.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentMessagingGroupInsertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentPostActivityEdit;

  private ContentMessagingGroupInsertBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentPostActivityEdit) {
    this.rootView = rootView;
    this.contentPostActivityEdit = contentPostActivityEdit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMessagingGroupInsertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMessagingGroupInsertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.content_messaging_group_insert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMessagingGroupInsertBinding bind(@NonNull View rootView) {
    // With no findViewById call, nothing else would reject a null root, and casting null succeeds;
    // this check keeps null out of the non-null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentMessagingGroupInsertBinding((RelativeLayout) rootView,
        (RelativeLayout) rootView);
  }
}
