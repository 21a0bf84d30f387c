/*
 * Binds the settings screen layout to typed fields, so callers reach each settings row, section
 * header and section container without doing their own view lookups. A caller gets an instance
 * from inflate, which inflates R.layout.fragment_settings and hands the root to bind, or by
 * calling bind on a root that is already inflated. bind walks the ids one at a time. It wraps row
 * views with FragmentSettingsRowBinding.bind and header views with
 * FragmentSettingsHeaderBinding.bind, keeps section containers as plain LinearLayouts, and passes
 * everything to the private constructor. The instance then holds only final references and never
 * repeats a lookup, so it reflects the view tree as it was at bind time.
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
 * Holds the root LinearLayout plus forty views found beneath it: thirty row bindings, five header
 * bindings and five section LinearLayouts. They are grouped by id prefix into access control,
 * camera, generic info, green pass and time tracker. Each field is final and non-null once bind
 * returns, because bind throws rather than build a partial instance.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * The view bind was given, cast to LinearLayout. getRoot returns it, and every other field was
   * found by searching from it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Rows whose ids start with access_control_1_. Each wraps the view found under its id, converted
   * through FragmentSettingsRowBinding.bind.
   */
  @NonNull
  public final FragmentSettingsRowBinding accessControl1DirectionLayout;

  @NonNull
  public final FragmentSettingsRowBinding accessControl1ManualCodeLayout;

  @NonNull
  public final FragmentSettingsRowBinding accessControl1UrlLayout;

  @NonNull
  public final FragmentSettingsRowBinding accessControl1UserTypeLayout;

  /**
   * The same four rows for the access_control_2_ ids. A view carries one id, so these are
   * different views from the first group, and changing one group's row leaves the other's
   * untouched.
   */
  @NonNull
  public final FragmentSettingsRowBinding accessControl2DirectionLayout;

  @NonNull
  public final FragmentSettingsRowBinding accessControl2ManualCodeLayout;

  @NonNull
  public final FragmentSettingsRowBinding accessControl2UrlLayout;

  @NonNull
  public final FragmentSettingsRowBinding accessControl2UserTypeLayout;

  /**
   * Row found under access_control_enabled_layout, outside the two numbered groups.
   */
  @NonNull
  public final FragmentSettingsRowBinding accessControlEnabledLayout;

  /**
   * Header binding for the access-control section. FragmentSettingsHeaderBinding.bind has already
   * cast its root to RelativeLayout and required a section_title TextView inside it.
   */
  @NonNull
  public final FragmentSettingsHeaderBinding accessControlHeaderLayout;

  /**
   * Section container kept as the LinearLayout itself rather than wrapped in a binding. The same
   * holds for the other four fields ending in Section.
   */
  @NonNull
  public final LinearLayout accessControlSection;

  /**
   * Camera header binding, built the same way as accessControlHeaderLayout.
   */
  @NonNull
  public final FragmentSettingsHeaderBinding cameraHeaderLayout;

  /**
   * Camera container, checked right after the camera header and before the two camera rows.
   */
  @NonNull
  public final LinearLayout cameraSection;

  /**
   * The two camera rows, each bound from the view under its camera_ prefixed id.
   */
  @NonNull
  public final FragmentSettingsRowBinding cameraShowCapturedImageWithIntentLayout;

  @NonNull
  public final FragmentSettingsRowBinding cameraUseIntegratedCameraWhenPossibleLayout;

  /**
   * Generic-info rows. bind looks them up only after both camera rows were found.
   */
  @NonNull
  public final FragmentSettingsRowBinding genericInfoAppVersionLayout;

  @NonNull
  public final FragmentSettingsRowBinding genericInfoCustomerCodeLayout;

  @NonNull
  public final FragmentSettingsHeaderBinding genericInfoHeaderLayout;

  /**
   * Generic-info container, looked up right after the generic-info header.
   */
  @NonNull
  public final LinearLayout genericInfoSection;

  /**
   * Green-pass rows. bind reaches these only after every access-control, camera and generic-info
   * view was found, so a missing earlier view is reported instead, even if one of these is also
   * absent.
   */
  @NonNull
  public final FragmentSettingsRowBinding greenPassAudioAlarmLayout;

  @NonNull
  public final FragmentSettingsRowBinding greenPassEmployeeAnamnesisEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding greenPassEmployeeEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding greenPassEmployeeSuperGpEnabledLayout;

  /**
   * Green-pass header, looked up between the employee rows and the inspectors row, because lookup
   * order follows the id names alphabetically.
   */
  @NonNull
  public final FragmentSettingsHeaderBinding greenPassHeaderLayout;

  @NonNull
  public final FragmentSettingsRowBinding greenPassInspectorsLayout;

  @NonNull
  public final FragmentSettingsRowBinding greenPassParentAnamnesisEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding greenPassParentEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding greenPassParentSuperGpEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding greenPassReadTimeoutLayout;

  /**
   * Green-pass container, the last green-pass view bind checks.
   */
  @NonNull
  public final LinearLayout greenPassSection;

  /**
   * Time-tracker rows, looked up last. If every earlier view exists, a missing one of these is the
   * id that gets reported.
   */
  @NonNull
  public final FragmentSettingsRowBinding timeTrackerCardAssociationLayout;

  @NonNull
  public final FragmentSettingsRowBinding timeTrackerCardTimeoutLayout;

  @NonNull
  public final FragmentSettingsRowBinding timeTrackerEnabledLayout;

  @NonNull
  public final FragmentSettingsRowBinding timeTrackerExitCodeLayout;

  /**
   * Time-tracker header, bound through FragmentSettingsHeaderBinding.bind like the other four
   * headers.
   */
  @NonNull
  public final FragmentSettingsHeaderBinding timeTrackerHeaderLayout;

  @NonNull
  public final FragmentSettingsRowBinding timeTrackerLocationsLayout;

  /**
   * Time-tracker container. bind checks it between the locations row and the show-diary row.
   */
  @NonNull
  public final LinearLayout timeTrackerSection;

  /**
   * Time-tracker rows found after timeTrackerSection. Like every row, they are
   * FragmentSettingsRowBinding instances, not raw views.
   */
  @NonNull
  public final FragmentSettingsRowBinding timeTrackerShowDiaryLayout;

  @NonNull
  public final FragmentSettingsRowBinding timeTrackerShowRechargesLayout;

  /**
   * Row under time_tracker_standby_timeout_layout, the final id bind checks before it builds the
   * instance.
   */
  @NonNull
  public final FragmentSettingsRowBinding timeTrackerStandbyTimeoutLayout;

  /**
   * Only bind calls this, after every lookup succeeded, so no argument is null. The parameters
   * share types in long runs, so swapping two row arguments would still compile but wire fields to
   * the wrong rows. bind's argument list must match this parameter list exactly.
   */
  private FragmentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentSettingsRowBinding accessControl1DirectionLayout,
      @NonNull FragmentSettingsRowBinding accessControl1ManualCodeLayout,
      @NonNull FragmentSettingsRowBinding accessControl1UrlLayout,
      @NonNull FragmentSettingsRowBinding accessControl1UserTypeLayout,
      @NonNull FragmentSettingsRowBinding accessControl2DirectionLayout,
      @NonNull FragmentSettingsRowBinding accessControl2ManualCodeLayout,
      @NonNull FragmentSettingsRowBinding accessControl2UrlLayout,
      @NonNull FragmentSettingsRowBinding accessControl2UserTypeLayout,
      @NonNull FragmentSettingsRowBinding accessControlEnabledLayout,
      @NonNull FragmentSettingsHeaderBinding accessControlHeaderLayout,
      @NonNull LinearLayout accessControlSection,
      @NonNull FragmentSettingsHeaderBinding cameraHeaderLayout,
      @NonNull LinearLayout cameraSection,
      @NonNull FragmentSettingsRowBinding cameraShowCapturedImageWithIntentLayout,
      @NonNull FragmentSettingsRowBinding cameraUseIntegratedCameraWhenPossibleLayout,
      @NonNull FragmentSettingsRowBinding genericInfoAppVersionLayout,
      @NonNull FragmentSettingsRowBinding genericInfoCustomerCodeLayout,
      @NonNull FragmentSettingsHeaderBinding genericInfoHeaderLayout,
      @NonNull LinearLayout genericInfoSection,
      @NonNull FragmentSettingsRowBinding greenPassAudioAlarmLayout,
      @NonNull FragmentSettingsRowBinding greenPassEmployeeAnamnesisEnabledLayout,
      @NonNull FragmentSettingsRowBinding greenPassEmployeeEnabledLayout,
      @NonNull FragmentSettingsRowBinding greenPassEmployeeSuperGpEnabledLayout,
      @NonNull FragmentSettingsHeaderBinding greenPassHeaderLayout,
      @NonNull FragmentSettingsRowBinding greenPassInspectorsLayout,
      @NonNull FragmentSettingsRowBinding greenPassParentAnamnesisEnabledLayout,
      @NonNull FragmentSettingsRowBinding greenPassParentEnabledLayout,
      @NonNull FragmentSettingsRowBinding greenPassParentSuperGpEnabledLayout,
      @NonNull FragmentSettingsRowBinding greenPassReadTimeoutLayout,
      @NonNull LinearLayout greenPassSection,
      @NonNull FragmentSettingsRowBinding timeTrackerCardAssociationLayout,
      @NonNull FragmentSettingsRowBinding timeTrackerCardTimeoutLayout,
      @NonNull FragmentSettingsRowBinding timeTrackerEnabledLayout,
      @NonNull FragmentSettingsRowBinding timeTrackerExitCodeLayout,
      @NonNull FragmentSettingsHeaderBinding timeTrackerHeaderLayout,
      @NonNull FragmentSettingsRowBinding timeTrackerLocationsLayout,
      @NonNull LinearLayout timeTrackerSection,
      @NonNull FragmentSettingsRowBinding timeTrackerShowDiaryLayout,
      @NonNull FragmentSettingsRowBinding timeTrackerShowRechargesLayout,
      @NonNull FragmentSettingsRowBinding timeTrackerStandbyTimeoutLayout) {
    // Plain assignments with no checking, so each field keeps the exact object bind produced.
    this.rootView = rootView;
    this.accessControl1DirectionLayout = accessControl1DirectionLayout;
    this.accessControl1ManualCodeLayout = accessControl1ManualCodeLayout;
    this.accessControl1UrlLayout = accessControl1UrlLayout;
    this.accessControl1UserTypeLayout = accessControl1UserTypeLayout;
    this.accessControl2DirectionLayout = accessControl2DirectionLayout;
    this.accessControl2ManualCodeLayout = accessControl2ManualCodeLayout;
    this.accessControl2UrlLayout = accessControl2UrlLayout;
    this.accessControl2UserTypeLayout = accessControl2UserTypeLayout;
    this.accessControlEnabledLayout = accessControlEnabledLayout;
    this.accessControlHeaderLayout = accessControlHeaderLayout;
    this.accessControlSection = accessControlSection;
    this.cameraHeaderLayout = cameraHeaderLayout;
    this.cameraSection = cameraSection;
    this.cameraShowCapturedImageWithIntentLayout = cameraShowCapturedImageWithIntentLayout;
    this.cameraUseIntegratedCameraWhenPossibleLayout = cameraUseIntegratedCameraWhenPossibleLayout;
    this.genericInfoAppVersionLayout = genericInfoAppVersionLayout;
    this.genericInfoCustomerCodeLayout = genericInfoCustomerCodeLayout;
    this.genericInfoHeaderLayout = genericInfoHeaderLayout;
    this.genericInfoSection = genericInfoSection;
    this.greenPassAudioAlarmLayout = greenPassAudioAlarmLayout;
    this.greenPassEmployeeAnamnesisEnabledLayout = greenPassEmployeeAnamnesisEnabledLayout;
    this.greenPassEmployeeEnabledLayout = greenPassEmployeeEnabledLayout;
    this.greenPassEmployeeSuperGpEnabledLayout = greenPassEmployeeSuperGpEnabledLayout;
    this.greenPassHeaderLayout = greenPassHeaderLayout;
    this.greenPassInspectorsLayout = greenPassInspectorsLayout;
    this.greenPassParentAnamnesisEnabledLayout = greenPassParentAnamnesisEnabledLayout;
    this.greenPassParentEnabledLayout = greenPassParentEnabledLayout;
    this.greenPassParentSuperGpEnabledLayout = greenPassParentSuperGpEnabledLayout;
    this.greenPassReadTimeoutLayout = greenPassReadTimeoutLayout;
    this.greenPassSection = greenPassSection;
    this.timeTrackerCardAssociationLayout = timeTrackerCardAssociationLayout;
    this.timeTrackerCardTimeoutLayout = timeTrackerCardTimeoutLayout;
    this.timeTrackerEnabledLayout = timeTrackerEnabledLayout;
    this.timeTrackerExitCodeLayout = timeTrackerExitCodeLayout;
    this.timeTrackerHeaderLayout = timeTrackerHeaderLayout;
    this.timeTrackerLocationsLayout = timeTrackerLocationsLayout;
    this.timeTrackerSection = timeTrackerSection;
    this.timeTrackerShowDiaryLayout = timeTrackerShowDiaryLayout;
    this.timeTrackerShowRechargesLayout = timeTrackerShowRechargesLayout;
    this.timeTrackerStandbyTimeoutLayout = timeTrackerStandbyTimeoutLayout;
  }

  /**
   * Meets the ViewBinding contract by returning the root typed as LinearLayout rather than View,
   * so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached. The caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates R.layout.fragment_settings and binds it. When attachToParent is true, parent must be
   * non-null, because it receives addView.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater returns the layout's own root rather than parent, while
    // parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // Attached only after inflation, so bind still receives the inflated root and not parent.
      parent.addView(root);
    }
    // bind throws if any expected view is absent, so a layout edit that drops an id fails at
    // inflation time.
    return bind(root);
  }

  /**
   * Finds every expected view under rootView, wraps rows and headers in their own bindings, and
   * returns a full instance. rootView must be a LinearLayout. Any missing id ends the walk with a
   * NullPointerException naming that id.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Holds the id being tried. When a lookup fails, it still names the failing view for the error
    // message after the block.
    int id;
    // Labeled block: each failed lookup breaks out of it, skipping the return and reaching the
    // error path below. The block only finishes normally by returning.
    missingId: {
      // Lookups run one at a time in alphabetical id order. The first missing id stops the walk,
      // so only that one is reported even when several are absent.
      id = R.id.access_control_1_direction_layout;
      View access_control_1_direction_layout = rootView.findViewById(id);
      // findViewById searches rootView and all its descendants, and returns null when none carries
      // the id.
      if (access_control_1_direction_layout == null) {
        break missingId;
      }
      // The row binding is built from the found view at once. If that call throws, the error comes
      // from FragmentSettingsRowBinding.bind and not from this block's message.
      FragmentSettingsRowBinding binding_access_control_1_direction_layout = FragmentSettingsRowBinding.bind(access_control_1_direction_layout);

      id = R.id.access_control_1_manual_code_layout;
      View access_control_1_manual_code_layout = rootView.findViewById(id);
      if (access_control_1_manual_code_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_access_control_1_manual_code_layout = FragmentSettingsRowBinding.bind(access_control_1_manual_code_layout);

      id = R.id.access_control_1_url_layout;
      View access_control_1_url_layout = rootView.findViewById(id);
      if (access_control_1_url_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_access_control_1_url_layout = FragmentSettingsRowBinding.bind(access_control_1_url_layout);

      id = R.id.access_control_1_user_type_layout;
      View access_control_1_user_type_layout = rootView.findViewById(id);
      if (access_control_1_user_type_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_access_control_1_user_type_layout = FragmentSettingsRowBinding.bind(access_control_1_user_type_layout);

      id = R.id.access_control_2_direction_layout;
      View access_control_2_direction_layout = rootView.findViewById(id);
      if (access_control_2_direction_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_access_control_2_direction_layout = FragmentSettingsRowBinding.bind(access_control_2_direction_layout);

      id = R.id.access_control_2_manual_code_layout;
      View access_control_2_manual_code_layout = rootView.findViewById(id);
      if (access_control_2_manual_code_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_access_control_2_manual_code_layout = FragmentSettingsRowBinding.bind(access_control_2_manual_code_layout);

      id = R.id.access_control_2_url_layout;
      View access_control_2_url_layout = rootView.findViewById(id);
      if (access_control_2_url_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_access_control_2_url_layout = FragmentSettingsRowBinding.bind(access_control_2_url_layout);

      id = R.id.access_control_2_user_type_layout;
      View access_control_2_user_type_layout = rootView.findViewById(id);
      if (access_control_2_user_type_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_access_control_2_user_type_layout = FragmentSettingsRowBinding.bind(access_control_2_user_type_layout);

      id = R.id.access_control_enabled_layout;
      View access_control_enabled_layout = rootView.findViewById(id);
      if (access_control_enabled_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_access_control_enabled_layout = FragmentSettingsRowBinding.bind(access_control_enabled_layout);

      // Headers go through FragmentSettingsHeaderBinding.bind, which casts them to RelativeLayout
      // and requires a section_title child. A header missing that child throws with
      // section_title's name, not this id.
      id = R.id.access_control_header_layout;
      View access_control_header_layout = rootView.findViewById(id);
      if (access_control_header_layout == null) {
        break missingId;
      }
      FragmentSettingsHeaderBinding binding_access_control_header_layout = FragmentSettingsHeaderBinding.bind(access_control_header_layout);

      // Section containers are taken as they are. The generic findViewById result is assigned to
      // LinearLayout, so a view of another type under this id throws ClassCastException here
      // rather than a missing-id error.
      id = R.id.access_control_section;
      LinearLayout access_control_section = rootView.findViewById(id);
      if (access_control_section == null) {
        break missingId;
      }

      // Rows and headers differ only in which nested bind wraps them, and sections get no wrapper.
      // Every group follows the same find, null-check, wrap steps.
      id = R.id.camera_header_layout;
      View camera_header_layout = rootView.findViewById(id);
      if (camera_header_layout == null) {
        break missingId;
      }
      FragmentSettingsHeaderBinding binding_camera_header_layout = FragmentSettingsHeaderBinding.bind(camera_header_layout);

      id = R.id.camera_section;
      LinearLayout camera_section = rootView.findViewById(id);
      if (camera_section == null) {
        break missingId;
      }

      id = R.id.camera_show_captured_image_with_intent_layout;
      View camera_show_captured_image_with_intent_layout = rootView.findViewById(id);
      if (camera_show_captured_image_with_intent_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_camera_show_captured_image_with_intent_layout = FragmentSettingsRowBinding.bind(camera_show_captured_image_with_intent_layout);

      id = R.id.camera_use_integrated_camera_when_possible_layout;
      View camera_use_integrated_camera_when_possible_layout = rootView.findViewById(id);
      if (camera_use_integrated_camera_when_possible_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_camera_use_integrated_camera_when_possible_layout = FragmentSettingsRowBinding.bind(camera_use_integrated_camera_when_possible_layout);

      id = R.id.generic_info_app_version_layout;
      View generic_info_app_version_layout = rootView.findViewById(id);
      if (generic_info_app_version_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_generic_info_app_version_layout = FragmentSettingsRowBinding.bind(generic_info_app_version_layout);

      id = R.id.generic_info_customer_code_layout;
      View generic_info_customer_code_layout = rootView.findViewById(id);
      if (generic_info_customer_code_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_generic_info_customer_code_layout = FragmentSettingsRowBinding.bind(generic_info_customer_code_layout);

      id = R.id.generic_info_header_layout;
      View generic_info_header_layout = rootView.findViewById(id);
      if (generic_info_header_layout == null) {
        break missingId;
      }
      FragmentSettingsHeaderBinding binding_generic_info_header_layout = FragmentSettingsHeaderBinding.bind(generic_info_header_layout);

      id = R.id.generic_info_section;
      LinearLayout generic_info_section = rootView.findViewById(id);
      if (generic_info_section == null) {
        break missingId;
      }

      id = R.id.green_pass_audio_alarm_layout;
      View green_pass_audio_alarm_layout = rootView.findViewById(id);
      if (green_pass_audio_alarm_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_green_pass_audio_alarm_layout = FragmentSettingsRowBinding.bind(green_pass_audio_alarm_layout);

      id = R.id.green_pass_employee_anamnesis_enabled_layout;
      View green_pass_employee_anamnesis_enabled_layout = rootView.findViewById(id);
      if (green_pass_employee_anamnesis_enabled_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_green_pass_employee_anamnesis_enabled_layout = FragmentSettingsRowBinding.bind(green_pass_employee_anamnesis_enabled_layout);

      id = R.id.green_pass_employee_enabled_layout;
      View green_pass_employee_enabled_layout = rootView.findViewById(id);
      if (green_pass_employee_enabled_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_green_pass_employee_enabled_layout = FragmentSettingsRowBinding.bind(green_pass_employee_enabled_layout);

      id = R.id.green_pass_employee_super_gp_enabled_layout;
      View green_pass_employee_super_gp_enabled_layout = rootView.findViewById(id);
      if (green_pass_employee_super_gp_enabled_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_green_pass_employee_super_gp_enabled_layout = FragmentSettingsRowBinding.bind(green_pass_employee_super_gp_enabled_layout);

      id = R.id.green_pass_header_layout;
      View green_pass_header_layout = rootView.findViewById(id);
      if (green_pass_header_layout == null) {
        break missingId;
      }
      FragmentSettingsHeaderBinding binding_green_pass_header_layout = FragmentSettingsHeaderBinding.bind(green_pass_header_layout);

      id = R.id.green_pass_inspectors_layout;
      View green_pass_inspectors_layout = rootView.findViewById(id);
      if (green_pass_inspectors_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_green_pass_inspectors_layout = FragmentSettingsRowBinding.bind(green_pass_inspectors_layout);

      id = R.id.green_pass_parent_anamnesis_enabled_layout;
      View green_pass_parent_anamnesis_enabled_layout = rootView.findViewById(id);
      if (green_pass_parent_anamnesis_enabled_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_green_pass_parent_anamnesis_enabled_layout = FragmentSettingsRowBinding.bind(green_pass_parent_anamnesis_enabled_layout);

      id = R.id.green_pass_parent_enabled_layout;
      View green_pass_parent_enabled_layout = rootView.findViewById(id);
      if (green_pass_parent_enabled_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_green_pass_parent_enabled_layout = FragmentSettingsRowBinding.bind(green_pass_parent_enabled_layout);

      id = R.id.green_pass_parent_super_gp_enabled_layout;
      View green_pass_parent_super_gp_enabled_layout = rootView.findViewById(id);
      if (green_pass_parent_super_gp_enabled_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_green_pass_parent_super_gp_enabled_layout = FragmentSettingsRowBinding.bind(green_pass_parent_super_gp_enabled_layout);

      // A missing read-timeout row stops the walk before green_pass_section is tried, so that
      // container goes unchecked when this id is reported.
      id = R.id.green_pass_read_timeout_layout;
      View green_pass_read_timeout_layout = rootView.findViewById(id);
      if (green_pass_read_timeout_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_green_pass_read_timeout_layout = FragmentSettingsRowBinding.bind(green_pass_read_timeout_layout);

      id = R.id.green_pass_section;
      LinearLayout green_pass_section = rootView.findViewById(id);
      if (green_pass_section == null) {
        break missingId;
      }

      id = R.id.time_tracker_card_association_layout;
      View time_tracker_card_association_layout = rootView.findViewById(id);
      if (time_tracker_card_association_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_time_tracker_card_association_layout = FragmentSettingsRowBinding.bind(time_tracker_card_association_layout);

      id = R.id.time_tracker_card_timeout_layout;
      View time_tracker_card_timeout_layout = rootView.findViewById(id);
      if (time_tracker_card_timeout_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_time_tracker_card_timeout_layout = FragmentSettingsRowBinding.bind(time_tracker_card_timeout_layout);

      id = R.id.time_tracker_enabled_layout;
      View time_tracker_enabled_layout = rootView.findViewById(id);
      if (time_tracker_enabled_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_time_tracker_enabled_layout = FragmentSettingsRowBinding.bind(time_tracker_enabled_layout);

      // Example: if only time_tracker_exit_code_layout is absent, the three earlier time-tracker
      // rows bind. id is then set to R.id.time_tracker_exit_code_layout, the null check breaks,
      // and the error names that id.
      id = R.id.time_tracker_exit_code_layout;
      View time_tracker_exit_code_layout = rootView.findViewById(id);
      if (time_tracker_exit_code_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_time_tracker_exit_code_layout = FragmentSettingsRowBinding.bind(time_tracker_exit_code_layout);

      id = R.id.time_tracker_header_layout;
      View time_tracker_header_layout = rootView.findViewById(id);
      if (time_tracker_header_layout == null) {
        break missingId;
      }
      FragmentSettingsHeaderBinding binding_time_tracker_header_layout = FragmentSettingsHeaderBinding.bind(time_tracker_header_layout);

      id = R.id.time_tracker_locations_layout;
      View time_tracker_locations_layout = rootView.findViewById(id);
      if (time_tracker_locations_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_time_tracker_locations_layout = FragmentSettingsRowBinding.bind(time_tracker_locations_layout);

      id = R.id.time_tracker_section;
      LinearLayout time_tracker_section = rootView.findViewById(id);
      if (time_tracker_section == null) {
        break missingId;
      }

      // Reached only when time_tracker_section was found. The last three rows follow the same
      // find, null-check, wrap steps.
      id = R.id.time_tracker_show_diary_layout;
      View time_tracker_show_diary_layout = rootView.findViewById(id);
      if (time_tracker_show_diary_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_time_tracker_show_diary_layout = FragmentSettingsRowBinding.bind(time_tracker_show_diary_layout);

      id = R.id.time_tracker_show_recharges_layout;
      View time_tracker_show_recharges_layout = rootView.findViewById(id);
      if (time_tracker_show_recharges_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_time_tracker_show_recharges_layout = FragmentSettingsRowBinding.bind(time_tracker_show_recharges_layout);

      // Last lookup. Once it succeeds, no break can happen and control reaches the constructor
      // call.
      id = R.id.time_tracker_standby_timeout_layout;
      View time_tracker_standby_timeout_layout = rootView.findViewById(id);
      if (time_tracker_standby_timeout_layout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_time_tracker_standby_timeout_layout = FragmentSettingsRowBinding.bind(time_tracker_standby_timeout_layout);

      // rootView is cast to LinearLayout only here, after all lookups, so a wrong root type shows
      // up only when every id is present. The argument order mirrors the constructor parameters
      // one for one.
      return new FragmentSettingsBinding((LinearLayout) rootView,
          binding_access_control_1_direction_layout, binding_access_control_1_manual_code_layout,
          binding_access_control_1_url_layout, binding_access_control_1_user_type_layout,
          binding_access_control_2_direction_layout, binding_access_control_2_manual_code_layout,
          binding_access_control_2_url_layout, binding_access_control_2_user_type_layout,
          binding_access_control_enabled_layout, binding_access_control_header_layout,
          access_control_section, binding_camera_header_layout, camera_section,
          binding_camera_show_captured_image_with_intent_layout,
          binding_camera_use_integrated_camera_when_possible_layout,
          binding_generic_info_app_version_layout, binding_generic_info_customer_code_layout,
          binding_generic_info_header_layout, generic_info_section,
          binding_green_pass_audio_alarm_layout,
          binding_green_pass_employee_anamnesis_enabled_layout,
          binding_green_pass_employee_enabled_layout,
          binding_green_pass_employee_super_gp_enabled_layout, binding_green_pass_header_layout,
          binding_green_pass_inspectors_layout,
          binding_green_pass_parent_anamnesis_enabled_layout,
          binding_green_pass_parent_enabled_layout,
          binding_green_pass_parent_super_gp_enabled_layout,
          binding_green_pass_read_timeout_layout, green_pass_section,
          binding_time_tracker_card_association_layout,
          binding_time_tracker_card_timeout_layout, binding_time_tracker_enabled_layout,
          binding_time_tracker_exit_code_layout, binding_time_tracker_header_layout,
          binding_time_tracker_locations_layout, time_tracker_section,
          binding_time_tracker_show_diary_layout,
          binding_time_tracker_show_recharges_layout,
          binding_time_tracker_standby_timeout_layout);
    }
    // Reached only through a break, with id still holding the failing lookup. getResourceName
    // turns it into a package:type/entry string; for example, a missing green_pass_section yields
    // a name ending in :id/green_pass_section.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as an unchecked NullPointerException, which callers of inflate and
    // bind receive instead of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
