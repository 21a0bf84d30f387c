/*
 * Binds the media layout, a LinearLayout root with a nested media layout and a RecyclerView, to
 * typed fields. bind looks up media_layout and then recycler_view and throws naming the first one
 * absent, so a constructed binding holds both.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentMediaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up with findViewById, which searches the root and its descendants, so this matches
   * whichever view in the tree carries media_layout.
   */
  @NonNull
  public final LinearLayout mediaLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentMediaBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mediaLayout,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.mediaLayout = mediaLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens below, so the returned
    // binding wraps the inflated root.
    View root = inflater.inflate(R.layout.fragment_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.media_layout;
      LinearLayout mediaLayout = rootView.findViewById(id);
      if (mediaLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root cast comes after both lookups, so a root of another type fails with
      // ClassCastException rather than the missing-view error.
      return new FragmentMediaBinding((LinearLayout) rootView, mediaLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
