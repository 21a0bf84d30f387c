/*
 * Binds the content_diagnostics layout: the searchTitle, searchText and searchButton views, the
 * deletedCheck check box, resultDescription and a RecyclerView under a RelativeLayout root.
 * inflate creates the tree and delegates to bind. bind reuses the root as contentDiagnostics and
 * looks up the six other views in order, throwing on the first absent ID.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Both the private rootView and the public contentDiagnostics point to the same RelativeLayout, so
 * a change made through one is seen through the other.
 */
public final class ContentDiagnosticsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentDiagnostics;

  @NonNull
  public final AppCompatCheckBox deletedCheck;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView resultDescription;

  @NonNull
  public final Button searchButton;

  @NonNull
  public final AppCompatEditText searchText;

  @NonNull
  public final AppCompatTextView searchTitle;

  private ContentDiagnosticsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentDiagnostics, @NonNull AppCompatCheckBox deletedCheck,
      @NonNull RecyclerView recyclerView, @NonNull AppCompatTextView resultDescription,
      @NonNull Button searchButton, @NonNull AppCompatEditText searchText,
      @NonNull AppCompatTextView searchTitle) {
    this.rootView = rootView;
    this.contentDiagnostics = contentDiagnostics;
    this.deletedCheck = deletedCheck;
    this.recyclerView = recyclerView;
    this.resultDescription = resultDescription;
    this.searchButton = searchButton;
    this.searchText = searchText;
    this.searchTitle = searchTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDiagnosticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent to supply layout parameters, so callers must add getRoot to a
    // container themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDiagnosticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root, which bind needs;
    // attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.content_diagnostics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDiagnosticsBinding bind(@NonNull View rootView) {
    // Carries the ID of the current lookup out of the labelled block so the message after it can
    // name the missing view.
    int id;
    missingId: {
      // The root is used as contentDiagnostics with no lookup and no null check; a root that is
      // not a RelativeLayout makes this cast throw ClassCastException before any child is checked.
      RelativeLayout contentDiagnostics = (RelativeLayout) rootView;

      id = R.id.deleted_check;
      AppCompatCheckBox deletedCheck = rootView.findViewById(id);
      if (deletedCheck == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // bind only locates the RecyclerView and sets neither an adapter nor a layout manager; the
      // caller must supply both before the list shows rows.
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.result_description;
      AppCompatTextView resultDescription = rootView.findViewById(id);
      if (resultDescription == null) {
        break missingId;
      }

      id = R.id.search_button;
      Button searchButton = rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.search_text;
      AppCompatEditText searchText = rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.search_title;
      AppCompatTextView searchTitle = rootView.findViewById(id);
      if (searchTitle == null) {
        break missingId;
      }

      return new ContentDiagnosticsBinding((RelativeLayout) rootView, contentDiagnostics,
          deletedCheck, recyclerView, resultDescription, searchButton, searchText, searchTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, after one lookup returned null; the message appends the
    // resource name of that ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
