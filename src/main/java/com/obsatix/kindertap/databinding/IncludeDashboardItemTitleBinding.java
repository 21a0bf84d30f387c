/*
 * Binds the dashboard item title, which nests an identity row inside a RelativeLayout alongside a
 * more-menu button and a selection image. bind finds the included identity row as a plain View and
 * hands it to IncludeIdentityRowBinding.bind, so the nested binding is complete before the
 * remaining lookups start; the result exposes that nested binding rather than the raw view.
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

public final class IncludeDashboardItemTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IncludeIdentityRowBinding identityRow;

  @NonNull
  public final ImageButton menuMore;

  @NonNull
  public final ImageView selectionImage;

  private IncludeDashboardItemTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeIdentityRowBinding identityRow, @NonNull ImageButton menuMore,
      @NonNull ImageView selectionImage) {
    this.rootView = rootView;
    this.identityRow = identityRow;
    this.menuMore = menuMore;
    this.selectionImage = selectionImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeDashboardItemTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root stays unattached and carries no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeDashboardItemTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root, not the parent;
    // attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.include_dashboard_item_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeDashboardItemTitleBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.identity_row;
      View identityRow = rootView.findViewById(id);
      if (identityRow == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException if any identity-row child is missing,
      // so a fault inside the include surfaces here before menu_more or selection_image are
      // checked; it also requires that included root to be a RelativeLayout.
      IncludeIdentityRowBinding binding_identityRow = IncludeIdentityRowBinding.bind(identityRow);

      id = R.id.menu_more;
      ImageButton menuMore = rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      id = R.id.selection_image;
      ImageView selectionImage = rootView.findViewById(id);
      if (selectionImage == null) {
        break missingId;
      }

      return new IncludeDashboardItemTitleBinding((RelativeLayout) rootView, binding_identityRow,
          menuMore, selectionImage);
    }
    // Reached only after a break; id still holds the last id tried, which becomes the resource
    // name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
