/*
 * Holds the twelve views of the media tag layout under a FrameLayout root: top, base, bottom and
 * bottom-background sections, close and download buttons, date and share labels, and info, time,
 * menu-tag and menu-property rows. inflate parses the layout and passes the root to bind, which
 * finds each child by ID in a fixed order and stops at the first absent one with a
 * NullPointerException that names it. Once built, the holder exposes the views as public final
 * fields, and getRoot returns the FrameLayout for placing on screen.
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

public final class ParentFragmentMediaTagBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout baseLayout;

  @NonNull
  public final RelativeLayout bottomBackgroundLayout;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final ImageButton downloadButton;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final LinearLayout menuPropertyLayout;

  @NonNull
  public final LinearLayout menuTagLayout;

  @NonNull
  public final TextView shareLabel;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument was
   * found.
   */
  private ParentFragmentMediaTagBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout baseLayout, @NonNull RelativeLayout bottomBackgroundLayout,
      @NonNull RelativeLayout bottomLayout, @NonNull ImageButton closeButton,
      @NonNull TextView dateLabel, @NonNull ImageButton downloadButton,
      @NonNull LinearLayout infoLayout, @NonNull LinearLayout menuPropertyLayout,
      @NonNull LinearLayout menuTagLayout, @NonNull TextView shareLabel,
      @NonNull LinearLayout timeLayout, @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.bottomBackgroundLayout = bottomBackgroundLayout;
    this.bottomLayout = bottomLayout;
    this.closeButton = closeButton;
    this.dateLabel = dateLabel;
    this.downloadButton = downloadButton;
    this.infoLayout = infoLayout;
    this.menuPropertyLayout = menuPropertyLayout;
    this.menuTagLayout = menuTagLayout;
    this.shareLabel = shareLabel;
    this.timeLayout = timeLayout;
    this.topLayout = topLayout;
  }

  /**
   * Returns the FrameLayout that bind cast from the incoming root view.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentFragmentMediaTagBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent-derived layout params are applied and the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentMediaTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated detached; the parent only supplies layout params here.
    View root = inflater.inflate(R.layout.parent_fragment_media_tag, parent, false);
    if (attachToParent) {
      // Adding after inflation makes attachment depend only on attachToParent, placing the root as
      // the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentMediaTagBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing has its ID reported.
    int id;
    // Labeled block: any null lookup stores its ID and jumps past the constructor call to the
    // error path at the end.
    missingId: {
      // findViewById searches the root and all of its descendants, so each of these IDs may sit at
      // any depth in the tree.
      RelativeLayout baseLayout = rootView.findViewById(R.id.base_layout);
      if (baseLayout == null) {
        id = R.id.base_layout;
        break missingId;
      }

      RelativeLayout bottomBackgroundLayout = rootView.findViewById(R.id.bottom_background_layout);
      if (bottomBackgroundLayout == null) {
        id = R.id.bottom_background_layout;
        break missingId;
      }

      RelativeLayout bottomLayout = rootView.findViewById(R.id.bottom_layout);
      if (bottomLayout == null) {
        id = R.id.bottom_layout;
        break missingId;
      }

      // Lookups follow field order, so the reported ID is the first missing one in this sequence,
      // not necessarily the first in the layout file.
      ImageButton closeButton = rootView.findViewById(R.id.close_button);
      if (closeButton == null) {
        id = R.id.close_button;
        break missingId;
      }

      TextView dateLabel = rootView.findViewById(R.id.date_label);
      if (dateLabel == null) {
        id = R.id.date_label;
        break missingId;
      }

      ImageButton downloadButton = rootView.findViewById(R.id.download_button);
      if (downloadButton == null) {
        id = R.id.download_button;
        break missingId;
      }

      LinearLayout infoLayout = rootView.findViewById(R.id.info_layout);
      if (infoLayout == null) {
        id = R.id.info_layout;
        break missingId;
      }

      LinearLayout menuPropertyLayout = rootView.findViewById(R.id.menu_property_layout);
      if (menuPropertyLayout == null) {
        id = R.id.menu_property_layout;
        break missingId;
      }

      LinearLayout menuTagLayout = rootView.findViewById(R.id.menu_tag_layout);
      if (menuTagLayout == null) {
        id = R.id.menu_tag_layout;
        break missingId;
      }

      TextView shareLabel = rootView.findViewById(R.id.share_label);
      if (shareLabel == null) {
        id = R.id.share_label;
        break missingId;
      }

      LinearLayout timeLayout = rootView.findViewById(R.id.time_layout);
      if (timeLayout == null) {
        id = R.id.time_layout;
        break missingId;
      }

      RelativeLayout topLayout = rootView.findViewById(R.id.top_layout);
      if (topLayout == null) {
        id = R.id.top_layout;
        break missingId;
      }

      // The FrameLayout cast runs only after all twelve lookups succeed, so a root of another type
      // throws ClassCastException here rather than earlier.
      return new ParentFragmentMediaTagBinding((FrameLayout) rootView, baseLayout,
          bottomBackgroundLayout, bottomLayout, closeButton, dateLabel, downloadButton, infoLayout,
          menuPropertyLayout, menuTagLayout, shareLabel, timeLayout, topLayout);
    }
    // For example, if the layout lacks close_button, the message ends in id/close_button, and the
    // lookups after it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
