/*
 * Holds typed references to one recipient row from the content_messaging_group_edit_recipient_row
 * layout: a RelativeLayout root, an included identity row wrapped in IncludeIdentityRowBinding, a
 * more-menu ImageButton and a top separator. inflate builds the row, and bind looks up the three
 * children by id. It returns a complete instance or throws a NullPointerException naming the first
 * missing id.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentMessagingGroupEditRecipientRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IncludeIdentityRowBinding identityRow;

  @NonNull
  public final ImageButton menuMore;

  /**
   * Same object as rootView, because bind casts the root view for both arguments.
   */
  @NonNull
  public final RelativeLayout rowLayout;

  @NonNull
  public final RelativeLayout topSeparator;

  private ContentMessagingGroupEditRecipientRowBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeIdentityRowBinding identityRow, @NonNull ImageButton menuMore,
      @NonNull RelativeLayout rowLayout, @NonNull RelativeLayout topSeparator) {
    this.rootView = rootView;
    this.identityRow = identityRow;
    this.menuMore = menuMore;
    this.rowLayout = rowLayout;
    this.topSeparator = topSeparator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMessagingGroupEditRecipientRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMessagingGroupEditRecipientRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.content_messaging_group_edit_recipient_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMessagingGroupEditRecipientRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.identity_row;
      View identityRow = rootView.findViewById(id);
      if (identityRow == null) {
        break missingId;
      }
      // The inner bind runs as soon as the include root is found, so anything it throws leaves
      // this method before menu_more is checked.
      IncludeIdentityRowBinding binding_identityRow = IncludeIdentityRowBinding.bind(identityRow);

      id = R.id.menu_more;
      ImageButton menuMore = rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, and only after
      // identity_row and menu_more have been found.
      RelativeLayout rowLayout = (RelativeLayout) rootView;

      id = R.id.top_separator;
      RelativeLayout topSeparator = rootView.findViewById(id);
      if (topSeparator == null) {
        break missingId;
      }

      return new ContentMessagingGroupEditRecipientRowBinding((RelativeLayout) rootView,
          binding_identityRow, menuMore, rowLayout, topSeparator);
    }
    // id holds the first id that was not found, expanded to its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
