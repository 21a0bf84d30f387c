/*
 * Gives typed access to the in/out time selection layout, whose RelativeLayout root holds an
 * in-time button and title, an out-time box with button, checkbox and title, an info layout with
 * text, and a kids list section with a title, description and a card. inflate creates the layout
 * detached, adds it to a parent only on request, and passes the root to bind. bind casts the root,
 * resolves twelve children by ID in a fixed order, and either returns the binding or throws with
 * the first missing ID. The root object is exposed twice, through getRoot() and through
 * contentInOutTimeSelection.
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
 * Every public field is non-null once an instance exists, since bind is the only path to the
 * private constructor and it returns only after all lookups succeed.
 */
public final class ContentInOutTimeSelectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This holds the very same object as rootView; bind takes it from the cast root rather than from
   * an ID lookup.
   */
  @NonNull
  public final RelativeLayout contentInOutTimeSelection;

  @NonNull
  public final Button inTimeButton;

  @NonNull
  public final TextView inTimeTitle;

  @NonNull
  public final RelativeLayout infoLayout;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final CardView kidsAllCard;

  @NonNull
  public final TextView kidsListDescription;

  @NonNull
  public final RelativeLayout kidsListLayout;

  @NonNull
  public final TextView kidsListTitle;

  @NonNull
  public final RelativeLayout outTimeBox;

  @NonNull
  public final Button outTimeButton;

  @NonNull
  public final CheckBox outTimeCheckBox;

  @NonNull
  public final TextView outTimeTitle;

  private ContentInOutTimeSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentInOutTimeSelection, @NonNull Button inTimeButton,
      @NonNull TextView inTimeTitle, @NonNull RelativeLayout infoLayout, @NonNull TextView infoText,
      @NonNull CardView kidsAllCard, @NonNull TextView kidsListDescription,
      @NonNull RelativeLayout kidsListLayout, @NonNull TextView kidsListTitle,
      @NonNull RelativeLayout outTimeBox, @NonNull Button outTimeButton,
      @NonNull CheckBox outTimeCheckBox, @NonNull TextView outTimeTitle) {
    this.rootView = rootView;
    this.contentInOutTimeSelection = contentInOutTimeSelection;
    this.inTimeButton = inTimeButton;
    this.inTimeTitle = inTimeTitle;
    this.infoLayout = infoLayout;
    this.infoText = infoText;
    this.kidsAllCard = kidsAllCard;
    this.kidsListDescription = kidsListDescription;
    this.kidsListLayout = kidsListLayout;
    this.kidsListTitle = kidsListTitle;
    this.outTimeBox = outTimeBox;
    this.outTimeButton = outTimeButton;
    this.outTimeCheckBox = outTimeCheckBox;
    this.outTimeTitle = outTimeTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentInOutTimeSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and stays unattached
    // until the caller adds getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentInOutTimeSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so that inflate returns the layout's own root rather than the
    // parent, which is what bind has to search.
    View root = inflater.inflate(R.layout.content_in_out_time_selection, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentInOutTimeSelectionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID set.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException before any missing child can be reported.
      RelativeLayout contentInOutTimeSelection = (RelativeLayout) rootView;

      // Lookups go in this order, and the first null ends the block; with in_time_button and
      // out_time_title both missing, only in_time_button is reported.
      id = R.id.in_time_button;
      Button inTimeButton = rootView.findViewById(id);
      if (inTimeButton == null) {
        break missingId;
      }

      id = R.id.in_time_title;
      TextView inTimeTitle = rootView.findViewById(id);
      if (inTimeTitle == null) {
        break missingId;
      }

      id = R.id.info_layout;
      RelativeLayout infoLayout = rootView.findViewById(id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.kids_all_card;
      CardView kidsAllCard = rootView.findViewById(id);
      if (kidsAllCard == null) {
        break missingId;
      }

      id = R.id.kids_list_description;
      TextView kidsListDescription = rootView.findViewById(id);
      if (kidsListDescription == null) {
        break missingId;
      }

      id = R.id.kids_list_layout;
      RelativeLayout kidsListLayout = rootView.findViewById(id);
      if (kidsListLayout == null) {
        break missingId;
      }

      id = R.id.kids_list_title;
      TextView kidsListTitle = rootView.findViewById(id);
      if (kidsListTitle == null) {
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

      id = R.id.out_time_title;
      TextView outTimeTitle = rootView.findViewById(id);
      if (outTimeTitle == null) {
        break missingId;
      }

      // The second cast of rootView cannot fail, because the same cast has already succeeded at
      // the start of the block.
      return new ContentInOutTimeSelectionBinding((RelativeLayout) rootView,
          contentInOutTimeSelection, inTimeButton, inTimeTitle, infoLayout, infoText, kidsAllCard,
          kidsListDescription, kidsListLayout, kidsListTitle, outTimeBox, outTimeButton,
          outTimeCheckBox, outTimeTitle);
    }
    // getResourceName turns the int held in id into the package:type/name form, so the exception
    // message says which layout child is absent instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
