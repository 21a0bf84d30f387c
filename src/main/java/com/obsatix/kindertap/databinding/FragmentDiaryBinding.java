/*
 * Holds typed references to the eleven views of the diary screen layout under a FrameLayout root.
 * The inflate overloads create the tree from R.layout.fragment_diary and hand it to bind. Bind
 * looks up each required view by ID and builds the instance. It fails on the first view it cannot
 * find, naming that view. Bind can also wrap an already inflated tree.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDiaryBinding implements ViewBinding {
  /**
   * This is the root of the bound tree, exposed only through getRoot. Every other field is a view
   * found somewhere inside it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout diaryBaseLayout;

  @NonNull
  public final LinearLayout diaryMenuLayout;

  @NonNull
  public final RecyclerView menuRecyclerView;

  @NonNull
  public final RecyclerView postRecyclerView;

  @NonNull
  public final NestedScrollView postsLayout;

  @NonNull
  public final LinearLayout previewBaseLayout;

  @NonNull
  public final FrameLayout previewFrame;

  @NonNull
  public final AppCompatButton previewKidButton;

  @NonNull
  public final TextView previewKidName;

  @NonNull
  public final LinearLayout warningLayout;

  @NonNull
  public final TextView warningText;

  /**
   * This constructor is private and is reached only from bind once all lookups have returned
   * non-null views.
   */
  private FragmentDiaryBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout diaryBaseLayout, @NonNull LinearLayout diaryMenuLayout,
      @NonNull RecyclerView menuRecyclerView, @NonNull RecyclerView postRecyclerView,
      @NonNull NestedScrollView postsLayout, @NonNull LinearLayout previewBaseLayout,
      @NonNull FrameLayout previewFrame, @NonNull AppCompatButton previewKidButton,
      @NonNull TextView previewKidName, @NonNull LinearLayout warningLayout,
      @NonNull TextView warningText) {
    this.rootView = rootView;
    this.diaryBaseLayout = diaryBaseLayout;
    this.diaryMenuLayout = diaryMenuLayout;
    this.menuRecyclerView = menuRecyclerView;
    this.postRecyclerView = postRecyclerView;
    this.postsLayout = postsLayout;
    this.previewBaseLayout = previewBaseLayout;
    this.previewFrame = previewFrame;
    this.previewKidButton = previewKidButton;
    this.previewKidName = previewKidName;
    this.warningLayout = warningLayout;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryBinding inflate(@NonNull LayoutInflater inflater) {
    // This is shorthand for a detached tree: with a null parent there are no parent layout
    // parameters and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than the parent.
    // Bind relies on that, because it searches and casts this root.
    View root = inflater.inflate(R.layout.fragment_diary, parent, false);
    // Attaching is done separately and only on request, so a true attachToParent needs a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryBinding bind(@NonNull View rootView) {
    // Records the ID being looked up; after a break it identifies the missing view for the error
    // below.
    int id;
    // Any null lookup leaves this labeled block at once, so views later in the sequence are not
    // searched.
    missingId: {
      id = R.id.diary_base_layout;
      LinearLayout diaryBaseLayout = rootView.findViewById(id);
      if (diaryBaseLayout == null) {
        break missingId;
      }

      id = R.id.diary_menu_layout;
      LinearLayout diaryMenuLayout = rootView.findViewById(id);
      if (diaryMenuLayout == null) {
        break missingId;
      }

      id = R.id.menu_recycler_view;
      RecyclerView menuRecyclerView = rootView.findViewById(id);
      if (menuRecyclerView == null) {
        break missingId;
      }

      id = R.id.post_recycler_view;
      RecyclerView postRecyclerView = rootView.findViewById(id);
      if (postRecyclerView == null) {
        break missingId;
      }

      id = R.id.posts_layout;
      // The generic findViewById result is cast to the declared type on assignment. If the view
      // with this ID has another class, this fails with ClassCastException rather than with the
      // missing-ID message.
      NestedScrollView postsLayout = rootView.findViewById(id);
      if (postsLayout == null) {
        break missingId;
      }

      id = R.id.preview_base_layout;
      LinearLayout previewBaseLayout = rootView.findViewById(id);
      if (previewBaseLayout == null) {
        break missingId;
      }

      id = R.id.preview_frame;
      FrameLayout previewFrame = rootView.findViewById(id);
      if (previewFrame == null) {
        break missingId;
      }

      id = R.id.preview_kid_button;
      AppCompatButton previewKidButton = rootView.findViewById(id);
      if (previewKidButton == null) {
        break missingId;
      }

      id = R.id.preview_kid_name;
      TextView previewKidName = rootView.findViewById(id);
      if (previewKidName == null) {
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

      // The root cast happens only after all lookups have succeeded, so a root that is not a
      // FrameLayout fails here rather than in the checks above.
      return new FragmentDiaryBinding((FrameLayout) rootView, diaryBaseLayout, diaryMenuLayout,
          menuRecyclerView, postRecyclerView, postsLayout, previewBaseLayout, previewFrame,
          previewKidButton, previewKidName, warningLayout, warningText);
    }
    // For example, if warning_text is absent, id still holds R.id.warning_text, and the message
    // names it as a resource of the form package:id/warning_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
