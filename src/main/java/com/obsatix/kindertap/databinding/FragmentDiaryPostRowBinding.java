/*
 * Gives typed, ready-made access to every view of the diary post row layout, so callers skip
 * repeated lookups and casts. Both inflate overloads end in bind, which looks up each required
 * view by id in a fixed order. It either returns a binding whose public final fields all hold
 * views or throws with the name of the first id it could not find. The root is a CardView and is
 * exposed twice, through getRoot and as postCard. The binding keeps no state besides these
 * references, which stay valid only as long as the inflated views do.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDiaryPostRowBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it with the same object it stores in postCard, so the two are
   * interchangeable.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView editInfo;

  @NonNull
  public final RelativeLayout kidListSeparatorLayout;

  @NonNull
  public final ImageButton menuMore;

  /**
   * Not found by id like the other fields. bind fills it by casting the root view, so it is always
   * the row's outermost card.
   */
  @NonNull
  public final CardView postCard;

  @NonNull
  public final LinearLayout postContentLayout;

  @NonNull
  public final LinearLayout postFragmentLayout;

  @NonNull
  public final RelativeLayout postHeaderLayout;

  @NonNull
  public final LinearLayout postMediaButtonLayout;

  @NonNull
  public final ImageButton postMediaCameraButton;

  @NonNull
  public final RelativeLayout postMediaDisabledLayout;

  @NonNull
  public final RelativeLayout postMediaEnabledLayout;

  @NonNull
  public final ImageButton postMediaGalleryButton;

  @NonNull
  public final ImageButton postMediaInfoButton;

  @NonNull
  public final TextView postMediaLabel;

  @NonNull
  public final RecyclerView postMediaRecyclerView;

  @NonNull
  public final RelativeLayout postMediaSeparatorLayout;

  @NonNull
  public final TextView postPlace;

  @NonNull
  public final RelativeLayout postPlaceLayout;

  @NonNull
  public final TextView postPlaceTitle;

  @NonNull
  public final TextView postSchedule;

  @NonNull
  public final RelativeLayout postScheduleLayout;

  @NonNull
  public final TextView postScheduleTitle;

  @NonNull
  public final TextView postText;

  /**
   * findViewById returns the first match in a depth-first walk from the root. If this generic id
   * appeared twice in the layout, only the first would be bound here.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView selectionImage;

  /**
   * Only bind calls this, so every instance has passed the missing-view checks. Many parameters
   * share a type, such as eight TextViews, and a swapped argument would still compile but wire the
   * wrong view to a field. Keep the argument order in bind in step with this parameter list.
   */
  private FragmentDiaryPostRowBinding(@NonNull CardView rootView, @NonNull TextView editInfo,
      @NonNull RelativeLayout kidListSeparatorLayout, @NonNull ImageButton menuMore,
      @NonNull CardView postCard, @NonNull LinearLayout postContentLayout,
      @NonNull LinearLayout postFragmentLayout, @NonNull RelativeLayout postHeaderLayout,
      @NonNull LinearLayout postMediaButtonLayout, @NonNull ImageButton postMediaCameraButton,
      @NonNull RelativeLayout postMediaDisabledLayout, @NonNull RelativeLayout postMediaEnabledLayout,
      @NonNull ImageButton postMediaGalleryButton, @NonNull ImageButton postMediaInfoButton,
      @NonNull TextView postMediaLabel, @NonNull RecyclerView postMediaRecyclerView,
      @NonNull RelativeLayout postMediaSeparatorLayout, @NonNull TextView postPlace,
      @NonNull RelativeLayout postPlaceLayout, @NonNull TextView postPlaceTitle,
      @NonNull TextView postSchedule, @NonNull RelativeLayout postScheduleLayout,
      @NonNull TextView postScheduleTitle, @NonNull TextView postText,
      @NonNull RecyclerView recyclerView, @NonNull ImageView selectionImage) {
    this.rootView = rootView;
    this.editInfo = editInfo;
    this.kidListSeparatorLayout = kidListSeparatorLayout;
    this.menuMore = menuMore;
    this.postCard = postCard;
    this.postContentLayout = postContentLayout;
    this.postFragmentLayout = postFragmentLayout;
    this.postHeaderLayout = postHeaderLayout;
    this.postMediaButtonLayout = postMediaButtonLayout;
    this.postMediaCameraButton = postMediaCameraButton;
    this.postMediaDisabledLayout = postMediaDisabledLayout;
    this.postMediaEnabledLayout = postMediaEnabledLayout;
    this.postMediaGalleryButton = postMediaGalleryButton;
    this.postMediaInfoButton = postMediaInfoButton;
    this.postMediaLabel = postMediaLabel;
    this.postMediaRecyclerView = postMediaRecyclerView;
    this.postMediaSeparatorLayout = postMediaSeparatorLayout;
    this.postPlace = postPlace;
    this.postPlaceLayout = postPlaceLayout;
    this.postPlaceTitle = postPlaceTitle;
    this.postSchedule = postSchedule;
    this.postScheduleLayout = postScheduleLayout;
    this.postScheduleTitle = postScheduleTitle;
    this.postText = postText;
    this.recyclerView = recyclerView;
    this.selectionImage = selectionImage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryPostRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryPostRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so LayoutInflater returns the layout's own root rather than the parent.
    // The parent only supplies LayoutParams here, and attaching is handled separately below.
    View root = inflater.inflate(R.layout.fragment_diary_post_row, parent, false);
    // addView is called on parent without a null check, so attachToParent = true needs a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryPostRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The checks run in alphabetical order of field name, so the reported id is the first missing
    // one in that order. If both edit_info and post_text were absent, edit_info would be named.
    missingId: {
      id = R.id.edit_info;
      TextView editInfo = rootView.findViewById(id);
      if (editInfo == null) {
        break missingId;
      }

      id = R.id.kid_list_separator_layout;
      RelativeLayout kidListSeparatorLayout = rootView.findViewById(id);
      if (kidListSeparatorLayout == null) {
        break missingId;
      }

      id = R.id.menu_more;
      ImageButton menuMore = rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and id is not reassigned for it. A root that is
      // not a CardView fails with ClassCastException instead of the missing-view message.
      CardView postCard = (CardView) rootView;

      id = R.id.post_content_layout;
      LinearLayout postContentLayout = rootView.findViewById(id);
      if (postContentLayout == null) {
        break missingId;
      }

      id = R.id.post_fragment_layout;
      LinearLayout postFragmentLayout = rootView.findViewById(id);
      if (postFragmentLayout == null) {
        break missingId;
      }

      id = R.id.post_header_layout;
      RelativeLayout postHeaderLayout = rootView.findViewById(id);
      if (postHeaderLayout == null) {
        break missingId;
      }

      id = R.id.post_media_button_layout;
      LinearLayout postMediaButtonLayout = rootView.findViewById(id);
      if (postMediaButtonLayout == null) {
        break missingId;
      }

      id = R.id.post_media_camera_button;
      ImageButton postMediaCameraButton = rootView.findViewById(id);
      if (postMediaCameraButton == null) {
        break missingId;
      }

      id = R.id.post_media_disabled_layout;
      RelativeLayout postMediaDisabledLayout = rootView.findViewById(id);
      if (postMediaDisabledLayout == null) {
        break missingId;
      }

      id = R.id.post_media_enabled_layout;
      RelativeLayout postMediaEnabledLayout = rootView.findViewById(id);
      if (postMediaEnabledLayout == null) {
        break missingId;
      }

      id = R.id.post_media_gallery_button;
      ImageButton postMediaGalleryButton = rootView.findViewById(id);
      if (postMediaGalleryButton == null) {
        break missingId;
      }

      id = R.id.post_media_info_button;
      ImageButton postMediaInfoButton = rootView.findViewById(id);
      if (postMediaInfoButton == null) {
        break missingId;
      }

      id = R.id.post_media_label;
      TextView postMediaLabel = rootView.findViewById(id);
      if (postMediaLabel == null) {
        break missingId;
      }

      id = R.id.post_media_recycler_view;
      RecyclerView postMediaRecyclerView = rootView.findViewById(id);
      if (postMediaRecyclerView == null) {
        break missingId;
      }

      id = R.id.post_media_separator_layout;
      RelativeLayout postMediaSeparatorLayout = rootView.findViewById(id);
      if (postMediaSeparatorLayout == null) {
        break missingId;
      }

      id = R.id.post_place;
      TextView postPlace = rootView.findViewById(id);
      if (postPlace == null) {
        break missingId;
      }

      id = R.id.post_place_layout;
      RelativeLayout postPlaceLayout = rootView.findViewById(id);
      if (postPlaceLayout == null) {
        break missingId;
      }

      id = R.id.post_place_title;
      TextView postPlaceTitle = rootView.findViewById(id);
      if (postPlaceTitle == null) {
        break missingId;
      }

      id = R.id.post_schedule;
      TextView postSchedule = rootView.findViewById(id);
      if (postSchedule == null) {
        break missingId;
      }

      id = R.id.post_schedule_layout;
      RelativeLayout postScheduleLayout = rootView.findViewById(id);
      if (postScheduleLayout == null) {
        break missingId;
      }

      id = R.id.post_schedule_title;
      TextView postScheduleTitle = rootView.findViewById(id);
      if (postScheduleTitle == null) {
        break missingId;
      }

      id = R.id.post_text;
      TextView postText = rootView.findViewById(id);
      if (postText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.selection_image;
      ImageView selectionImage = rootView.findViewById(id);
      if (selectionImage == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view. The root is cast again, so rootView and
      // postCard end up as the same object.
      return new FragmentDiaryPostRowBinding((CardView) rootView, editInfo, kidListSeparatorLayout,
          menuMore, postCard, postContentLayout, postFragmentLayout, postHeaderLayout,
          postMediaButtonLayout, postMediaCameraButton, postMediaDisabledLayout,
          postMediaEnabledLayout, postMediaGalleryButton, postMediaInfoButton, postMediaLabel,
          postMediaRecyclerView, postMediaSeparatorLayout, postPlace, postPlaceLayout,
          postPlaceTitle, postSchedule, postScheduleLayout, postScheduleTitle, postText,
          recyclerView, selectionImage);
    }
    // Converts the numeric id into its full resource name for the message, e.g. "Missing required
    // view with ID: com.obsatix.kindertap:id/post_place".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of building a binding with null fields, keeps every @NonNull field in
    // the class non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
