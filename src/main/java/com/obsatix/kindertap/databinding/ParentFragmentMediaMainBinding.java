/*
 * Binds the media main layout: a RelativeLayout root holding a loading layout, a preview-loading
 * text, a media LinearLayout and a RecyclerView. inflate parses the layout and delegates to bind,
 * which finds the four children by ID in a fixed order and only then casts the root and builds the
 * holder. Callers keep the returned object and reach the views through its public final fields,
 * which are set once in the constructor.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentMediaMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final LinearLayout mediaLayout;

  @NonNull
  public final TextView previewLoading;

  @NonNull
  public final RecyclerView recyclerView;

  private ParentFragmentMediaMainBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout loadingLayout, @NonNull LinearLayout mediaLayout,
      @NonNull TextView previewLoading, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.loadingLayout = loadingLayout;
    this.mediaLayout = mediaLayout;
    this.previewLoading = previewLoading;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentFragmentMediaMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentMediaMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding afterwards means attachment depends only on attachToParent.
    View root = inflater.inflate(R.layout.parent_fragment_media_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentMediaMainBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing has its ID reported.
    int id;
    // Labeled block: each failed lookup records its ID and breaks to the error path after the
    // block, so only a fully resolved set of views reaches the constructor.
    missingId: {
      RelativeLayout loadingLayout = rootView.findViewById(R.id.loading_layout);
      if (loadingLayout == null) {
        id = R.id.loading_layout;
        break missingId;
      }

      LinearLayout mediaLayout = rootView.findViewById(R.id.media_layout);
      if (mediaLayout == null) {
        id = R.id.media_layout;
        break missingId;
      }

      TextView previewLoading = rootView.findViewById(R.id.preview_loading);
      if (previewLoading == null) {
        id = R.id.preview_loading;
        break missingId;
      }

      RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
      if (recyclerView == null) {
        id = R.id.recycler_view;
        break missingId;
      }

      // The root cast comes after all lookups, so a missing child is reported before a root of the
      // wrong type could throw ClassCastException.
      return new ParentFragmentMediaMainBinding((RelativeLayout) rootView, loadingLayout, mediaLayout,
          previewLoading, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups run in field order and stop at the first gap: if both media_layout and recycler_view
    // are absent, the message names only media_layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
