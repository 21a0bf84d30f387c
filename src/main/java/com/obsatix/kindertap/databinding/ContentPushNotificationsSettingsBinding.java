/*
 * Binds the views of the content_push_notifications_settings layout to typed fields so callers
 * reach them without their own lookups. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up two LinearLayout sections and twenty-two included blocks by id, and
 * wraps each included block in its own row, header or alert binding. The instance keeps no state
 * beyond these final references, all fixed at construction. If any required id is absent, bind
 * stops at the first one and throws instead of returning a partly filled binding.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Instances are made only by bind, since the constructor is private. Every field is final and
 * declared non-null, which holds because bind returns only after each lookup has succeeded.
 */
public final class ContentPushNotificationsSettingsBinding implements ViewBinding {
  /**
   * The view the layout was inflated from, or that bind was given. It is kept private and exposed
   * through getRoot as the ViewBinding contract requires.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The two section containers are found directly by id as LinearLayouts, without a nested
   * binding, unlike the settings blocks below, which each get one.
   */
  @NonNull
  public final LinearLayout notificationEnabledSection;

  @NonNull
  public final LinearLayout notificationPreferencesSection;

  /**
   * Each FragmentSettingsRowBinding field wraps the view that bind found under the matching id.
   * The nested binding is built once in bind and kept for the life of this binding, so reading the
   * same field twice gives the same object.
   */
  @NonNull
  public final FragmentSettingsRowBinding notificationsAttendancesEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsCalendarEventEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDelayLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDiaryActivityEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDiaryDinnerEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDiaryGenericEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDiaryLunchEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDiaryNapEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDiaryNoticeEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDiaryPeeEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDiaryPooEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDiarySnackAfternoonEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDiarySnackMorningEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsDocumentEnabledLayout;

  /**
   * The only field typed as FragmentSettingsAlertBinding; its view is wrapped by
   * FragmentSettingsAlertBinding.bind rather than by the row binding.
   */
  @NonNull
  public final FragmentSettingsAlertBinding notificationsEnabledAlertLayout;

  /**
   * The two header bindings, this one and notificationsPreferencesHeaderLayout, are built the same
   * way from their own ids.
   */
  @NonNull
  public final FragmentSettingsHeaderBinding notificationsEnabledHeaderLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsGeneralEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsLimitLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsMediasEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsMessagingEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding notificationsPaymentDeadlineEnabledLayout;

  @NonNull
  public final FragmentSettingsHeaderBinding notificationsPreferencesHeaderLayout;

