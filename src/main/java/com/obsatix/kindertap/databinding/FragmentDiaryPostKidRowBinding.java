/*
 * Holds typed references to the views of one diary post row, including four included sub-layouts
 * that are wrapped in their own bindings. Inflate creates the tree from
 * R.layout.fragment_diary_post_kid_row, and bind resolves each part in field order. An included
 * layout is first found as a plain view, then passed to its binding's bind. The root itself
 * doubles as rowLayout. The first missing view stops the process and is named in the thrown
 * exception.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDiaryPostKidRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout detailsInlineLayout;

  /**
   * This is a nested binding rather than a view, so the identity row's children are reached
   * through that binding's fields.
   */
  @NonNull
  public final IncludeIdentityRowBinding identityRowLayout;

  @NonNull
  public final ImageButton menuMore;

  @NonNull
  public final RelativeLayout postMediaEnabledLayout;

  @NonNull
  public final RecyclerView postMediaRecyclerView;

  @NonNull
  public final TextView postText;

  @NonNull
  public final LinearLayout rowLayout;

  /**
   * The inline and newline seek-bar fields share one binding type but wrap two separate included
   * roots, so each holds distinct views. The same pattern applies to the two time start-stop
   * fields.
   */
  @NonNull
  public final IncludePostSeekBarBinding seekBarInlineLayout;

  @NonNull
  public final IncludePostSeekBarBinding seekBarNewlineLayout;

  @NonNull
  public final IncludePostTimeStopBinding timeStartStopInlineLayout;

  @NonNull
  public final IncludePostTimeStopBinding timeStartStopNewlineLayout;

  private FragmentDiaryPostKidRowBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout detailsInlineLayout,
      @NonNull IncludeIdentityRowBinding identityRowLayout, @NonNull ImageButton menuMore,
      @NonNull RelativeLayout postMediaEnabledLayout, @NonNull RecyclerView postMediaRecyclerView,
      @NonNull TextView postText, @NonNull LinearLayout rowLayout,
      @NonNull IncludePostSeekBarBinding seekBarInlineLayout,
      @NonNull IncludePostSeekBarBinding seekBarNewlineLayout,
      @NonNull IncludePostTimeStopBinding timeStartStopInlineLayout,
      @NonNull IncludePostTimeStopBinding timeStartStopNewlineLayout) {
    this.rootView = rootView;
    this.detailsInlineLayout = detailsInlineLayout;
    this.identityRowLayout = identityRowLayout;
    this.menuMore = menuMore;
    this.postMediaEnabledLayout = postMediaEnabledLayout;
    this.postMediaRecyclerView = postMediaRecyclerView;
    this.postText = postText;
    this.rowLayout = rowLayout;
    this.seekBarInlineLayout = seekBarInlineLayout;
    this.seekBarNewlineLayout = seekBarNewlineLayout;
    this.timeStartStopInlineLayout = timeStartStopInlineLayout;
    this.timeStartStopNewlineLayout = timeStartStopNewlineLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryPostKidRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryPostKidRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the row stays detached so that bind works
    // on the row's own root.
    View root = inflater.inflate(R.layout.fragment_diary_post_kid_row, parent, false);
    // A true attachToParent calls addView on parent, so it requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryPostKidRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.details_inline_layout;
      RelativeLayout detailsInlineLayout = rootView.findViewById(id);
      if (detailsInlineLayout == null) {
        break missingId;
      }

      id = R.id.identity_row_layout;
      // The include is looked up as a plain View because only its own binding knows the root's
      // concrete type.
      View identityRowLayout = rootView.findViewById(id);
      if (identityRowLayout == null) {
        break missingId;
      }
      // Once the include root is found, the nested bind can still throw for a view missing inside
      // the identity row, using that binding's own error.
      IncludeIdentityRowBinding binding_identityRowLayout = IncludeIdentityRowBinding.bind(identityRowLayout);

      id = R.id.menu_more;
      ImageButton menuMore = rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      id = R.id.post_media_enabled_layout;
      RelativeLayout postMediaEnabledLayout = rootView.findViewById(id);
      if (postMediaEnabledLayout == null) {
        break missingId;
      }

      id = R.id.post_media_recycler_view;
      RecyclerView postMediaRecyclerView = rootView.findViewById(id);
      if (postMediaRecyclerView == null) {
        break missingId;
      }

      id = R.id.post_text;
      TextView postText = rootView.findViewById(id);
      if (postText == null) {
        break missingId;
      }

      // The root itself serves as rowLayout with no lookup. A root that is not a LinearLayout
      // throws ClassCastException here, before the remaining includes are checked.
      LinearLayout rowLayout = (LinearLayout) rootView;

      id = R.id.seek_bar_inline_layout;
      View seekBarInlineLayout = rootView.findViewById(id);
      if (seekBarInlineLayout == null) {
        break missingId;
      }
      IncludePostSeekBarBinding binding_seekBarInlineLayout = IncludePostSeekBarBinding.bind(seekBarInlineLayout);

      id = R.id.seek_bar_newline_layout;
      View seekBarNewlineLayout = rootView.findViewById(id);
      if (seekBarNewlineLayout == null) {
        break missingId;
      }
      // Bound separately from the inline seek bar above, so the two bindings never share view
      // references.
      IncludePostSeekBarBinding binding_seekBarNewlineLayout = IncludePostSeekBarBinding.bind(seekBarNewlineLayout);

      id = R.id.time_start_stop_inline_layout;
      View timeStartStopInlineLayout = rootView.findViewById(id);
      if (timeStartStopInlineLayout == null) {
        break missingId;
      }
      IncludePostTimeStopBinding binding_timeStartStopInlineLayout = IncludePostTimeStopBinding.bind(timeStartStopInlineLayout);

      id = R.id.time_start_stop_newline_layout;
      View timeStartStopNewlineLayout = rootView.findViewById(id);
      if (timeStartStopNewlineLayout == null) {
        break missingId;
      }
      IncludePostTimeStopBinding binding_timeStartStopNewlineLayout = IncludePostTimeStopBinding.bind(timeStartStopNewlineLayout);

      // Every nested binding has already been built by this point, so a failure in any of them
      // prevents this constructor from running at all.
      return new FragmentDiaryPostKidRowBinding((LinearLayout) rootView, detailsInlineLayout,
          binding_identityRowLayout, menuMore, postMediaEnabledLayout, postMediaRecyclerView,
          postText, rowLayout, binding_seekBarInlineLayout, binding_seekBarNewlineLayout,
          binding_timeStartStopInlineLayout, binding_timeStartStopNewlineLayout);
    }
    // For example, if time_start_stop_newline_layout is absent, id holds that ID, and the message
    // names it in the form package:id/time_start_stop_newline_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
