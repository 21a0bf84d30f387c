/*
 * Binds the parent_content_justification_insert layout: a RelativeLayout root holding a start date
 * button with its title, a stop date button with a check box, a text input with its title, and the
 * layouts around them. inflate creates the tree and passes its root to bind. bind resolves each
 * view by id and throws on the first one absent, so a returned binding has every field set.
 * parentContentJustificationInsert is the one field not found by a search, because it is the root
 * view itself.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ParentContentJustificationInsertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button dateStartButton;

  @NonNull
  public final RelativeLayout dateStartLayout;

  @NonNull
  public final TextView dateStartTitle;

  @NonNull
  public final Button dateStopButton;

  @NonNull
  public final CheckBox dateStopCheckBox;

  @NonNull
  public final LinearLayout elementLayout;

  /**
   * Same object as rootView and the value of getRoot, since bind casts the root into this field
   * instead of looking it up.
   */
  @NonNull
  public final RelativeLayout parentContentJustificationInsert;

  /**
   * Typed as TextInputEditText, so the view under text_edit must be that class or a subclass, or
   * the cast in bind throws ClassCastException.
   */
  @NonNull
  public final TextInputEditText textEdit;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final RelativeLayout timeStopCheckLayout;

  @NonNull
  public final RelativeLayout timeStopLayout;

  /**
   * Private, so only bind creates instances, after every view argument has passed its null check;
   * the argument order must match the call in bind.
   */
  private ParentContentJustificationInsertBinding(@NonNull RelativeLayout rootView,
      @NonNull Button dateStartButton, @NonNull RelativeLayout dateStartLayout,
      @NonNull TextView dateStartTitle, @NonNull Button dateStopButton,
      @NonNull CheckBox dateStopCheckBox, @NonNull LinearLayout elementLayout,
      @NonNull RelativeLayout parentContentJustificationInsert, @NonNull TextInputEditText textEdit,
      @NonNull TextView textTitle, @NonNull RelativeLayout timeStopCheckLayout,
      @NonNull RelativeLayout timeStopLayout) {
    this.rootView = rootView;
    this.dateStartButton = dateStartButton;
    this.dateStartLayout = dateStartLayout;
    this.dateStartTitle = dateStartTitle;
    this.dateStopButton = dateStopButton;
    this.dateStopCheckBox = dateStopCheckBox;
    this.elementLayout = elementLayout;
    this.parentContentJustificationInsert = parentContentJustificationInsert;
    this.textEdit = textEdit;
    this.textTitle = textTitle;
    this.timeStopCheckLayout = timeStopCheckLayout;
    this.timeStopLayout = timeStopLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentContentJustificationInsertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentContentJustificationInsertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the returned view is the layout root, which bind needs; a given
    // parent still shapes the root's LayoutParams.
    View root = inflater.inflate(R.layout.parent_content_justification_insert, parent, false);
    // A true flag with a null parent throws NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentContentJustificationInsertBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the error below, with its id in "id".
    int id;
    missingId: {
      // Checks run in field order, and the first absent id ends the search, so only that id
      // appears in the error.
      id = R.id.date_start_button;
      Button dateStartButton = (Button) rootView.findViewById(id);
      if (dateStartButton == null) {
        break missingId;
      }

      id = R.id.date_start_layout;
      RelativeLayout dateStartLayout = (RelativeLayout) rootView.findViewById(id);
      if (dateStartLayout == null) {
        break missingId;
      }

      id = R.id.date_start_title;
      TextView dateStartTitle = (TextView) rootView.findViewById(id);
      if (dateStartTitle == null) {
        break missingId;
      }

      id = R.id.date_stop_button;
      Button dateStopButton = (Button) rootView.findViewById(id);
      if (dateStopButton == null) {
        break missingId;
      }

      id = R.id.date_stop_check_box;
      CheckBox dateStopCheckBox = (CheckBox) rootView.findViewById(id);
      if (dateStopCheckBox == null) {
        break missingId;
      }

      id = R.id.element_layout;
      LinearLayout elementLayout = (LinearLayout) rootView.findViewById(id);
      if (elementLayout == null) {
        break missingId;
      }

      // The root is used directly, with no lookup and no null check, so this step can never break
      // out of the block; a root that is not a RelativeLayout throws ClassCastException here
      // instead.
      RelativeLayout parentContentJustificationInsert = (RelativeLayout) rootView;

      id = R.id.text_edit;
      TextInputEditText textEdit = (TextInputEditText) rootView.findViewById(id);
      if (textEdit == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = (TextView) rootView.findViewById(id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.time_stop_check_layout;
      RelativeLayout timeStopCheckLayout = (RelativeLayout) rootView.findViewById(id);
      if (timeStopCheckLayout == null) {
        break missingId;
      }

      id = R.id.time_stop_layout;
      RelativeLayout timeStopLayout = (RelativeLayout) rootView.findViewById(id);
      if (timeStopLayout == null) {
        break missingId;
      }

      // Reached only when all ten lookups found their views; rootView is passed twice, once as the
      // root and once as parentContentJustificationInsert.
      return new ParentContentJustificationInsertBinding((RelativeLayout) rootView, dateStartButton,
          dateStartLayout, dateStartTitle, dateStopButton, dateStopCheckBox, elementLayout,
          parentContentJustificationInsert, textEdit, textTitle, timeStopCheckLayout,
          timeStopLayout);
    }
    // Turns the id left in "id" into a readable resource name of the form package:id/entry so the
    // message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
