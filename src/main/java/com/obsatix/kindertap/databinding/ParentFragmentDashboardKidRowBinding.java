/*
 * Wraps one inflated kid-row layout whose root is a CardView and keeps typed references to its two
 * RelativeLayout lines and four AppCompatButtons. Both inflate overloads build the view tree from
 * the layout resource and hand its root to bind. bind can also be called directly on a root
 * inflated elsewhere. bind looks up each child by id and builds the object only when every lookup
 * succeeds, so a caller never receives a half-filled binding.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentDashboardKidRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatButton diaryButton;

  @NonNull
  public final RelativeLayout firstLine;

  @NonNull
  public final AppCompatButton mediaButton;

  /**
   * Same object as rootView: bind takes it from the root itself instead of searching for a child
   * by id.
   */
  @NonNull
  public final CardView postCard;

  @NonNull
  public final RelativeLayout secondLine;

  @NonNull
  public final AppCompatButton secondaryDiaryButton;

  @NonNull
  public final AppCompatButton secondaryMediaButton;

  private ParentFragmentDashboardKidRowBinding(@NonNull CardView rootView,
      @NonNull AppCompatButton diaryButton, @NonNull RelativeLayout firstLine,
      @NonNull AppCompatButton mediaButton, @NonNull CardView postCard,
      @NonNull RelativeLayout secondLine, @NonNull AppCompatButton secondaryDiaryButton,
      @NonNull AppCompatButton secondaryMediaButton) {
    this.rootView = rootView;
    this.diaryButton = diaryButton;
    this.firstLine = firstLine;
    this.mediaButton = mediaButton;
    this.postCard = postCard;
    this.secondLine = secondLine;
    this.secondaryDiaryButton = secondaryDiaryButton;
    this.secondaryMediaButton = secondaryMediaButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentFragmentDashboardKidRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentDashboardKidRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent only supplies LayoutParams and the returned view is the layout's
    // own root. Attaching is then done by addView, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.parent_fragment_dashboard_kid_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentDashboardKidRowBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the id just tried, so the
    // code after the block can name it. Lookups run in field order, so if diary_button and
    // media_button are both absent, the message names diary_button.
    missingId: {
      id = R.id.diary_button;
      // If the view under this id has another type in the layout, the cast throws
      // ClassCastException rather than the missing-view error below.
      AppCompatButton diaryButton = (AppCompatButton) rootView.findViewById(id);
      if (diaryButton == null) {
        break missingId;
      }

      id = R.id.first_line;
      RelativeLayout firstLine = (RelativeLayout) rootView.findViewById(id);
      if (firstLine == null) {
        break missingId;
      }

      id = R.id.media_button;
      AppCompatButton mediaButton = (AppCompatButton) rootView.findViewById(id);
      if (mediaButton == null) {
        break missingId;
      }

      // Not looked up: the root itself is the post card, so a root that is not a CardView fails
      // here with ClassCastException.
      CardView postCard = (CardView) rootView;

      id = R.id.second_line;
      RelativeLayout secondLine = (RelativeLayout) rootView.findViewById(id);
      if (secondLine == null) {
        break missingId;
      }

      id = R.id.secondary_diary_button;
      AppCompatButton secondaryDiaryButton = (AppCompatButton) rootView.findViewById(id);
      if (secondaryDiaryButton == null) {
        break missingId;
      }

      id = R.id.secondary_media_button;
      AppCompatButton secondaryMediaButton = (AppCompatButton) rootView.findViewById(id);
      if (secondaryMediaButton == null) {
        break missingId;
      }

      return new ParentFragmentDashboardKidRowBinding((CardView) rootView, diaryButton, firstLine,
          mediaButton, postCard, secondLine, secondaryDiaryButton, secondaryMediaButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so this exception is the only way bind ends without returning
    // a complete binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
