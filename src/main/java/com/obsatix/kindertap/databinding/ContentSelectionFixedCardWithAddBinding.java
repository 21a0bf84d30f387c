/*
 * Binds the content_selection_fixed_card_with_add layout, with a LinearLayout root, to typed
 * fields covering an add button, a search box, two RecyclerViews and their containers. inflate
 * builds the tree and passes the root to bind. bind looks up eight ids in a fixed order and throws
 * on the first one that is missing.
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

public final class ContentSelectionFixedCardWithAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton addButton;

  /**
   * recyclerView and selectedRecyclerView are separate views under different ids. This binding
   * sets neither an adapter nor a layout manager on them, and a RecyclerView shows nothing without
   * both.
   */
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

  private ContentSelectionFixedCardWithAddBinding(@NonNull LinearLayout rootView,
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
  public static ContentSelectionFixedCardWithAddBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentSelectionFixedCardWithAddBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's root while parent still lets
    // its layout parameters be resolved. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.content_selection_fixed_card_with_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSelectionFixedCardWithAddBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order from add_button to selection_list_layout, and id is updated
    // before each search. If search_text is missing, id holds R.id.search_text at the break and
    // the later ids are never searched.
    missingId: {
      id = R.id.add_button;
      ImageButton addButton = rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_layout;
      LinearLayout searchLayout = rootView.findViewById(id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.search_text;
      EditText searchText = rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.selected_list_description;
      TextView selectedListDescription = rootView.findViewById(id);
      if (selectedListDescription == null) {
        break missingId;
      }

      id = R.id.selected_list_layout;
      LinearLayout selectedListLayout = rootView.findViewById(id);
      if (selectedListLayout == null) {
        break missingId;
      }

      id = R.id.selected_recycler_view;
      RecyclerView selectedRecyclerView = rootView.findViewById(id);
      if (selectedRecyclerView == null) {
        break missingId;
      }

      id = R.id.selection_list_layout;
      RelativeLayout selectionListLayout = rootView.findViewById(id);
      if (selectionListLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all eight views are found, so a root of
      // another type gives ClassCastException instead of the missing-view error.
      return new ContentSelectionFixedCardWithAddBinding((LinearLayout) rootView, addButton,
          recyclerView, searchLayout, searchText, selectedListDescription, selectedListLayout,
          selectedRecyclerView, selectionListLayout);
    }
    // getResourceName turns the stored id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
