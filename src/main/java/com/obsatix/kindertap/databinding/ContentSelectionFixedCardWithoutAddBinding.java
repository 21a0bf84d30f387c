/*
 * Holds typed references to the views of the content_selection_fixed_card_without_add layout, so
 * callers can reach them without repeated lookups. An instance comes from inflate, which inflates
 * the layout and passes its root to bind, or from calling bind directly on a root that is already
 * inflated. bind resolves each required id, stops at the first one it cannot find, and otherwise
 * hands every view to the private constructor. The fields are final, so a binding stays tied to
 * the one view tree it was built from.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentSelectionFixedCardWithoutAddBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, whose return type is narrowed to LinearLayout. bind casts the
   * root to that type, so a layout whose root is another class fails there with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton addButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final EditText searchText;

  @NonNull
  public final TextView selectedListDescription;

  @NonNull
  public final LinearLayout selectedListLayout;

  @NonNull
  public final RecyclerView selectedRecyclerView;

  @NonNull
  public final RelativeLayout selectionListLayout;

  /**
   * Argument order must match the call in bind. recyclerView and selectedRecyclerView share a
   * type, as do searchLayout and selectedListLayout, so swapping them compiles but binds the wrong
   * views.
   */
  private ContentSelectionFixedCardWithoutAddBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton addButton, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout searchLayout, @NonNull EditText searchText,
      @NonNull TextView selectedListDescription, @NonNull LinearLayout selectedListLayout,
      @NonNull RecyclerView selectedRecyclerView, @NonNull RelativeLayout selectionListLayout) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.recyclerView = recyclerView;
    this.searchLayout = searchLayout;
    this.searchText = searchText;
    this.selectedListDescription = selectedListDescription;
    this.selectedListLayout = selectedListLayout;
    this.selectedRecyclerView = selectedRecyclerView;
    this.selectionListLayout = selectionListLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSelectionFixedCardWithoutAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root has no parent layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentSelectionFixedCardWithoutAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build matching layout parameters, and attaching is
    // left to addView below. This means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.content_selection_fixed_card_without_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSelectionFixedCardWithoutAddBinding bind(@NonNull View rootView) {
    // id always holds the id looked up last, so when a lookup returns null and the block is left,
    // id names the missing view.
    int id;
    missingId: {
      id = R.id.add_button;
      ImageButton addButton = (ImageButton) rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_layout;
      LinearLayout searchLayout = (LinearLayout) rootView.findViewById(id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.search_text;
      EditText searchText = (EditText) rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.selected_list_description;
      TextView selectedListDescription = (TextView) rootView.findViewById(id);
      if (selectedListDescription == null) {
        break missingId;
      }

      id = R.id.selected_list_layout;
      LinearLayout selectedListLayout = (LinearLayout) rootView.findViewById(id);
      if (selectedListLayout == null) {
        break missingId;
      }

      id = R.id.selected_recycler_view;
      RecyclerView selectedRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (selectedRecyclerView == null) {
        break missingId;
      }

      id = R.id.selection_list_layout;
      RelativeLayout selectionListLayout = (RelativeLayout) rootView.findViewById(id);
      if (selectionListLayout == null) {
        break missingId;
      }

      return new ContentSelectionFixedCardWithoutAddBinding((LinearLayout) rootView, addButton,
          recyclerView, searchLayout, searchText, selectedListDescription, selectedListLayout,
          selectedRecyclerView, selectionListLayout);
    }
    // Reached only by a break. For example, if search_text is absent, the three earlier lookups
    // succeed, id is R.id.search_text, and the message ends with a resource name ending in
    // id/search_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
