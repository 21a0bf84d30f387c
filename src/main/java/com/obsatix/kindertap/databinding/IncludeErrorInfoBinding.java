/*
 * Binds the error-state panel: a ConstraintLayout root holding a title, a description and an
 * action button. inflate builds the tree and bind checks error_button, error_description and
 * error_title in that order, failing at the first that is absent. errorLayout is the root itself,
 * so callers can toggle the whole panel through either errorLayout or getRoot().
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class IncludeErrorInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton errorButton;

  @NonNull
  public final TextView errorDescription;

  @NonNull
  public final ConstraintLayout errorLayout;

  @NonNull
  public final TextView errorTitle;

  private IncludeErrorInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton errorButton, @NonNull TextView errorDescription,
      @NonNull ConstraintLayout errorLayout, @NonNull TextView errorTitle) {
    this.rootView = rootView;
    this.errorButton = errorButton;
    this.errorDescription = errorDescription;
    this.errorLayout = errorLayout;
    this.errorTitle = errorTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeErrorInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeErrorInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is returned rather than the parent because attachToRoot is false; attachToParent
    // true requires a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.include_error_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeErrorInfoBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.error_button;
      AppCompatButton errorButton = rootView.findViewById(id);
      if (errorButton == null) {
        break missingId;
      }

      id = R.id.error_description;
      TextView errorDescription = rootView.findViewById(id);
      if (errorDescription == null) {
        break missingId;
      }

      // The root doubles as errorLayout, so no lookup or null check is needed, and the cast to
      // ConstraintLayout throws ClassCastException if the layout's root is any other type.
      ConstraintLayout errorLayout = (ConstraintLayout) rootView;

      id = R.id.error_title;
      TextView errorTitle = rootView.findViewById(id);
      if (errorTitle == null) {
        break missingId;
      }

      return new IncludeErrorInfoBinding((ConstraintLayout) rootView, errorButton, errorDescription,
          errorLayout, errorTitle);
    }
    // id holds whichever lookup came back null, for example error_title if the first two were
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
