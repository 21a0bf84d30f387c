/*
 * Binds the media tag layout, a FrameLayout root with twenty-four child views, to typed fields.
 * The children include image buttons with matching text labels for activity, kids, place, share
 * and vote. Alongside them are layouts named for base, top, bottom, info, time and menus, plus a
 * date label, an obs button and a menu-more button. inflate inflates the layout and passes its
 * root to bind, which looks up every child in alphabetical id order and constructs only when all
 * are found. The first null lookup stops the search and throws with that id's resource name, so no
 * partially bound instance is built.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentMediaTagBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * activityButton, activityLabel and activityLayout come from activity_button, activity_label and
   * activity_layout; the kids and place groups follow the same three-part pattern, while share and
   * vote have only a button and a label.
   */
  @NonNull
  public final ImageButton activityButton;

  @NonNull
  public final TextView activityLabel;

  @NonNull
  public final LinearLayout activityLayout;

  /**
   * Each container field's declared RelativeLayout or LinearLayout type must match the view class
   * under its id, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final RelativeLayout baseLayout;

  @NonNull
  public final RelativeLayout bottomBackgroundLayout;

  @NonNull
  public final RelativeLayout bottomLayout;

  /**
   * dateLabel is the only TextView here without a button of the same prefix.
   */
  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final ImageButton kidsButton;

  @NonNull
  public final TextView kidsLabel;

  @NonNull
  public final LinearLayout kidsLayout;

  /**
   * menuMore is an ImageButton, while menuPropertyLayout and menuTagLayout are LinearLayouts;
   * their ids sit together in bind's lookup order.
   */
  @NonNull
  public final ImageButton menuMore;

  @NonNull
  public final LinearLayout menuPropertyLayout;

  @NonNull
  public final LinearLayout menuTagLayout;

  /**
   * obsButton has no matching label or layout field.
   */
  @NonNull
  public final ImageButton obsButton;

  @NonNull
  public final ImageButton placeButton;

  @NonNull
  public final TextView placeLabel;

  @NonNull
  public final LinearLayout placeLayout;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final TextView shareLabel;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final ImageButton voteButton;

  @NonNull
  public final TextView voteLabel;

  /**
   * Takes the root plus twenty-four children in the same order bind looks them up and stores each
   * unchanged; being private, it is reached only through bind.
   */
  private FragmentMediaTagBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton activityButton, @NonNull TextView activityLabel,
      @NonNull LinearLayout activityLayout, @NonNull RelativeLayout baseLayout,
      @NonNull RelativeLayout bottomBackgroundLayout, @NonNull RelativeLayout bottomLayout,
      @NonNull TextView dateLabel, @NonNull LinearLayout infoLayout,
      @NonNull ImageButton kidsButton, @NonNull TextView kidsLabel,
      @NonNull LinearLayout kidsLayout, @NonNull ImageButton menuMore,
      @NonNull LinearLayout menuPropertyLayout, @NonNull LinearLayout menuTagLayout,
      @NonNull ImageButton obsButton, @NonNull ImageButton placeButton,
      @NonNull TextView placeLabel, @NonNull LinearLayout placeLayout,
      @NonNull ImageButton shareButton, @NonNull TextView shareLabel,
      @NonNull LinearLayout timeLayout, @NonNull RelativeLayout topLayout,
      @NonNull ImageButton voteButton, @NonNull TextView voteLabel) {
    this.rootView = rootView;
    this.activityButton = activityButton;
    this.activityLabel = activityLabel;
    this.activityLayout = activityLayout;
    this.baseLayout = baseLayout;
    this.bottomBackgroundLayout = bottomBackgroundLayout;
    this.bottomLayout = bottomLayout;
    this.dateLabel = dateLabel;
    this.infoLayout = infoLayout;
    this.kidsButton = kidsButton;
    this.kidsLabel = kidsLabel;
    this.kidsLayout = kidsLayout;
    this.menuMore = menuMore;
    this.menuPropertyLayout = menuPropertyLayout;
    this.menuTagLayout = menuTagLayout;
    this.obsButton = obsButton;
    this.placeButton = placeButton;
    this.placeLabel = placeLabel;
    this.placeLayout = placeLayout;
    this.shareButton = shareButton;
    this.shareLabel = shareLabel;
    this.timeLayout = timeLayout;
    this.topLayout = topLayout;
    this.voteButton = voteButton;
    this.voteLabel = voteLabel;
  }

  /**
   * Returns the FrameLayout root, the view to add to a hierarchy when the binding was inflated
   * detached.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the root gets no parent layout parameters.
   */
  @NonNull
  public static FragmentMediaTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root itself rather than the parent,
    // which bind requires.
    View root = inflater.inflate(R.layout.fragment_media_tag, parent, false);
    // Attaching here, after inflation, adds the root to parent while root still refers to the
    // layout's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the FrameLayout root of this layout; children are found with findViewById,
   * which searches the root and all its descendants.
   */
  @NonNull
  public static FragmentMediaTagBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Each step stores the id before searching, so when a search fails, id already holds the id
      // to report.
      id = R.id.activity_button;
      ImageButton activityButton = rootView.findViewById(id);
      if (activityButton == null) {
        break missingId;
      }

      id = R.id.activity_label;
      TextView activityLabel = rootView.findViewById(id);
      if (activityLabel == null) {
        break missingId;
      }

      id = R.id.activity_layout;
      LinearLayout activityLayout = rootView.findViewById(id);
      if (activityLayout == null) {
        break missingId;
      }

      id = R.id.base_layout;
      RelativeLayout baseLayout = rootView.findViewById(id);
      if (baseLayout == null) {
        break missingId;
      }

      id = R.id.bottom_background_layout;
      RelativeLayout bottomBackgroundLayout = rootView.findViewById(id);
      if (bottomBackgroundLayout == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.date_label;
      TextView dateLabel = rootView.findViewById(id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.info_layout;
      LinearLayout infoLayout = rootView.findViewById(id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.kids_button;
      ImageButton kidsButton = rootView.findViewById(id);
      if (kidsButton == null) {
        break missingId;
      }

      id = R.id.kids_label;
      TextView kidsLabel = rootView.findViewById(id);
      if (kidsLabel == null) {
        break missingId;
      }

      id = R.id.kids_layout;
      LinearLayout kidsLayout = rootView.findViewById(id);
      if (kidsLayout == null) {
        break missingId;
      }

      id = R.id.menu_more;
      ImageButton menuMore = rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      id = R.id.menu_property_layout;
      LinearLayout menuPropertyLayout = rootView.findViewById(id);
      if (menuPropertyLayout == null) {
        break missingId;
      }

      id = R.id.menu_tag_layout;
      LinearLayout menuTagLayout = rootView.findViewById(id);
      if (menuTagLayout == null) {
        break missingId;
      }

      id = R.id.obs_button;
      ImageButton obsButton = rootView.findViewById(id);
      if (obsButton == null) {
        break missingId;
      }

      id = R.id.place_button;
      ImageButton placeButton = rootView.findViewById(id);
      if (placeButton == null) {
        break missingId;
      }

      id = R.id.place_label;
      TextView placeLabel = rootView.findViewById(id);
      if (placeLabel == null) {
        break missingId;
      }

      id = R.id.place_layout;
      LinearLayout placeLayout = rootView.findViewById(id);
      if (placeLayout == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageButton shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.share_label;
      TextView shareLabel = rootView.findViewById(id);
      if (shareLabel == null) {
        break missingId;
      }

      id = R.id.time_layout;
      LinearLayout timeLayout = rootView.findViewById(id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.vote_button;
      ImageButton voteButton = rootView.findViewById(id);
      if (voteButton == null) {
        break missingId;
      }

      id = R.id.vote_label;
      TextView voteLabel = rootView.findViewById(id);
      if (voteLabel == null) {
        break missingId;
      }

      // Reached only after all twenty-four lookups succeed; the root cast here throws
      // ClassCastException if the root is not a FrameLayout.
      return new FragmentMediaTagBinding((FrameLayout) rootView, activityButton, activityLabel,
          activityLayout, baseLayout, bottomBackgroundLayout, bottomLayout, dateLabel, infoLayout,
          kidsButton, kidsLabel, kidsLayout, menuMore, menuPropertyLayout, menuTagLayout, obsButton,
          placeButton, placeLabel, placeLayout, shareButton, shareLabel, timeLayout, topLayout,
          voteButton, voteLabel);
    }
    // For example, a layout with every view except menu_tag_layout passes thirteen lookups and
    // breaks on the fourteenth, so the message ends with the full resource name of
    // menu_tag_layout; views after it, such as obs_button, are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
