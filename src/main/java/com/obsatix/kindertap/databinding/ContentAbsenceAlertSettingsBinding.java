/*
 * Binds the content_absence_alert_settings layout: an enable checkbox with its description blocks,
 * a custom time option with a button, a custom days option with one checkbox per weekday, and a
 * contacts area with a button and a RecyclerView, all inside a card. The inflate overloads inflate
 * the layout and hand the root to bind, which resolves each view by id; the private constructor
 * then stores the views as final public fields. The root serves twice, as the value returned by
 * getRoot and as the contentAbsenceAlertSettings field, which bind takes from the root instead of
 * looking it up.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Implements ViewBinding so that code working with any binding can reach the root through getRoot;
 * every other view is reached through the public fields.
 */
public final class ContentAbsenceAlertSettingsBinding implements ViewBinding {
  /**
   * Same object as contentAbsenceAlertSettings: both are the view passed to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout cardContent;

  @NonNull
  public final LinearLayout contactsBox;

  @NonNull
  public final AppCompatButton contactsButton;

  /**
   * Only the view reference is bound here; no adapter or layout manager is set, so the caller must
   * attach both before any rows appear.
   */
  @NonNull
  public final RecyclerView contactsRecyclerView;

  /**
   * Not found by id: bind assigns the root view here, so unlike the other fields it can never
   * cause a missing-view exception.
   */
  @NonNull
  public final RelativeLayout contentAbsenceAlertSettings;

  @NonNull
  public final LinearLayout customDaysBox;

  @NonNull
  public final CheckBox customDaysCheckBox;

  @NonNull
  public final RelativeLayout customDaysDescriptionLayout;

  @NonNull
  public final RelativeLayout customDaysEnableBox;

  @NonNull
  public final RelativeLayout customTimeBox;

  @NonNull
  public final Button customTimeButton;

  @NonNull
  public final CheckBox customTimeCheckBox;

  @NonNull
  public final RelativeLayout customTimeDescriptionLayout;

  @NonNull
  public final RelativeLayout customTimeEnableBox;

  @NonNull
  public final TextView customTimeTitle;

  @NonNull
  public final RelativeLayout disableDescriptionLayout;

  @NonNull
  public final RelativeLayout enableBox;

  @NonNull
  public final CheckBox enableCheckBox;

  @NonNull
  public final RelativeLayout enableDescriptionLayout;

  @NonNull
  public final RelativeLayout enableSeparator;

  /**
   * The seven weekday checkboxes are declared in alphabetical order, Friday first, matching the
   * constructor's parameter order rather than the order of the week.
   */
  @NonNull
  public final CheckBox fridayCheckBox;

  @NonNull
  public final CheckBox mondayCheckBox;

  @NonNull
  public final CheckBox saturdayCheckBox;

  @NonNull
  public final CardView settingsCard;

  @NonNull
  public final CheckBox sundayCheckBox;

  @NonNull
  public final CheckBox thursdayCheckBox;

  @NonNull
  public final CheckBox tuesdayCheckBox;

  @NonNull
  public final CheckBox wednesdayCheckBox;

