/*
 * Holds typed references into a document row layout with a LinearLayout root. The row has three
 * RelativeLayout groups, for date, last update and size, and each group has a title and a
 * description TextView. inflate builds the tree from the layout resource and passes its root to
 * bind; bind can also be given a root inflated by other code. bind resolves the nine children
 * found by id in a fixed order, then builds the binding through the private constructor, so no
 * instance exists with any field unset.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentDownloadMainDocRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateDescription;

  @NonNull
  public final RelativeLayout dateLayout;

  @NonNull
  public final TextView dateTitle;

  @NonNull
  public final TextView lastUpdateDescription;

  @NonNull
  public final RelativeLayout lastUpdateLayout;

  @NonNull
  public final TextView lastUpdateTitle;

  /**
   * Refers to the same LinearLayout as rootView, since bind takes it from the root rather than by
   * id lookup.
   */
  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final TextView sizeDescription;

  @NonNull
  public final RelativeLayout sizeLayout;

  @NonNull
  public final TextView sizeTitle;

  private ParentFragmentDownloadMainDocRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dateDescription, @NonNull RelativeLayout dateLayout,
      @NonNull TextView dateTitle, @NonNull TextView lastUpdateDescription,
      @NonNull RelativeLayout lastUpdateLayout, @NonNull TextView lastUpdateTitle,
      @NonNull LinearLayout rowLayout, @NonNull TextView sizeDescription,
      @NonNull RelativeLayout sizeLayout, @NonNull TextView sizeTitle) {
    this.rootView = rootView;
    this.dateDescription = dateDescription;
    this.dateLayout = dateLayout;
    this.dateTitle = dateTitle;
    this.lastUpdateDescription = lastUpdateDescription;
    this.lastUpdateLayout = lastUpdateLayout;
    this.lastUpdateTitle = lastUpdateTitle;
    this.rowLayout = rowLayout;
    this.sizeDescription = sizeDescription;
    this.sizeLayout = sizeLayout;
    this.sizeTitle = sizeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentFragmentDownloadMainDocRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching, which leaves placement entirely to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentDownloadMainDocRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled here rather than by inflate because inflate with attach set to true
    // returns the parent, and bind needs the layout's own root. When attachToParent is true,
    // parent must not be null because addView is called on it.
    View root = inflater.inflate(R.layout.parent_fragment_download_main_doc_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentDownloadMainDocRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before the search, and a null result breaks out with id still set.
    // The message below names that id: if date_title and size_title were both absent, only
    // date_title would be reported because it is checked first.
    missingId: {
      id = R.id.date_description;
      TextView dateDescription = (TextView) rootView.findViewById(id);
      if (dateDescription == null) {
        break missingId;
      }

      id = R.id.date_layout;
      RelativeLayout dateLayout = (RelativeLayout) rootView.findViewById(id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.date_title;
      TextView dateTitle = (TextView) rootView.findViewById(id);
      if (dateTitle == null) {
        break missingId;
      }

      id = R.id.last_update_description;
      TextView lastUpdateDescription = (TextView) rootView.findViewById(id);
      if (lastUpdateDescription == null) {
        break missingId;
      }

      id = R.id.last_update_layout;
      RelativeLayout lastUpdateLayout = (RelativeLayout) rootView.findViewById(id);
      if (lastUpdateLayout == null) {
        break missingId;
      }

      id = R.id.last_update_title;
      TextView lastUpdateTitle = (TextView) rootView.findViewById(id);
      if (lastUpdateTitle == null) {
        break missingId;
      }

      // No id check is made for the row itself. A root that is not a LinearLayout raises
      // ClassCastException here instead of the missing-view error.
      LinearLayout rowLayout = (LinearLayout) rootView;

      id = R.id.size_description;
      TextView sizeDescription = (TextView) rootView.findViewById(id);
      if (sizeDescription == null) {
        break missingId;
      }

      id = R.id.size_layout;
      RelativeLayout sizeLayout = (RelativeLayout) rootView.findViewById(id);
      if (sizeLayout == null) {
        break missingId;
      }

      id = R.id.size_title;
      TextView sizeTitle = (TextView) rootView.findViewById(id);
      if (sizeTitle == null) {
        break missingId;
      }

      return new ParentFragmentDownloadMainDocRowBinding((LinearLayout) rootView, dateDescription,
          dateLayout, dateTitle, lastUpdateDescription, lastUpdateLayout, lastUpdateTitle,
          rowLayout, sizeDescription, sizeLayout, sizeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the int id back into its resource name so the error is readable. The
    // block above can only be left this way or by returning.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