  /**
   * Takes the already resolved views and nested bindings in the same order bind passes them. Since
   * nineteen parameters share the row binding type, swapping two of those arguments would still
   * compile and would attach the wrong row to a field.
   */
  private ContentPushNotificationsSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout notificationEnabledSection,
      @NonNull LinearLayout notificationPreferencesSection,
      @NonNull FragmentSettingsRowBinding notificationsAttendancesEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsCalendarEventEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDelayLayout,
      @NonNull FragmentSettingsRowBinding notificationsDiaryActivityEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDiaryDinnerEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDiaryGenericEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDiaryLunchEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDiaryNapEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDiaryNoticeEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDiaryPeeEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDiaryPooEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDiarySnackAfternoonEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDiarySnackMorningEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsDocumentEnabledLayout,
      @NonNull FragmentSettingsAlertBinding notificationsEnabledAlertLayout,
      @NonNull FragmentSettingsHeaderBinding notificationsEnabledHeaderLayout,
      @NonNull FragmentSettingsRowBinding notificationsGeneralEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsLimitLayout,
      @NonNull FragmentSettingsRowBinding notificationsMediasEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsMessagingEnabledLayout,
      @NonNull FragmentSettingsRowBinding notificationsPaymentDeadlineEnabledLayout,
      @NonNull FragmentSettingsHeaderBinding notificationsPreferencesHeaderLayout) {
    this.rootView = rootView;
    this.notificationEnabledSection = notificationEnabledSection;
    this.notificationPreferencesSection = notificationPreferencesSection;
    this.notificationsAttendancesEnabledLayout = notificationsAttendancesEnabledLayout;
    this.notificationsCalendarEventEnabledLayout = notificationsCalendarEventEnabledLayout;
    this.notificationsDelayLayout = notificationsDelayLayout;
    this.notificationsDiaryActivityEnabledLayout = notificationsDiaryActivityEnabledLayout;
    this.notificationsDiaryDinnerEnabledLayout = notificationsDiaryDinnerEnabledLayout;
    this.notificationsDiaryGenericEnabledLayout = notificationsDiaryGenericEnabledLayout;
    this.notificationsDiaryLunchEnabledLayout = notificationsDiaryLunchEnabledLayout;
    this.notificationsDiaryNapEnabledLayout = notificationsDiaryNapEnabledLayout;
    this.notificationsDiaryNoticeEnabledLayout = notificationsDiaryNoticeEnabledLayout;
    this.notificationsDiaryPeeEnabledLayout = notificationsDiaryPeeEnabledLayout;
    this.notificationsDiaryPooEnabledLayout = notificationsDiaryPooEnabledLayout;
    this.notificationsDiarySnackAfternoonEnabledLayout = notificationsDiarySnackAfternoonEnabledLayout;
    this.notificationsDiarySnackMorningEnabledLayout = notificationsDiarySnackMorningEnabledLayout;
    this.notificationsDocumentEnabledLayout = notificationsDocumentEnabledLayout;
    this.notificationsEnabledAlertLayout = notificationsEnabledAlertLayout;
    this.notificationsEnabledHeaderLayout = notificationsEnabledHeaderLayout;
    this.notificationsGeneralEnabledLayout = notificationsGeneralEnabledLayout;
    this.notificationsLimitLayout = notificationsLimitLayout;
    this.notificationsMediasEnabledLayout = notificationsMediasEnabledLayout;
    this.notificationsMessagingEnabledLayout = notificationsMessagingEnabledLayout;
    this.notificationsPaymentDeadlineEnabledLayout = notificationsPaymentDeadlineEnabledLayout;
    this.notificationsPreferencesHeaderLayout = notificationsPreferencesHeaderLayout;
  }

  /**
   * Returns the same root reference on every call: the LinearLayout cast from the view passed to
   * bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no layout parameters are taken from a container and nothing is
   * attached.
   */
  @NonNull
  public static ContentPushNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the attach step calls addView on
   * it directly.
   */
  @NonNull
  public static ContentPushNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot always false, so the inflater returns the layout's own root
    // rather than the parent. Passing parent still lets the root's layout parameters be resolved
    // against it, and attaching is done separately below.
    View root = inflater.inflate(R.layout.content_push_notifications_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a missing id throws only after the view has already
    // been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ContentPushNotificationsSettingsBinding bind(@NonNull View rootView) {
    // Holds the id most recently looked up, so that when a lookup fails, the code after the
    // labelled block knows which id to report.
    int id;
    // Every failed lookup leaves this block with break, and only a run in which all 24 lookups
    // succeed reaches the return inside it. For example, if notification_preferences_section is
    // absent, id still holds R.id.notification_preferences_section at the break. That name goes
    // into the exception message, and none of the later ids are searched.
    missingId: {
      id = R.id.notification_enabled_section;
      // findViewById searches the root and its descendants, so an id used twice in the layout
      // resolves to whichever match the search reaches first.
      LinearLayout notificationEnabledSection = rootView.findViewById(id);
      if (notificationEnabledSection == null) {
        break missingId;
      }

      // Each step stores its id before searching; keeping that order is what makes the error
      // message name the view that was actually missing.
      id = R.id.notification_preferences_section;
      LinearLayout notificationPreferencesSection = rootView.findViewById(id);
      if (notificationPreferencesSection == null) {
        break missingId;
      }

      id = R.id.notifications_attendances_enabled_layout;
      View notificationsAttendancesEnabledLayout = rootView.findViewById(id);
      if (notificationsAttendancesEnabledLayout == null) {
        break missingId;
      }
      // The included block is passed to FragmentSettingsRowBinding.bind right after its own null
      // check. A failure inside that call propagates from here before any later id in this list is
      // tried.
      FragmentSettingsRowBinding binding_notificationsAttendancesEnabledLayout = FragmentSettingsRowBinding.bind(notificationsAttendancesEnabledLayout);

      id = R.id.notifications_calendar_event_enabled_layout;
      View notificationsCalendarEventEnabledLayout = rootView.findViewById(id);
      if (notificationsCalendarEventEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsCalendarEventEnabledLayout = FragmentSettingsRowBinding.bind(notificationsCalendarEventEnabledLayout);

      id = R.id.notifications_delay_layout;
      View notificationsDelayLayout = rootView.findViewById(id);
      if (notificationsDelayLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDelayLayout = FragmentSettingsRowBinding.bind(notificationsDelayLayout);

      id = R.id.notifications_diary_activity_enabled_layout;
      View notificationsDiaryActivityEnabledLayout = rootView.findViewById(id);
      if (notificationsDiaryActivityEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDiaryActivityEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDiaryActivityEnabledLayout);

      id = R.id.notifications_diary_dinner_enabled_layout;
      View notificationsDiaryDinnerEnabledLayout = rootView.findViewById(id);
      if (notificationsDiaryDinnerEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDiaryDinnerEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDiaryDinnerEnabledLayout);

      id = R.id.notifications_diary_generic_enabled_layout;
      View notificationsDiaryGenericEnabledLayout = rootView.findViewById(id);
      if (notificationsDiaryGenericEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDiaryGenericEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDiaryGenericEnabledLayout);

      id = R.id.notifications_diary_lunch_enabled_layout;
      View notificationsDiaryLunchEnabledLayout = rootView.findViewById(id);
      if (notificationsDiaryLunchEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDiaryLunchEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDiaryLunchEnabledLayout);

      id = R.id.notifications_diary_nap_enabled_layout;
      View notificationsDiaryNapEnabledLayout = rootView.findViewById(id);
      if (notificationsDiaryNapEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDiaryNapEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDiaryNapEnabledLayout);

      id = R.id.notifications_diary_notice_enabled_layout;
      View notificationsDiaryNoticeEnabledLayout = rootView.findViewById(id);
      if (notificationsDiaryNoticeEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDiaryNoticeEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDiaryNoticeEnabledLayout);

      id = R.id.notifications_diary_pee_enabled_layout;
      View notificationsDiaryPeeEnabledLayout = rootView.findViewById(id);
      if (notificationsDiaryPeeEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDiaryPeeEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDiaryPeeEnabledLayout);

      id = R.id.notifications_diary_poo_enabled_layout;
      View notificationsDiaryPooEnabledLayout = rootView.findViewById(id);
      if (notificationsDiaryPooEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDiaryPooEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDiaryPooEnabledLayout);

      id = R.id.notifications_diary_snack_afternoon_enabled_layout;
      View notificationsDiarySnackAfternoonEnabledLayout = rootView.findViewById(id);
      if (notificationsDiarySnackAfternoonEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDiarySnackAfternoonEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDiarySnackAfternoonEnabledLayout);

      id = R.id.notifications_diary_snack_morning_enabled_layout;
      View notificationsDiarySnackMorningEnabledLayout = rootView.findViewById(id);
      if (notificationsDiarySnackMorningEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDiarySnackMorningEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDiarySnackMorningEnabledLayout);

      id = R.id.notifications_document_enabled_layout;
      View notificationsDocumentEnabledLayout = rootView.findViewById(id);
      if (notificationsDocumentEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsDocumentEnabledLayout = FragmentSettingsRowBinding.bind(notificationsDocumentEnabledLayout);

      id = R.id.notifications_enabled_alert_layout;
      View notificationsEnabledAlertLayout = rootView.findViewById(id);
      if (notificationsEnabledAlertLayout == null) {
        break missingId;
      }
      // The alert block goes to its own binding type, so its inner views are resolved by
      // FragmentSettingsAlertBinding.bind rather than by the row binding.
      FragmentSettingsAlertBinding binding_notificationsEnabledAlertLayout = FragmentSettingsAlertBinding.bind(notificationsEnabledAlertLayout);

      id = R.id.notifications_enabled_header_layout;
      View notificationsEnabledHeaderLayout = rootView.findViewById(id);
      if (notificationsEnabledHeaderLayout == null) {
        break missingId;
      }
      FragmentSettingsHeaderBinding binding_notificationsEnabledHeaderLayout = FragmentSettingsHeaderBinding.bind(notificationsEnabledHeaderLayout);

      id = R.id.notifications_general_enabled_layout;
      View notificationsGeneralEnabledLayout = rootView.findViewById(id);
      if (notificationsGeneralEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsGeneralEnabledLayout = FragmentSettingsRowBinding.bind(notificationsGeneralEnabledLayout);

      id = R.id.notifications_limit_layout;
      View notificationsLimitLayout = rootView.findViewById(id);
      if (notificationsLimitLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsLimitLayout = FragmentSettingsRowBinding.bind(notificationsLimitLayout);

      id = R.id.notifications_medias_enabled_layout;
      View notificationsMediasEnabledLayout = rootView.findViewById(id);
      if (notificationsMediasEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsMediasEnabledLayout = FragmentSettingsRowBinding.bind(notificationsMediasEnabledLayout);

      id = R.id.notifications_messaging_enabled_layout;
      View notificationsMessagingEnabledLayout = rootView.findViewById(id);
      if (notificationsMessagingEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsMessagingEnabledLayout = FragmentSettingsRowBinding.bind(notificationsMessagingEnabledLayout);

      id = R.id.notifications_payment_deadline_enabled_layout;
      View notificationsPaymentDeadlineEnabledLayout = rootView.findViewById(id);
      if (notificationsPaymentDeadlineEnabledLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_notificationsPaymentDeadlineEnabledLayout = FragmentSettingsRowBinding.bind(notificationsPaymentDeadlineEnabledLayout);

      id = R.id.notifications_preferences_header_layout;
      View notificationsPreferencesHeaderLayout = rootView.findViewById(id);
      if (notificationsPreferencesHeaderLayout == null) {
        break missingId;
      }
      // Last lookup; reaching the next line means every required view and nested binding was
      // found.
      FragmentSettingsHeaderBinding binding_notificationsPreferencesHeaderLayout = FragmentSettingsHeaderBinding.bind(notificationsPreferencesHeaderLayout);

      // The root is cast to LinearLayout only here, after all lookups, so a root of another type
      // fails with ClassCastException rather than the missing-view error. The arguments follow the
      // constructor's parameter order exactly.
      return new ContentPushNotificationsSettingsBinding((LinearLayout) rootView,
          notificationEnabledSection, notificationPreferencesSection,
          binding_notificationsAttendancesEnabledLayout, binding_notificationsCalendarEventEnabledLayout,
          binding_notificationsDelayLayout, binding_notificationsDiaryActivityEnabledLayout,
          binding_notificationsDiaryDinnerEnabledLayout, binding_notificationsDiaryGenericEnabledLayout,
          binding_notificationsDiaryLunchEnabledLayout, binding_notificationsDiaryNapEnabledLayout,
          binding_notificationsDiaryNoticeEnabledLayout, binding_notificationsDiaryPeeEnabledLayout,
          binding_notificationsDiaryPooEnabledLayout, binding_notificationsDiarySnackAfternoonEnabledLayout,
          binding_notificationsDiarySnackMorningEnabledLayout, binding_notificationsDocumentEnabledLayout,
          binding_notificationsEnabledAlertLayout, binding_notificationsEnabledHeaderLayout,
          binding_notificationsGeneralEnabledLayout, binding_notificationsLimitLayout,
          binding_notificationsMediasEnabledLayout, binding_notificationsMessagingEnabledLayout,
          binding_notificationsPaymentDeadlineEnabledLayout, binding_notificationsPreferencesHeaderLayout);
    }
    // Reached only through a break. getResourceName turns the stored numeric id into its full
    // resource name in package:type/entry form, so the message names the layout id rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown here instead of returning null, so callers of bind and
    // inflate never receive a binding with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
