/*
 * Binds the content_selection_row layout: a RelativeLayout root holding an included identity row,
 * a menu_more button and a selection_image view. The inflate methods inflate the layout and
 * delegate to bind. bind resolves each id in order, wraps the included row in its own
 * IncludeIdentityRowBinding, and throws on the first id it cannot find.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentSelectionRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IncludeIdentityRowBinding identityRow;

  @NonNull
  public final ImageButton menuMore;

  /**
   * Same object as the root: bind stores the cast root here instead of looking up an id, so
   * rowLayout and getRoot return one view.
   */
  @NonNull
  public final RelativeLayout rowLayout;

  @NonNull
  public final ImageView selectionImage;

  private ContentSelectionRowBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeIdentityRowBinding identityRow, @NonNull ImageButton menuMore,
      @NonNull RelativeLayout rowLayout, @NonNull ImageView selectionImage) {
    this.rootView = rootView;
    this.identityRow = identityRow;
    this.menuMore = menuMore;
    this.rowLayout = rowLayout;
    this.selectionImage = selectionImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSelectionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentSelectionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only shapes the layout parameters. parent must be non-null
    // when attachToParent is true, or addView below fails.
    View root = inflater.inflate(R.layout.content_selection_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSelectionRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.identity_row;
      // The include target is fetched as a plain View and handed to
      // IncludeIdentityRowBinding.bind, which resolves that row's own child ids. id is not changed
      // by that call.
      View identityRow = rootView.findViewById(id);
      if (identityRow == null) {
        break missingId;
      }
      IncludeIdentityRowBinding binding_identityRow = IncludeIdentityRowBinding.bind(identityRow);

      id = R.id.menu_more;
      ImageButton menuMore = (ImageButton) rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      // The root is cast without any id check, so a root that is not a RelativeLayout throws
      // ClassCastException rather than the missing-view error.
      RelativeLayout rowLayout = (RelativeLayout) rootView;

      id = R.id.selection_image;
      ImageView selectionImage = (ImageView) rootView.findViewById(id);
      if (selectionImage == null) {
        break missingId;
      }

      return new ContentSelectionRowBinding((RelativeLayout) rootView, binding_identityRow,
          menuMore, rowLayout, selectionImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