  /**
   * Called only from bind. The 29 arguments are positional and many share a type, so swapping two
   * RelativeLayout or CheckBox arguments here or at the call site would compile and silently bind
   * the wrong views.
   */
  private ContentAbsenceAlertSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout cardContent, @NonNull LinearLayout contactsBox,
      @NonNull AppCompatButton contactsButton, @NonNull RecyclerView contactsRecyclerView,
      @NonNull RelativeLayout contentAbsenceAlertSettings, @NonNull LinearLayout customDaysBox,
      @NonNull CheckBox customDaysCheckBox,
      @NonNull RelativeLayout customDaysDescriptionLayout,
      @NonNull RelativeLayout customDaysEnableBox, @NonNull RelativeLayout customTimeBox,
      @NonNull Button customTimeButton, @NonNull CheckBox customTimeCheckBox,
      @NonNull RelativeLayout customTimeDescriptionLayout,
      @NonNull RelativeLayout customTimeEnableBox, @NonNull TextView customTimeTitle,
      @NonNull RelativeLayout disableDescriptionLayout, @NonNull RelativeLayout enableBox,
      @NonNull CheckBox enableCheckBox, @NonNull RelativeLayout enableDescriptionLayout,
      @NonNull RelativeLayout enableSeparator, @NonNull CheckBox fridayCheckBox,
      @NonNull CheckBox mondayCheckBox, @NonNull CheckBox saturdayCheckBox,
      @NonNull CardView settingsCard, @NonNull CheckBox sundayCheckBox,
      @NonNull CheckBox thursdayCheckBox, @NonNull CheckBox tuesdayCheckBox,
      @NonNull CheckBox wednesdayCheckBox) {
    this.rootView = rootView;
    this.cardContent = cardContent;
    this.contactsBox = contactsBox;
    this.contactsButton = contactsButton;
    this.contactsRecyclerView = contactsRecyclerView;
    this.contentAbsenceAlertSettings = contentAbsenceAlertSettings;
    this.customDaysBox = customDaysBox;
    this.customDaysCheckBox = customDaysCheckBox;
    this.customDaysDescriptionLayout = customDaysDescriptionLayout;
    this.customDaysEnableBox = customDaysEnableBox;
    this.customTimeBox = customTimeBox;
    this.customTimeButton = customTimeButton;
    this.customTimeCheckBox = customTimeCheckBox;
    this.customTimeDescriptionLayout = customTimeDescriptionLayout;
    this.customTimeEnableBox = customTimeEnableBox;
    this.customTimeTitle = customTimeTitle;
    this.disableDescriptionLayout = disableDescriptionLayout;
    this.enableBox = enableBox;
    this.enableCheckBox = enableCheckBox;
    this.enableDescriptionLayout = enableDescriptionLayout;
    this.enableSeparator = enableSeparator;
    this.fridayCheckBox = fridayCheckBox;
    this.mondayCheckBox = mondayCheckBox;
    this.saturdayCheckBox = saturdayCheckBox;
    this.settingsCard = settingsCard;
    this.sundayCheckBox = sundayCheckBox;
    this.thursdayCheckBox = thursdayCheckBox;
    this.tuesdayCheckBox = tuesdayCheckBox;
    this.wednesdayCheckBox = wednesdayCheckBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent and no attachment; the returned root has no container layout
   * params until the caller adds it somewhere.
   */
  @NonNull
  public static ContentAbsenceAlertSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentAbsenceAlertSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that inflate returns the RelativeLayout root itself, which bind
    // needs; the parent still shapes the root's layout params, and attaching is done by the
    // explicit addView below.
    View root = inflater.inflate(R.layout.content_absence_alert_settings, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required views in the declared order; the first absent one decides the reported id.
   */
  @NonNull
  public static ContentAbsenceAlertSettingsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.card_content;
      LinearLayout cardContent = rootView.findViewById(id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.contacts_box;
      LinearLayout contactsBox = rootView.findViewById(id);
      if (contactsBox == null) {
        break missingId;
      }

      id = R.id.contacts_button;
      AppCompatButton contactsButton = rootView.findViewById(id);
      if (contactsButton == null) {
        break missingId;
      }

      id = R.id.contacts_recycler_view;
      RecyclerView contactsRecyclerView = rootView.findViewById(id);
      if (contactsRecyclerView == null) {
        break missingId;
      }

      // Taken from the root directly between two lookups, so it leaves id unchanged. If the root
      // is not a RelativeLayout, this cast throws ClassCastException before the remaining lookups
      // run.
      RelativeLayout contentAbsenceAlertSettings = (RelativeLayout) rootView;

      id = R.id.custom_days_box;
      LinearLayout customDaysBox = rootView.findViewById(id);
      if (customDaysBox == null) {
        break missingId;
      }

      id = R.id.custom_days_check_box;
      CheckBox customDaysCheckBox = rootView.findViewById(id);
      if (customDaysCheckBox == null) {
        break missingId;
      }

      id = R.id.custom_days_description_layout;
      RelativeLayout customDaysDescriptionLayout = rootView.findViewById(id);
      if (customDaysDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.custom_days_enable_box;
      RelativeLayout customDaysEnableBox = rootView.findViewById(id);
      if (customDaysEnableBox == null) {
        break missingId;
      }

      id = R.id.custom_time_box;
      RelativeLayout customTimeBox = rootView.findViewById(id);
      if (customTimeBox == null) {
        break missingId;
      }

      id = R.id.custom_time_button;
      Button customTimeButton = rootView.findViewById(id);
      if (customTimeButton == null) {
        break missingId;
      }

      id = R.id.custom_time_check_box;
      CheckBox customTimeCheckBox = rootView.findViewById(id);
      if (customTimeCheckBox == null) {
        break missingId;
      }

      id = R.id.custom_time_description_layout;
      RelativeLayout customTimeDescriptionLayout = rootView.findViewById(id);
      if (customTimeDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.custom_time_enable_box;
      RelativeLayout customTimeEnableBox = rootView.findViewById(id);
      if (customTimeEnableBox == null) {
        break missingId;
      }

      id = R.id.custom_time_title;
      TextView customTimeTitle = rootView.findViewById(id);
      if (customTimeTitle == null) {
        break missingId;
      }

      id = R.id.disable_description_layout;
      RelativeLayout disableDescriptionLayout = rootView.findViewById(id);
      if (disableDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.enable_box;
      RelativeLayout enableBox = rootView.findViewById(id);
      if (enableBox == null) {
        break missingId;
      }

      id = R.id.enable_check_box;
      CheckBox enableCheckBox = rootView.findViewById(id);
      if (enableCheckBox == null) {
        break missingId;
      }

      id = R.id.enable_description_layout;
      RelativeLayout enableDescriptionLayout = rootView.findViewById(id);
      if (enableDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.enable_separator;
      RelativeLayout enableSeparator = rootView.findViewById(id);
      if (enableSeparator == null) {
        break missingId;
      }

      id = R.id.friday_check_box;
      CheckBox fridayCheckBox = rootView.findViewById(id);
      if (fridayCheckBox == null) {
        break missingId;
      }

      id = R.id.monday_check_box;
      CheckBox mondayCheckBox = rootView.findViewById(id);
      if (mondayCheckBox == null) {
        break missingId;
      }

      id = R.id.saturday_check_box;
      CheckBox saturdayCheckBox = rootView.findViewById(id);
      if (saturdayCheckBox == null) {
        break missingId;
      }

      // The card is looked up from the root like any other descendant; findViewById searches the
      // whole subtree, so nesting depth does not matter as long as each id is present.
      id = R.id.settings_card;
      CardView settingsCard = rootView.findViewById(id);
      if (settingsCard == null) {
        break missingId;
      }

      id = R.id.sunday_check_box;
      CheckBox sundayCheckBox = rootView.findViewById(id);
      if (sundayCheckBox == null) {
        break missingId;
      }

      id = R.id.thursday_check_box;
      CheckBox thursdayCheckBox = rootView.findViewById(id);
      if (thursdayCheckBox == null) {
        break missingId;
      }

      id = R.id.tuesday_check_box;
      CheckBox tuesdayCheckBox = rootView.findViewById(id);
      if (tuesdayCheckBox == null) {
        break missingId;
      }

      id = R.id.wednesday_check_box;
      CheckBox wednesdayCheckBox = rootView.findViewById(id);
      if (wednesdayCheckBox == null) {
        break missingId;
      }

      // Repeats the RelativeLayout cast already done for contentAbsenceAlertSettings, so rootView
      // and that field end up as the same object.
      return new ContentAbsenceAlertSettingsBinding((RelativeLayout) rootView, cardContent,
          contactsBox, contactsButton, contactsRecyclerView, contentAbsenceAlertSettings,
          customDaysBox, customDaysCheckBox, customDaysDescriptionLayout, customDaysEnableBox,
          customTimeBox, customTimeButton, customTimeCheckBox, customTimeDescriptionLayout,
          customTimeEnableBox, customTimeTitle, disableDescriptionLayout, enableBox, enableCheckBox,
          enableDescriptionLayout, enableSeparator, fridayCheckBox, mondayCheckBox,
          saturdayCheckBox, settingsCard, sundayCheckBox, thursdayCheckBox, tuesdayCheckBox,
          wednesdayCheckBox);
    }
    // Reached only through a break, with id set to the view that failed. For example, if
    // custom_time_button is missing but every view before it exists, the message names that
    // resource and the later views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
