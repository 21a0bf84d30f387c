/*
 * Binds the diary preview screen layout, whose root is a LinearLayout. Callers get typed
 * references to its two lists, the last-edit and last-update rows, the no-data card, the loading
 * and welcome areas, and the root itself. inflate creates the view tree and hands it to bind. bind
 * checks each required id in alphabetical order of field name and either builds the binding or
 * throws with the resource name of the first id it cannot find. The root appears both through
 * getRoot and as previewBaseLayout.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDiaryPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView attendanceRecyclerView;

  @NonNull
  public final RelativeLayout lastEditLayout;

  @NonNull
  public final TextView lastEditText;

  @NonNull
  public final RelativeLayout lastUpdateLayout;

  @NonNull
  public final TextView lastUpdateText;

  /**
   * Unlike postCard in the row bindings, this CardView is a child found by id, not the root.
   */
  @NonNull
  public final CardView noDataLayout;

  @NonNull
  public final TextView noDataText;

  @NonNull
  public final RecyclerView postRecyclerView;

  /**
   * Holds the same object as rootView, because bind casts the root into it instead of looking it
   * up.
   */
  @NonNull
  public final LinearLayout previewBaseLayout;

  @NonNull
  public final LinearLayout previewLayout;

  @NonNull
  public final RelativeLayout previewLoading;

  @NonNull
  public final RelativeLayout welcomeLayout;

  @NonNull
  public final TextView welcomeText;

  /**
   * Several parameters share a type, such as the two RecyclerViews and five RelativeLayouts.
   * Arguments passed in the wrong order would compile but bind the wrong views.
   */
  private FragmentDiaryPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView attendanceRecyclerView, @NonNull RelativeLayout lastEditLayout,
      @NonNull TextView lastEditText, @NonNull RelativeLayout lastUpdateLayout,
      @NonNull TextView lastUpdateText, @NonNull CardView noDataLayout,
      @NonNull TextView noDataText, @NonNull RecyclerView postRecyclerView,
      @NonNull LinearLayout previewBaseLayout, @NonNull LinearLayout previewLayout,
      @NonNull RelativeLayout previewLoading, @NonNull RelativeLayout welcomeLayout,
      @NonNull TextView welcomeText) {
    this.rootView = rootView;
    this.attendanceRecyclerView = attendanceRecyclerView;
    this.lastEditLayout = lastEditLayout;
    this.lastEditText = lastEditText;
    this.lastUpdateLayout = lastUpdateLayout;
    this.lastUpdateText = lastUpdateText;
    this.noDataLayout = noDataLayout;
    this.noDataText = noDataText;
    this.postRecyclerView = postRecyclerView;
    this.previewBaseLayout = previewBaseLayout;
    this.previewLayout = previewLayout;
    this.previewLoading = previewLoading;
    this.welcomeLayout = welcomeLayout;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes stay unresolved until it is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the layout's own root as the return value. Attaching is done separately, and
    // only when asked.
    View root = inflater.inflate(R.layout.fragment_diary_preview, parent, false);
    // parent is not null-checked, so attachToParent = true must come with a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The first missing id in this sequence is the one reported. For example, if both
      // no_data_text and welcome_text were absent, no_data_text would be named.
      id = R.id.attendance_recycler_view;
      RecyclerView attendanceRecyclerView = rootView.findViewById(id);
      if (attendanceRecyclerView == null) {
        break missingId;
      }

      id = R.id.last_edit_layout;
      RelativeLayout lastEditLayout = rootView.findViewById(id);
      if (lastEditLayout == null) {
        break missingId;
      }

      id = R.id.last_edit_text;
      TextView lastEditText = rootView.findViewById(id);
      if (lastEditText == null) {
        break missingId;
      }

      id = R.id.last_update_layout;
      RelativeLayout lastUpdateLayout = rootView.findViewById(id);
      if (lastUpdateLayout == null) {
        break missingId;
      }

      id = R.id.last_update_text;
      TextView lastUpdateText = rootView.findViewById(id);
      if (lastUpdateText == null) {
        break missingId;
      }

      id = R.id.no_data_layout;
      CardView noDataLayout = rootView.findViewById(id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = R.id.no_data_text;
      TextView noDataText = rootView.findViewById(id);
      if (noDataText == null) {
        break missingId;
      }

      id = R.id.post_recycler_view;
      RecyclerView postRecyclerView = rootView.findViewById(id);
      if (postRecyclerView == null) {
        break missingId;
      }

      // Sits between the lookups for post_recycler_view and preview_layout only to keep the
      // alphabetical order. It does not reassign id, and a root that is not a LinearLayout fails
      // with ClassCastException.
      LinearLayout previewBaseLayout = (LinearLayout) rootView;

      id = R.id.preview_layout;
      LinearLayout previewLayout = rootView.findViewById(id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.preview_loading;
      RelativeLayout previewLoading = rootView.findViewById(id);
      if (previewLoading == null) {
        break missingId;
      }

      id = R.id.welcome_layout;
      RelativeLayout welcomeLayout = rootView.findViewById(id);
      if (welcomeLayout == null) {
        break missingId;
      }

      id = R.id.welcome_text;
      TextView welcomeText = rootView.findViewById(id);
      if (welcomeText == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed, so every public field is non-null.
      return new FragmentDiaryPreviewBinding((LinearLayout) rootView, attendanceRecyclerView,
          lastEditLayout, lastEditText, lastUpdateLayout, lastUpdateText, noDataLayout, noDataText,
          postRecyclerView, previewBaseLayout, previewLayout, previewLoading, welcomeLayout,
          welcomeText);
    }
    // Example message: "Missing required view with ID: com.obsatix.kindertap:id/welcome_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
