/*
 * Binds the three TextViews of the content_diagnostics_row layout, description, rowContent and
 * title, under a RelativeLayout root. inflate builds the tree, and bind resolves the three IDs in
 * that order. It throws a NullPointerException naming the first one not found, so the fields of a
 * returned binding are final and non-null.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentDiagnosticsRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView rowContent;

  @NonNull
  public final TextView title;

  private ContentDiagnosticsRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView description, @NonNull TextView rowContent, @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.rowContent = rowContent;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDiagnosticsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDiagnosticsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout parameters for that container,
    // while attachToRoot false keeps the root unattached; attachToParent true with a null parent
    // throws.
    View root = inflater.inflate(R.layout.content_diagnostics_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDiagnosticsRowBinding bind(@NonNull View rootView) {
    int id;
    // A lookup returning null breaks out here with id still set to that view's ID; for example, a
    // row lacking rowContent fails after description was found, and the message names row_content.
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.row_content;
      TextView rowContent = rootView.findViewById(id);
      if (rowContent == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; otherwise ClassCastException is thrown.
      return new ContentDiagnosticsRowBinding((RelativeLayout) rootView, description, rowContent,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
