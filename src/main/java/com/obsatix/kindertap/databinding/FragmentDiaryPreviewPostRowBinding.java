/*
 * Turns the fragment_diary_preview_post_row layout into one object that holds a typed reference to
 * each of its named views, so callers reach them as fields instead of by id. The inflate methods
 * build the view tree and hand its root to bind. bind looks up fourteen child ids in a fixed order
 * and either returns a fully populated instance or throws, naming the first id it could not find.
 * The root must be a CardView, and it is exposed both through getRoot and as postCard. An instance
 * holds nothing beyond these final references.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The private constructor is called only by bind, and only after every lookup has succeeded, so
 * every public field is non-null on any instance.
 */
public final class FragmentDiaryPreviewPostRowBinding implements ViewBinding {
  /**
   * Same CardView object as postCard, because bind passes the root view for both arguments.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Not found by id: bind takes it from the root view itself, so it needs no entry among the child
   * ids.
   */
  @NonNull
  public final CardView postCard;

  @NonNull
  public final LinearLayout postCardContent;

  @NonNull
  public final TextView postEditsContent;

  @NonNull
  public final RelativeLayout postEditsLayout;

  @NonNull
  public final RecyclerView postFoodRecyclerView;

  @NonNull
  public final TextView postHiddenAtTime;

  @NonNull
  public final LinearLayout postHiddenLayout;

  @NonNull
  public final TextView postHiddenNoAttendance;

  @NonNull
  public final ImageView postImage;

  @NonNull
  public final TextView postKidTextContent;

  @NonNull
  public final TextView postKidTextIntro;

  @NonNull
  public final RecyclerView postMediaRecyclerView;

  @NonNull
  public final TextView postTextContent;

  @NonNull
  public final TextView postTextIntro;

  @NonNull
  public final TextView postTitle;

  /**
   * Stores references only and runs no checks, which is why it stays private and callers go
   * through bind.
   */
  private FragmentDiaryPreviewPostRowBinding(@NonNull CardView rootView, @NonNull CardView postCard,
      @NonNull LinearLayout postCardContent, @NonNull TextView postEditsContent,
      @NonNull RelativeLayout postEditsLayout, @NonNull RecyclerView postFoodRecyclerView,
      @NonNull TextView postHiddenAtTime, @NonNull LinearLayout postHiddenLayout,
      @NonNull TextView postHiddenNoAttendance, @NonNull ImageView postImage,
      @NonNull TextView postKidTextContent, @NonNull TextView postKidTextIntro,
      @NonNull RecyclerView postMediaRecyclerView, @NonNull TextView postTextContent,
      @NonNull TextView postTextIntro, @NonNull TextView postTitle) {
    this.rootView = rootView;
    this.postCard = postCard;
    this.postCardContent = postCardContent;
    this.postEditsContent = postEditsContent;
    this.postEditsLayout = postEditsLayout;
    this.postFoodRecyclerView = postFoodRecyclerView;
    this.postHiddenAtTime = postHiddenAtTime;
    this.postHiddenLayout = postHiddenLayout;
    this.postHiddenNoAttendance = postHiddenNoAttendance;
    this.postImage = postImage;
    this.postKidTextContent = postKidTextContent;
    this.postKidTextIntro = postKidTextIntro;
    this.postMediaRecyclerView = postMediaRecyclerView;
    this.postTextContent = postTextContent;
    this.postTextIntro = postTextIntro;
    this.postTitle = postTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached.
   */
  @NonNull
  public static FragmentDiaryPreviewPostRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryPreviewPostRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses attachToParent false, so the call returns the layout's own root rather
    // than the parent. The parent is still passed so that the root's layout params are built for
    // that container type.
    View root = inflater.inflate(R.layout.fragment_diary_preview_post_row, parent, false);
    // Attaching here instead of inside inflate keeps root pointing at the row. parent must be
    // non-null when attachToParent is true, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so the lookups search the row's own subtree either way.
    return bind(root);
  }

  /**
   * Accepts a view inflated elsewhere. The view must be a CardView and must contain every id
   * below.
   */
  @NonNull
  public static FragmentDiaryPreviewPostRowBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below, with id
    // still holding the id that failed. Reaching the end of the block means every view was found.
    missingId: {
      // The cast comes first, so a root of another type throws ClassCastException before any
      // lookup runs.
      CardView postCard = (CardView) rootView;

      // findViewById searches the root and its descendants and returns the first match, so a
      // duplicate id deeper in the tree is ignored. A match of the wrong class throws
      // ClassCastException at this assignment rather than reaching the null check.
      id = R.id.post_card_content;
      LinearLayout postCardContent = rootView.findViewById(id);
      if (postCardContent == null) {
        break missingId;
      }

      id = R.id.post_edits_content;
      TextView postEditsContent = rootView.findViewById(id);
      if (postEditsContent == null) {
        break missingId;
      }

      id = R.id.post_edits_layout;
      RelativeLayout postEditsLayout = rootView.findViewById(id);
      if (postEditsLayout == null) {
        break missingId;
      }

      id = R.id.post_food_recycler_view;
      RecyclerView postFoodRecyclerView = rootView.findViewById(id);
      if (postFoodRecyclerView == null) {
        break missingId;
      }

      id = R.id.post_hidden_at_time;
      TextView postHiddenAtTime = rootView.findViewById(id);
      if (postHiddenAtTime == null) {
        break missingId;
      }

      id = R.id.post_hidden_layout;
      LinearLayout postHiddenLayout = rootView.findViewById(id);
      if (postHiddenLayout == null) {
        break missingId;
      }

      id = R.id.post_hidden_no_attendance;
      TextView postHiddenNoAttendance = rootView.findViewById(id);
      if (postHiddenNoAttendance == null) {
        break missingId;
      }

      id = R.id.post_image;
      ImageView postImage = rootView.findViewById(id);
      if (postImage == null) {
        break missingId;
      }

      id = R.id.post_kid_text_content;
      TextView postKidTextContent = rootView.findViewById(id);
      if (postKidTextContent == null) {
        break missingId;
      }

      id = R.id.post_kid_text_intro;
      TextView postKidTextIntro = rootView.findViewById(id);
      if (postKidTextIntro == null) {
        break missingId;
      }

      id = R.id.post_media_recycler_view;
      RecyclerView postMediaRecyclerView = rootView.findViewById(id);
      if (postMediaRecyclerView == null) {
        break missingId;
      }

      id = R.id.post_text_content;
      TextView postTextContent = rootView.findViewById(id);
      if (postTextContent == null) {
        break missingId;
      }

      id = R.id.post_text_intro;
      TextView postTextIntro = rootView.findViewById(id);
      if (postTextIntro == null) {
        break missingId;
      }

      id = R.id.post_title;
      TextView postTitle = rootView.findViewById(id);
      if (postTitle == null) {
        break missingId;
      }

      // The root is cast again only for the rootView argument; it is the same object already held
      // in postCard.
      return new FragmentDiaryPreviewPostRowBinding((CardView) rootView, postCard, postCardContent,
          postEditsContent, postEditsLayout, postFoodRecyclerView, postHiddenAtTime,
          postHiddenLayout, postHiddenNoAttendance, postImage, postKidTextContent, postKidTextIntro,
          postMediaRecyclerView, postTextContent, postTextIntro, postTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry form. For example, a lookup
    // failing at post_image yields a name ending in id/post_image.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout without a required view fails at bind time
    // instead of later, at first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
