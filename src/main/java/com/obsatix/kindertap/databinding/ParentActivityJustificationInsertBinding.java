/*
 * Wraps the root of the parent_activity_justification_insert layout, which declares no child
 * fields, so the holder carries only its ConstraintLayout root. The inflate overloads build the
 * tree and pass it to bind, which needs no id lookups.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentActivityJustificationInsertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ParentActivityJustificationInsertBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentActivityJustificationInsertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentActivityJustificationInsertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.parent_activity_justification_insert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentActivityJustificationInsertBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would yield a holder whose
    // getRoot returns null; instead it fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ParentActivityJustificationInsertBinding((ConstraintLayout) rootView);
  }
}
