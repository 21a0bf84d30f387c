/*
 * Holds typed references to the anamnesis screen: a FrameLayout root containing a base layout, a
 * progress layout, a RecyclerView for the entries, and a warning layout with its text. The screen
 * switches between these parts by showing or hiding them; the binding only locates the views.
 * inflate builds the layout and hands its root to bind, which either returns all five views or
 * throws a NullPointerException naming the first id it cannot resolve.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentAnamnesisBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout baseLayout;

  /**
   * Kept as a separate layout so a loading indicator can be shown or hidden without touching the
   * list or the warning.
   */
  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Holds warningText; it is exposed separately from the text so the whole warning block can be
   * hidden while the text is still set.
   */
  @NonNull
  public final LinearLayout warningLayout;

  @NonNull
  public final TextView warningText;

  private FragmentAnamnesisBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout baseLayout,
      @NonNull RelativeLayout progressLayout, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout warningLayout, @NonNull TextView warningText) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
    this.warningLayout = warningLayout;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAnamnesisBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAnamnesisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view is this layout's root; a true attachToParent
    // adds it afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_anamnesis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAnamnesisBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so on failure it identifies the view that was not found.
    int id;
    missingId: {
      id = R.id.base_layout;
      LinearLayout baseLayout = rootView.findViewById(id);
      if (baseLayout == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      RelativeLayout progressLayout = rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // The view with id recycler_view must be a RecyclerView or a subclass of it; findViewById
      // assigns the result to this type, so any other class fails with a ClassCastException.
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.warning_layout;
      LinearLayout warningLayout = rootView.findViewById(id);
      if (warningLayout == null) {
        break missingId;
      }

      id = R.id.warning_text;
      TextView warningText = rootView.findViewById(id);
      if (warningText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; this matches the type returned by
      // getRoot.
      return new FragmentAnamnesisBinding((FrameLayout) rootView, baseLayout, progressLayout,
          recyclerView, warningLayout, warningText);
    }
    // Reached only after a break, and turns the failing id into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
