/*
 * Gives typed access to the standard in/out time layout, a RelativeLayout root with matching
 * in-time and out-time groups, each made of a box, a button, a checkbox, a description layout and
 * a title, plus a card. inflate produces the layout without attaching it and adds it to a parent
 * only when asked, then calls bind. bind casts the root, looks up eleven children by ID in a fixed
 * order, and either returns the binding or throws naming the first ID it could not find. The root
 * is reachable both as getRoot() and as contentInOutTimeSelection, which hold the same object.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * The constructor is private, so bind is the only way to create an instance, and it calls the
 * constructor only after every lookup has returned a view.
 */
public final class ContentInOutTimeStandardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView; it comes from casting the root, not from a lookup.
   */
  @NonNull
  public final RelativeLayout contentInOutTimeSelection;

  @NonNull
  public final RelativeLayout inTimeBox;

  @NonNull
  public final Button inTimeButton;

  @NonNull
  public final CheckBox inTimeCheckBox;

  @NonNull
  public final RelativeLayout inTimeDescriptionLayout;

  @NonNull
  public final TextView inTimeTitle;

  @NonNull
  public final CardView kidsAllCard;

  @NonNull
  public final RelativeLayout outTimeBox;

  @NonNull
  public final Button outTimeButton;

  @NonNull
  public final CheckBox outTimeCheckBox;

  @NonNull
  public final RelativeLayout outTimeDescriptionLayout;

  @NonNull
  public final TextView outTimeTitle;

  private ContentInOutTimeStandardBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentInOutTimeSelection, @NonNull RelativeLayout inTimeBox,
      @NonNull Button inTimeButton, @NonNull CheckBox inTimeCheckBox,
      @NonNull RelativeLayout inTimeDescriptionLayout, @NonNull TextView inTimeTitle,
      @NonNull CardView kidsAllCard, @NonNull RelativeLayout outTimeBox,
      @NonNull Button outTimeButton, @NonNull CheckBox outTimeCheckBox,
      @NonNull RelativeLayout outTimeDescriptionLayout, @NonNull TextView outTimeTitle) {
    this.rootView = rootView;
    this.contentInOutTimeSelection = contentInOutTimeSelection;
    this.inTimeBox = inTimeBox;
    this.inTimeButton = inTimeButton;
    this.inTimeCheckBox = inTimeCheckBox;
    this.inTimeDescriptionLayout = inTimeDescriptionLayout;
    this.inTimeTitle = inTimeTitle;
    this.kidsAllCard = kidsAllCard;
    this.outTimeBox = outTimeBox;
    this.outTimeButton = outTimeButton;
    this.outTimeCheckBox = outTimeCheckBox;
    this.outTimeDescriptionLayout = outTimeDescriptionLayout;
    this.outTimeTitle = outTimeTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentInOutTimeStandardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent and no attach leaves the root detached, with no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentInOutTimeStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the inflated root instead of the parent; bind must
    // receive that root to find its children.
    View root = inflater.inflate(R.layout.content_in_out_time_standard, parent, false);
    // If attachToParent is true, parent must be non-null, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentInOutTimeStandardBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID set.
    int id;
    missingId: {
      // This cast comes first, so a root of any other type fails with ClassCastException before
      // any lookup runs.
      RelativeLayout contentInOutTimeSelection = (RelativeLayout) rootView;

      // The order of the in-time lookups, then the card, then the out-time lookups, decides which
      // ID is reported when several views are missing.
      id = R.id.in_time_box;
      RelativeLayout inTimeBox = rootView.findViewById(id);
      if (inTimeBox == null) {
        break missingId;
      }

      id = R.id.in_time_button;
      Button inTimeButton = rootView.findViewById(id);
      if (inTimeButton == null) {
        break missingId;
      }

      id = R.id.in_time_check_box;
      CheckBox inTimeCheckBox = rootView.findViewById(id);
      if (inTimeCheckBox == null) {
        break missingId;
      }

      id = R.id.in_time_description_layout;
      RelativeLayout inTimeDescriptionLayout = rootView.findViewById(id);
      if (inTimeDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.in_time_title;
      TextView inTimeTitle = rootView.findViewById(id);
      if (inTimeTitle == null) {
        break missingId;
      }

      id = R.id.kids_all_card;
      CardView kidsAllCard = rootView.findViewById(id);
      if (kidsAllCard == null) {
        break missingId;
      }

      id = R.id.out_time_box;
      RelativeLayout outTimeBox = rootView.findViewById(id);
      if (outTimeBox == null) {
        break missingId;
      }

      id = R.id.out_time_button;
      Button outTimeButton = rootView.findViewById(id);
      if (outTimeButton == null) {
        break missingId;
      }

      id = R.id.out_time_check_box;
      CheckBox outTimeCheckBox = rootView.findViewById(id);
      if (outTimeCheckBox == null) {
        break missingId;
      }

      id = R.id.out_time_description_layout;
      RelativeLayout outTimeDescriptionLayout = rootView.findViewById(id);
      if (outTimeDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.out_time_title;
      TextView outTimeTitle = rootView.findViewById(id);
      if (outTimeTitle == null) {
        break missingId;
      }

      // This repeated cast of rootView has already succeeded at the start of the block, so it
      // cannot throw here.
      return new ContentInOutTimeStandardBinding((RelativeLayout) rootView, contentInOutTimeSelection,
          inTimeBox, inTimeButton, inTimeCheckBox, inTimeDescriptionLayout, inTimeTitle,
          kidsAllCard, outTimeBox, outTimeButton, outTimeCheckBox, outTimeDescriptionLayout,
          outTimeTitle);
    }
    // For example, if only out_time_description_layout is missing, ten lookups pass and id still
    // holds that ID at the break; getResourceName turns it into its package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
