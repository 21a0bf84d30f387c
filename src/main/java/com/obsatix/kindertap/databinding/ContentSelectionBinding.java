/*
 * Binds the content_selection layout to typed fields: a RelativeLayout root with a loading area
 * and a ViewStub. inflate builds the tree, and bind resolves the two child ids, throwing on the
 * first one missing.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentSelectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentSelection;

  /**
   * Captured once in bind. Inflating a ViewStub removes it from the tree, so this field keeps
   * pointing at the detached stub, and a fresh bind on the same root may no longer find
   * layout_stub.
   */
  @NonNull
  public final ViewStub layoutStub;

  @NonNull
  public final ConstraintLayout loadingLayout;

  private ContentSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentSelection, @NonNull ViewStub layoutStub,
      @NonNull ConstraintLayout loadingLayout) {
    this.rootView = rootView;
    this.contentSelection = contentSelection;
    this.layoutStub = layoutStub;
    this.loadingLayout = loadingLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false. When attachToParent is true, parent must be non-null for
    // the addView below.
    View root = inflater.inflate(R.layout.content_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // contentSelection is the root itself, cast before any lookup, so a root that is not a
      // RelativeLayout fails with ClassCastException before either id is checked.
      RelativeLayout contentSelection = (RelativeLayout) rootView;

      id = R.id.layout_stub;
      ViewStub layoutStub = rootView.findViewById(id);
      if (layoutStub == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      ConstraintLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      return new ContentSelectionBinding((RelativeLayout) rootView, contentSelection, layoutStub,
          loadingLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
