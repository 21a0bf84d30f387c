/*
 * Binds one contact row of the absence-alert settings: a first-line layout, a description text, a
 * more-options button, and SMS and voice checkboxes, with the RelativeLayout root returned by
 * getRoot. Either inflate path leads to bind, which checks the five views in order and throws with
 * the first missing id.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Binding for the contact row part of the absence alert settings content.
 */
public final class ContentAbsenceAlertSettingsContactRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout firstLine;

  @NonNull
  public final ImageButton menuMore;

  @NonNull
  public final TextView numberDescription;

  @NonNull
  public final CheckBox smsCheckBox;

  @NonNull
  public final CheckBox voiceCheckBox;

  /**
   * Reached only from bind, with every view already checked for null; field and parameter order
   * match.
   */
  private ContentAbsenceAlertSettingsContactRowBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout firstLine, @NonNull ImageButton menuMore,
      @NonNull TextView numberDescription, @NonNull CheckBox smsCheckBox,
      @NonNull CheckBox voiceCheckBox) {
    this.rootView = rootView;
    this.firstLine = firstLine;
    this.menuMore = menuMore;
    this.numberDescription = numberDescription;
    this.smsCheckBox = smsCheckBox;
    this.voiceCheckBox = voiceCheckBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentAbsenceAlertSettingsContactRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * For a RecyclerView row, pass the list as parent with attachToParent false: the parent gives
   * the row matching layout params, and the RecyclerView adds the view itself.
   */
  @NonNull
  public static ContentAbsenceAlertSettingsContactRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_absence_alert_settings_contact_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up firstLine, menuMore, numberDescription, smsCheckBox and voiceCheckBox in that order;
   * the root is cast to RelativeLayout only after all five are found.
   */
  @NonNull
  public static ContentAbsenceAlertSettingsContactRowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.first_line;
      RelativeLayout firstLine = rootView.findViewById(id);
      if (firstLine == null) {
        break missingId;
      }

      id = R.id.menu_more;
      ImageButton menuMore = rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      id = R.id.number_description;
      TextView numberDescription = rootView.findViewById(id);
      if (numberDescription == null) {
        break missingId;
      }

      id = R.id.sms_check_box;
      CheckBox smsCheckBox = rootView.findViewById(id);
      if (smsCheckBox == null) {
        break missingId;
      }

      id = R.id.voice_check_box;
      CheckBox voiceCheckBox = rootView.findViewById(id);
      if (voiceCheckBox == null) {
        break missingId;
      }

      return new ContentAbsenceAlertSettingsContactRowBinding((RelativeLayout) rootView, firstLine,
          menuMore, numberDescription, smsCheckBox, voiceCheckBox);
    }
    // id holds the failed lookup: with first_line and menu_more found but number_description
    // absent, the message names number_description's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
