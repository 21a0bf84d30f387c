/*
 * Presents and edits camera, time tracker, access control, green pass and generic info settings,
 * most of them stored through PreferenceUtils. onCreateView finds every row in a shared row layout
 * and fills its labels. onResume reads the stored values and renders each through a set* method
 * that also decides which rows show. onClick writes a preference, either at once or through a
 * dialog, popup menu or selection activity whose answer returns in onActivityResult, then calls
 * the same set* method to redraw. The time tracker flag gates the access control and green pass
 * sections, whose own flags and stored URLs gate their detail rows.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.CardAssociationActivity;
import com.obsatix.kindertap.activities.DiagnosticsActivity;
import com.obsatix.kindertap.activities.EmployeeSelectionActivity;
import com.obsatix.kindertap.activities.LocationSelectionActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.SubscriptionInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestUtils;
import com.obsatix.kindertap.utils.TimeTrackingUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles every row tap in one onClick and every long tap in one onLongClick. Each handler
 * compares the clicked view by identity against the row fields, so those fields must be assigned
 * in onCreateView before any listener can fire. Each set* method reads a preference and writes it
 * into the cached child views, so onResume needs every field to be non-null.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    public static final String TAG = "SettingsFragment";

    /**
     * Typed text in the diagnostics password dialog must equal this constant exactly, character
     * for character, before DiagnosticsActivity opens in a non-debug build.
     */
    private static final String DIAGNOSTICS_PASSWORD = "<DIAGNOSTICS_PASSWORD>";

    /**
     * Request codes for startActivityForResult. onActivityResult tells the location and inspector
     * selections apart only by these values, so they must stay distinct.
     */
    private static final int SELECT_TIME_TRACKER_LOCATIONS = 1;
    private static final int SELECT_GREEN_PASS_INSPECTORS = 2;

    /**
     * Each *Layout field is one inflated row that holds the same child ids: identity_title,
     * identity_description, value_switch, value_text and row_layout. The paired Switch or TextView
     * fields cache the child that shows the stored value, so the set* methods can update it
     * without another lookup.
     */
    private View mCameraHeaderLayout;
    private View mCameraUseIntegratedCameraWhenPossibleLayout;
    private SwitchCompat mCameraUseIntegratedCameraWhenPossibleSwitch;
    private View mCameraShowCapturedImageWithIntentLayout;
    private SwitchCompat mCameraShowCapturedImageWithIntentSwitch;

    /**
     * Header rows hold only a section_title, and onCreateView fills it.
     */
    private View mTimeTrackerHeaderLayout;

    private View mTimeTrackerEnabledLayout;
    private SwitchCompat mTimeTrackerEnabledSwitch;
    private View mTimeTrackerExitCodeLayout;
    private TextView mTimeTrackerExitCodeText;
    private View mTimeTrackerStandbyTimeoutLayout;
    private TextView mTimeTrackerStandbyTimeoutText;
    private View mTimeTrackerCardTimeoutLayout;
    private TextView mTimeTrackerCardTimeoutText;
    private View mTimeTrackerLocationsLayout;
    private TextView mTimeTrackerLocationsText;
    private View mTimeTrackerShowDiaryLayout;
    private SwitchCompat mTimeTrackerShowDiarySwitch;
    private View mTimeTrackerShowRechargesLayout;
    private SwitchCompat mTimeTrackerShowRechargesSwitch;
    /**
     * The card association row has no cached value view: its value_text gets a fixed string once
     * in onCreateView and is never refreshed.
     */
    private View mTimeTrackerCardAssociationLayout;

    /**
     * Despite its name, this is the generic info section header, found through
     * generic_info_header_layout.
     */
    private View mGenericInfoLayout;
    private View mGenericInfoCustomerCodeLayout;
    private View mGenericInfoAppVersionLayout;

    private View mAccessControlHeaderLayout;
    private View mAccessControlEnabledLayout;
    private SwitchCompat mAccessControlEnabledSwitch;

    /**
     * Rows for access control channel 1. They are backed by the preference keys containing _1_,
     * and the channel 2 fields below mirror them with the _2_ keys.
     */
    private View mAccessControl1UrlLayout;
    private TextView mAccessControl1UrlText;
    private View mAccessControl1DirectionLayout;
    private TextView mAccessControl1DirectionText;
    private View mAccessControl1UserTypeLayout;
    private TextView mAccessControl1UserTypeText;
    private View mAccessControl1ManualCodeLayout;
    private TextView mAccessControl1ManualCodeText;

    private View mAccessControl2UrlLayout;
    private TextView mAccessControl2UrlText;
    private View mAccessControl2DirectionLayout;
    private TextView mAccessControl2DirectionText;
    private View mAccessControl2UserTypeLayout;
    private TextView mAccessControl2UserTypeText;
    private View mAccessControl2ManualCodeLayout;
    private TextView mAccessControl2ManualCodeText;

    private View mGreenPassHeaderLayout;

    private View mGreenPassEmployeeEnabledLayout;
    private SwitchCompat mGreenPassEmployeeEnabledSwitch;

    private View mGreenPassEmployeeSuperGPEnabledLayout;
    private SwitchCompat mGreenPassEmployeeSuperGPEnabledSwitch;

    private View mGreenPassEmployeeAnamnesisEnabledLayout;
    private SwitchCompat mGreenPassEmployeeAnamnesisEnabledSwitch;

    private View mGreenPassParentEnabledLayout;
    private SwitchCompat mGreenPassParentEnabledSwitch;

    private View mGreenPassParentSuperGPEnabledLayout;
    private SwitchCompat mGreenPassParentSuperGPEnabledSwitch;

    private View mGreenPassParentAnamnesisEnabledLayout;
    private SwitchCompat mGreenPassParentAnamnesisEnabledSwitch;

    private View mGreenPassAudioAlarmLayout;
    private SwitchCompat mGreenPassAudioAlarmSwitch;

    private View mGreenPassInspectorsLayout;
    private TextView mGreenPassInspectorsText;

    /**
     * Shows the green pass read timeout, which is stored in seconds. The time tracker timeouts are
     * stored in minutes.
     */
    private View mGreenPassReadTimeoutLayout;
    private TextView mGreenPassReadTimeoutText;

    /**
     * Static, so one reference is shared by every instance of this fragment. It is non-null from
     * the moment an upload is started until onPostExecute or onCancelled clears it, and a second
     * upload request is ignored while it is set.
     */
    private static UploadDbLogsTask sUploadDbLogsTask;

    /**
     * Attaches an empty arguments Bundle, so getArguments on the new fragment returns a Bundle
     * rather than null.
     */
    public static SettingsFragment newInstance() {
        LogUtils.e(TAG, "newInstance");
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // When the subscription reports the customer as not enabled, the camera and time tracker
        // sections are hidden. Their rows are still looked up and filled below, so the set*
        // methods can keep writing into the hidden views without null checks.
        if (!MainActivity.sSubscriptionInfo.isCustomerEnable()) {
            view.findViewById(R.id.camera_section).setVisibility(View.GONE);
            view.findViewById(R.id.time_tracker_section).setVisibility(View.GONE);
        }

        // INIT CAMERA
        mCameraHeaderLayout = view.findViewById(R.id.camera_header_layout);
        // Every row reuses the same child ids, so children must be found through the row view as
        // below. A findViewById on the root view would return the first match in the layout and
        // could touch the wrong row.
        mCameraUseIntegratedCameraWhenPossibleLayout = view.findViewById(R.id.camera_use_integrated_camera_when_possible_layout);
        mCameraShowCapturedImageWithIntentLayout = view.findViewById(R.id.camera_show_captured_image_with_intent_layout);
        // INIT TIME TRACKER
        mTimeTrackerHeaderLayout = view.findViewById(R.id.time_tracker_header_layout);
        mTimeTrackerEnabledLayout = view.findViewById(R.id.time_tracker_enabled_layout);
        mTimeTrackerExitCodeLayout = view.findViewById(R.id.time_tracker_exit_code_layout);
        mTimeTrackerStandbyTimeoutLayout = view.findViewById(R.id.time_tracker_standby_timeout_layout);
        mTimeTrackerCardTimeoutLayout = view.findViewById(R.id.time_tracker_card_timeout_layout);
        mTimeTrackerLocationsLayout = view.findViewById(R.id.time_tracker_locations_layout);
        mTimeTrackerShowDiaryLayout = view.findViewById(R.id.time_tracker_show_diary_layout);
        mTimeTrackerShowRechargesLayout = view.findViewById(R.id.time_tracker_show_recharges_layout);
        mTimeTrackerCardAssociationLayout = view.findViewById(R.id.time_tracker_card_association_layout);
        // INIT GENERIC INFO
        mGenericInfoLayout = view.findViewById(R.id.generic_info_header_layout);
        mGenericInfoCustomerCodeLayout = view.findViewById(R.id.generic_info_customer_code_layout);
        mGenericInfoAppVersionLayout = view.findViewById(R.id.generic_info_app_version_layout);
        // INIT ACCESS CONTROL
        mAccessControlHeaderLayout = view.findViewById(R.id.access_control_header_layout);
        mAccessControlEnabledLayout = view.findViewById(R.id.access_control_enabled_layout);
        mAccessControl1UrlLayout = view.findViewById(R.id.access_control_1_url_layout);
        mAccessControl1DirectionLayout = view.findViewById(R.id.access_control_1_direction_layout);
        mAccessControl1UserTypeLayout = view.findViewById(R.id.access_control_1_user_type_layout);
        mAccessControl1ManualCodeLayout = view.findViewById(R.id.access_control_1_manual_code_layout);
        mAccessControl2UrlLayout = view.findViewById(R.id.access_control_2_url_layout);
        mAccessControl2DirectionLayout = view.findViewById(R.id.access_control_2_direction_layout);
        mAccessControl2UserTypeLayout = view.findViewById(R.id.access_control_2_user_type_layout);
        mAccessControl2ManualCodeLayout = view.findViewById(R.id.access_control_2_manual_code_layout);
        // INIT GREEN PASS
        mGreenPassHeaderLayout = view.findViewById(R.id.green_pass_header_layout);
        mGreenPassEmployeeEnabledLayout = view.findViewById(R.id.green_pass_employee_enabled_layout);
        mGreenPassEmployeeSuperGPEnabledLayout = view.findViewById(R.id.green_pass_employee_super_gp_enabled_layout);
        mGreenPassEmployeeAnamnesisEnabledLayout = view.findViewById(R.id.green_pass_employee_anamnesis_enabled_layout);
        mGreenPassParentEnabledLayout = view.findViewById(R.id.green_pass_parent_enabled_layout);
        mGreenPassParentSuperGPEnabledLayout = view.findViewById(R.id.green_pass_parent_super_gp_enabled_layout);
        mGreenPassParentAnamnesisEnabledLayout = view.findViewById(R.id.green_pass_parent_anamnesis_enabled_layout);
        mGreenPassAudioAlarmLayout = view.findViewById(R.id.green_pass_audio_alarm_layout);
        mGreenPassInspectorsLayout = view.findViewById(R.id.green_pass_inspectors_layout);
        mGreenPassReadTimeoutLayout = view.findViewById(R.id.green_pass_read_timeout_layout);

        // Camera section
        ((TextView) mCameraHeaderLayout.findViewById(R.id.section_title)).setText(getString(R.string.settings_camera_section_title));
        // Camera - camera use integrated
        ((TextView) mCameraUseIntegratedCameraWhenPossibleLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_camera_use_integrated_camera_when_possible_title));
        ((TextView) mCameraUseIntegratedCameraWhenPossibleLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_camera_use_integrated_camera_when_possible_text));
        // For switch rows, the switch is only made visible and the whole row gets the click
        // listener. onClick flips the stored value, and the switch just mirrors it.
        mCameraUseIntegratedCameraWhenPossibleSwitch = mCameraUseIntegratedCameraWhenPossibleLayout.findViewById(R.id.value_switch);
        mCameraUseIntegratedCameraWhenPossibleSwitch.setVisibility(View.VISIBLE);
        mCameraUseIntegratedCameraWhenPossibleLayout.setOnClickListener(this);
        // Camera - show captured image with intent
        ((TextView) mCameraShowCapturedImageWithIntentLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_camera_show_captured_image_with_intent_title));
        ((TextView) mCameraShowCapturedImageWithIntentLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_camera_show_captured_image_with_intent_text));
        mCameraShowCapturedImageWithIntentSwitch = mCameraShowCapturedImageWithIntentLayout.findViewById(R.id.value_switch);
        mCameraShowCapturedImageWithIntentSwitch.setVisibility(View.VISIBLE);
        mCameraShowCapturedImageWithIntentLayout.setOnClickListener(this);

        // Time Tracker section
        ((TextView) mTimeTrackerHeaderLayout.findViewById(R.id.section_title)).setText(getString(R.string.settings_tt_section_title));
        // Time Tracker - enabled
        ((TextView) mTimeTrackerEnabledLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_tt_enabled_title));
        ((TextView) mTimeTrackerEnabledLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_tt_enabled_text));
        mTimeTrackerEnabledSwitch = mTimeTrackerEnabledLayout.findViewById(R.id.value_switch);
        mTimeTrackerEnabledSwitch.setVisibility(View.VISIBLE);
        mTimeTrackerEnabledLayout.setOnClickListener(this);
        // Time Tracker - exit code
        ((TextView) mTimeTrackerExitCodeLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_tt_code_exit_title));
        ((TextView) mTimeTrackerExitCodeLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_tt_code_exit_text));
        // For text rows, value_text shows the current setting. It is made visible here because the
        // shared row layout has no way to know which value widget a row uses.
        mTimeTrackerExitCodeText = mTimeTrackerExitCodeLayout.findViewById(R.id.value_text);
        mTimeTrackerExitCodeText.setVisibility(View.VISIBLE);
        mTimeTrackerExitCodeLayout.setOnClickListener(this);
        // Time Tracker - standby timeout
        ((TextView) mTimeTrackerStandbyTimeoutLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_tt_standby_timeout_title));
        ((TextView) mTimeTrackerStandbyTimeoutLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_tt_standby_timeout_text));
        mTimeTrackerStandbyTimeoutText = mTimeTrackerStandbyTimeoutLayout.findViewById(R.id.value_text);
        mTimeTrackerStandbyTimeoutText.setVisibility(View.VISIBLE);
        mTimeTrackerStandbyTimeoutLayout.setOnClickListener(this);
        // Time Tracker - card timeout
        ((TextView) mTimeTrackerCardTimeoutLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_tt_card_timeout_title));
        ((TextView) mTimeTrackerCardTimeoutLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_tt_card_timeout_text));
        mTimeTrackerCardTimeoutText = mTimeTrackerCardTimeoutLayout.findViewById(R.id.value_text);
        mTimeTrackerCardTimeoutText.setVisibility(View.VISIBLE);
        mTimeTrackerCardTimeoutLayout.setOnClickListener(this);
        // Time Tracker - locations
        ((TextView) mTimeTrackerLocationsLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_tt_locations_title));
        ((TextView) mTimeTrackerLocationsLayout.findViewById(R.id.identity_description)).setVisibility(View.GONE);
        // The locations row hides its description. Its value text is filled by
        // setTimeTrackerLocations with a place name, a count or a prompt.
        mTimeTrackerLocationsText = mTimeTrackerLocationsLayout.findViewById(R.id.value_text);
        mTimeTrackerLocationsText.setVisibility(View.VISIBLE);
        mTimeTrackerLocationsLayout.setOnClickListener(this);
        // Time Tracker - show diary
        ((TextView) mTimeTrackerShowDiaryLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_tt_show_diary_title));
        ((TextView) mTimeTrackerShowDiaryLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_tt_show_diary_text));
        mTimeTrackerShowDiarySwitch = mTimeTrackerShowDiaryLayout.findViewById(R.id.value_switch);
        mTimeTrackerShowDiarySwitch.setVisibility(View.VISIBLE);
        mTimeTrackerShowDiaryLayout.setOnClickListener(this);
        // Time Tracker - show recharges
        ((TextView) mTimeTrackerShowRechargesLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_tt_show_recharges_title));
        ((TextView) mTimeTrackerShowRechargesLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_tt_show_recharges_text));
        mTimeTrackerShowRechargesSwitch = mTimeTrackerShowRechargesLayout.findViewById(R.id.value_switch);
        mTimeTrackerShowRechargesSwitch.setVisibility(View.VISIBLE);
        mTimeTrackerShowRechargesLayout.setOnClickListener(this);
        // Time Tracker - card association
        ((TextView) mTimeTrackerCardAssociationLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_tt_card_association_title));
        ((TextView) mTimeTrackerCardAssociationLayout.findViewById(R.id.identity_description)).setVisibility(View.GONE);
        ((TextView) mTimeTrackerCardAssociationLayout.findViewById(R.id.value_text)).setText(getString(R.string.settings_tt_card_association_text));
        ((TextView) mTimeTrackerCardAssociationLayout.findViewById(R.id.value_text)).setVisibility(View.VISIBLE);
        // Tapping this row checks the device NFC state before opening CardAssociationActivity.
        mTimeTrackerCardAssociationLayout.setOnClickListener(this);

        // Access Control section
        ((TextView) mAccessControlHeaderLayout.findViewById(R.id.section_title)).setText(getString(R.string.settings_ac_section_title));
        // Access Control - enabled
        ((TextView) mAccessControlEnabledLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_ac_enabled_title));
        ((TextView) mAccessControlEnabledLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_ac_enabled_text));
        mAccessControlEnabledSwitch = mAccessControlEnabledLayout.findViewById(R.id.value_switch);
        mAccessControlEnabledSwitch.setVisibility(View.VISIBLE);
        mAccessControlEnabledLayout.setOnClickListener(this);
        // Access Control 1 - url
        ((TextView) mAccessControl1UrlLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_ac_n_title).replace("{{n}}", "1"));
        ((TextView) mAccessControl1UrlLayout.findViewById(R.id.identity_description)).setText(getString(R.string.translate_url));
        // All four channel 1 rows use the same title, made by replacing {{n}} in the
        // settings_ac_n_title template with 1. Only the description tells them apart: URL,
        // direction, user type or manual code.
        mAccessControl1UrlText = mAccessControl1UrlLayout.findViewById(R.id.value_text);
        mAccessControl1UrlText.setVisibility(View.VISIBLE);
        mAccessControl1UrlLayout.setOnClickListener(this);
        // Access Control 1 - direction
        ((TextView) mAccessControl1DirectionLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_ac_n_title).replace("{{n}}", "1"));
        ((TextView) mAccessControl1DirectionLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_ac_direction_title));
        mAccessControl1DirectionText = mAccessControl1DirectionLayout.findViewById(R.id.value_text);
        mAccessControl1DirectionText.setVisibility(View.VISIBLE);
        mAccessControl1DirectionLayout.setOnClickListener(this);
        // Access Control 1 - user type
        ((TextView) mAccessControl1UserTypeLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_ac_n_title).replace("{{n}}", "1"));
        ((TextView) mAccessControl1UserTypeLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_ac_user_type_title));
        mAccessControl1UserTypeText = mAccessControl1UserTypeLayout.findViewById(R.id.value_text);
        mAccessControl1UserTypeText.setVisibility(View.VISIBLE);
        mAccessControl1UserTypeLayout.setOnClickListener(this);
        // Access Control 1 - manual Code
        ((TextView) mAccessControl1ManualCodeLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_ac_n_title).replace("{{n}}", "1"));
        ((TextView) mAccessControl1ManualCodeLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_ac_manual_code_title));
        mAccessControl1ManualCodeText = mAccessControl1ManualCodeLayout.findViewById(R.id.value_text);
        mAccessControl1ManualCodeText.setVisibility(View.VISIBLE);
        mAccessControl1ManualCodeLayout.setOnClickListener(this);
        // Access Control 2 - url
        ((TextView) mAccessControl2UrlLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_ac_n_title).replace("{{n}}", "2"));
        ((TextView) mAccessControl2UrlLayout.findViewById(R.id.identity_description)).setText(getString(R.string.translate_url));
        // The channel 2 rows repeat the channel 1 setup with {{n}} replaced by 2 and are backed by
        // the _2_ preference keys.
        mAccessControl2UrlText = mAccessControl2UrlLayout.findViewById(R.id.value_text);
        mAccessControl2UrlText.setVisibility(View.VISIBLE);
        mAccessControl2UrlLayout.setOnClickListener(this);
        // Access Control 2 - direction
        ((TextView) mAccessControl2DirectionLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_ac_n_title).replace("{{n}}", "2"));
        ((TextView) mAccessControl2DirectionLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_ac_direction_title));
        mAccessControl2DirectionText = mAccessControl2DirectionLayout.findViewById(R.id.value_text);
        mAccessControl2DirectionText.setVisibility(View.VISIBLE);
        mAccessControl2DirectionLayout.setOnClickListener(this);
        // Access Control 2 - user type
        ((TextView) mAccessControl2UserTypeLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_ac_n_title).replace("{{n}}", "2"));
        ((TextView) mAccessControl2UserTypeLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_ac_user_type_title));
        mAccessControl2UserTypeText = mAccessControl2UserTypeLayout.findViewById(R.id.value_text);
        mAccessControl2UserTypeText.setVisibility(View.VISIBLE);
        mAccessControl2UserTypeLayout.setOnClickListener(this);
        // Access Control 2 - manual Code
        ((TextView) mAccessControl2ManualCodeLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_ac_n_title).replace("{{n}}", "2"));
        ((TextView) mAccessControl2ManualCodeLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_ac_manual_code_title));
        mAccessControl2ManualCodeText = mAccessControl2ManualCodeLayout.findViewById(R.id.value_text);
        mAccessControl2ManualCodeText.setVisibility(View.VISIBLE);
        mAccessControl2ManualCodeLayout.setOnClickListener(this);

        // Green Pass
        ((TextView) mGreenPassHeaderLayout.findViewById(R.id.section_title)).setText(getString(R.string.settings_gp_section_title));
        // Green Pass - employee enabled
        ((TextView) mGreenPassEmployeeEnabledLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_gp_employee_enabled_title));
        ((TextView) mGreenPassEmployeeEnabledLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_gp_employee_enabled_text));
        // The employee and parent enable switches are the master toggles of this section.
        // setGreenPassSettingsVisibility shows the seven detail rows only when either of them is
        // on.
        mGreenPassEmployeeEnabledSwitch = mGreenPassEmployeeEnabledLayout.findViewById(R.id.value_switch);
        mGreenPassEmployeeEnabledSwitch.setVisibility(View.VISIBLE);
        mGreenPassEmployeeEnabledLayout.setOnClickListener(this);
        // Green Pass - employee super green pass enabled
        ((TextView) mGreenPassEmployeeSuperGPEnabledLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_gp_employee_super_gp_enabled_title));
        ((TextView) mGreenPassEmployeeSuperGPEnabledLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_gp_employee_super_gp_enabled_text));
        mGreenPassEmployeeSuperGPEnabledSwitch = mGreenPassEmployeeSuperGPEnabledLayout.findViewById(R.id.value_switch);
        mGreenPassEmployeeSuperGPEnabledSwitch.setVisibility(View.VISIBLE);
        mGreenPassEmployeeSuperGPEnabledLayout.setOnClickListener(this);
        // Green Pass - employee anamnesis enabled
        ((TextView) mGreenPassEmployeeAnamnesisEnabledLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_gp_employee_anamnesis_enabled_title));
        ((TextView) mGreenPassEmployeeAnamnesisEnabledLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_gp_employee_anamnesis_enabled_text));
        mGreenPassEmployeeAnamnesisEnabledSwitch = mGreenPassEmployeeAnamnesisEnabledLayout.findViewById(R.id.value_switch);
        mGreenPassEmployeeAnamnesisEnabledSwitch.setVisibility(View.VISIBLE);
        mGreenPassEmployeeAnamnesisEnabledLayout.setOnClickListener(this);
        // Green Pass - parent enabled
        ((TextView) mGreenPassParentEnabledLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_gp_parent_enabled_title));
        ((TextView) mGreenPassParentEnabledLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_gp_parent_enabled_text));
        mGreenPassParentEnabledSwitch = mGreenPassParentEnabledLayout.findViewById(R.id.value_switch);
        mGreenPassParentEnabledSwitch.setVisibility(View.VISIBLE);
        mGreenPassParentEnabledLayout.setOnClickListener(this);
        // Green Pass - parent super green pass enabled
        ((TextView) mGreenPassParentSuperGPEnabledLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_gp_parent_super_gp_enabled_title));
        ((TextView) mGreenPassParentSuperGPEnabledLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_gp_parent_super_gp_enabled_text));
        mGreenPassParentSuperGPEnabledSwitch = mGreenPassParentSuperGPEnabledLayout.findViewById(R.id.value_switch);
        mGreenPassParentSuperGPEnabledSwitch.setVisibility(View.VISIBLE);
        mGreenPassParentSuperGPEnabledLayout.setOnClickListener(this);
        // Green Pass - parent anamnesis enabled
        ((TextView) mGreenPassParentAnamnesisEnabledLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_gp_parent_anamnesis_enabled_title));
        ((TextView) mGreenPassParentAnamnesisEnabledLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_gp_parent_anamnesis_enabled_text));
        mGreenPassParentAnamnesisEnabledSwitch = mGreenPassParentAnamnesisEnabledLayout.findViewById(R.id.value_switch);
        mGreenPassParentAnamnesisEnabledSwitch.setVisibility(View.VISIBLE);
        mGreenPassParentAnamnesisEnabledLayout.setOnClickListener(this);
        // Green Pass - audio alarm
        ((TextView) mGreenPassAudioAlarmLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_gp_audio_alarm_title));
        ((TextView) mGreenPassAudioAlarmLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_gp_audio_alarm_text));
        mGreenPassAudioAlarmSwitch = mGreenPassAudioAlarmLayout.findViewById(R.id.value_switch);
        mGreenPassAudioAlarmSwitch.setVisibility(View.VISIBLE);
        mGreenPassAudioAlarmLayout.setOnClickListener(this);
        // Green Pass - inspectors
        ((TextView) mGreenPassInspectorsLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_gp_inspectors_title));
        ((TextView) mGreenPassInspectorsLayout.findViewById(R.id.identity_description)).setText(getString(R.string.settings_gp_inspectors_text));
        mGreenPassInspectorsText = mGreenPassInspectorsLayout.findViewById(R.id.value_text);
        mGreenPassInspectorsText.setVisibility(View.VISIBLE);
        mGreenPassInspectorsLayout.setOnClickListener(this);
        // Green Pass - read timeout
        ((TextView) mGreenPassReadTimeoutLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_gp_read_timeout_title));
        ((TextView) mGreenPassReadTimeoutLayout.findViewById(R.id.identity_description)).setVisibility(View.GONE);
        // The read timeout row hides its description. printQRCodeReadTimeout fills its value text
        // in seconds.
        mGreenPassReadTimeoutText = mGreenPassReadTimeoutLayout.findViewById(R.id.value_text);
        mGreenPassReadTimeoutText.setVisibility(View.VISIBLE);
        mGreenPassReadTimeoutLayout.setOnClickListener(this);

        // Generic info section
        ((TextView) mGenericInfoLayout.findViewById(R.id.section_title)).setText(getString(R.string.settings_tt_generic_info_section_title));
        // Generic info - customer code
        ((TextView) mGenericInfoCustomerCodeLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_tt_generic_info_customer_code_title));
        ((TextView) mGenericInfoCustomerCodeLayout.findViewById(R.id.identity_description)).setVisibility(View.GONE);
        ((TextView) mGenericInfoCustomerCodeLayout.findViewById(R.id.value_text)).setText(App.getCurrentCustomerCode());
        ((TextView) mGenericInfoCustomerCodeLayout.findViewById(R.id.value_text)).setVisibility(View.VISIBLE);
        ((TextView) mGenericInfoCustomerCodeLayout.findViewById(R.id.value_text)).setTextColor(ContextCompat.getColor(App.getContext(), R.color.colorGray));
        // The customer code is written once at view creation and is not refreshed in onResume.
        // This row responds only to long clicks, which show App.getGUID in a dialog.
        mGenericInfoCustomerCodeLayout.setOnLongClickListener(this);
        // Generic info - app version
        ((TextView) mGenericInfoAppVersionLayout.findViewById(R.id.identity_title)).setText(getString(R.string.settings_tt_generic_info_app_version_title));
        ((TextView) mGenericInfoAppVersionLayout.findViewById(R.id.identity_description)).setVisibility(View.GONE);
        ((TextView) mGenericInfoAppVersionLayout.findViewById(R.id.value_text)).setText(App.getVersionName());
        ((TextView) mGenericInfoAppVersionLayout.findViewById(R.id.value_text)).setVisibility(View.VISIBLE);
        ((TextView) mGenericInfoAppVersionLayout.findViewById(R.id.value_text)).setTextColor(ContextCompat.getColor(App.getContext(), R.color.colorGray));
        // A long click on the app version row opens the maintenance popup built in onLongClick.
        mGenericInfoAppVersionLayout.setOnLongClickListener(this);

        return view;
    }

    /**
     * Syncs the time tracker switch and its seven sub-rows with the stored flag, read from the
     * preference rather than the switch. reloadDrawer asks a hosting MainActivity to rebuild its
     * drawer menu. applyDefaultValues resets the timeouts and locations, but only when the stored
     * flag is true. The method always ends by recomputing the green pass and access control
     * visibility, because both sections depend on this flag.
     */
    private void setTimeTrackerEnabled(boolean reloadDrawer, boolean applyDefaultValues) {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_enabled_boolean, false);

        mTimeTrackerEnabledSwitch.setChecked(isEnabled);

        // Sub-rows are disabled, hidden and dimmed together when the flag is off, and restored to
        // full opacity and visibility when it is on.
        mTimeTrackerExitCodeLayout.setEnabled(isEnabled);
        mTimeTrackerStandbyTimeoutLayout.setEnabled(isEnabled);
        mTimeTrackerCardTimeoutLayout.setEnabled(isEnabled);
        mTimeTrackerLocationsLayout.setEnabled(isEnabled);
        mTimeTrackerShowDiaryLayout.setEnabled(isEnabled);
        mTimeTrackerShowRechargesLayout.setEnabled(isEnabled);
        mTimeTrackerCardAssociationLayout.setEnabled(isEnabled);

        mTimeTrackerExitCodeLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        mTimeTrackerStandbyTimeoutLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        mTimeTrackerCardTimeoutLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        mTimeTrackerLocationsLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        mTimeTrackerShowDiaryLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        mTimeTrackerShowRechargesLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        mTimeTrackerCardAssociationLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);

        // Alpha is set on the inner row_layout rather than on the row itself. A value of 0.4 dims
        // a disabled row and 1 restores it.
        mTimeTrackerExitCodeLayout.findViewById(R.id.row_layout).setAlpha(isEnabled ? 1F : 0.4F);
        mTimeTrackerStandbyTimeoutLayout.findViewById(R.id.row_layout).setAlpha(isEnabled ? 1F : 0.4F);
        mTimeTrackerCardTimeoutLayout.findViewById(R.id.row_layout).setAlpha(isEnabled ? 1F : 0.4F);
        mTimeTrackerLocationsLayout.findViewById(R.id.row_layout).setAlpha(isEnabled ? 1F : 0.4F);
        mTimeTrackerShowDiaryLayout.findViewById(R.id.row_layout).setAlpha(isEnabled ? 1F : 0.4F);
        mTimeTrackerShowRechargesLayout.findViewById(R.id.row_layout).setAlpha(isEnabled ? 1F : 0.4F);
        mTimeTrackerCardAssociationLayout.findViewById(R.id.row_layout).setAlpha(isEnabled ? 1F : 0.4F);

        // Defaults applied when the time tracker is first switched on: a standby timeout of 20
        // minutes, a card timeout of 10 minutes, and a location list holding only the current
        // location. Each value is rendered at once so the newly shown rows do not display stale
        // text.
        if (isEnabled && applyDefaultValues) {
            PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 20);
            PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 10);

            setTimeTrackerStandbyTimeout();
            setTimeTrackerCardTimeout();

            // The one-element list wraps the current location id. setTimeTrackerLocations(true)
            // then redraws the row and restarts replication for the new location set.
            ArrayList<String> currentLocation = new ArrayList<>(Arrays.asList(new String[]{DatabaseUtils.getCurrentLocationId()}));
            PreferenceUtils.setStringListValue(R.string.preference_time_tracker_locations, currentLocation);
            setTimeTrackerLocations(true);
        }

        setGreenPassSettingsVisibility();
        setAccessControlSettingsVisibility();

        // The drawer is refreshed only when the host is a MainActivity, so the fragment can be
        // hosted elsewhere without a cast failure.
        if (reloadDrawer && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshDrawerMenu(false);
        }
    }

    /**
     * Sets the access control rows in three layers: the header and enable switch need the time
     * tracker flag; both URL rows also need the access control flag; each channel's direction,
     * user type and manual code rows also need a non-empty stored URL. Example: tracker on, access
     * control on, URL 1 set, URL 2 empty shows both URL rows but the detail rows of channel 1
     * only.
     */
    private void setAccessControlSettingsVisibility() {
        final boolean isTimeTrackerEnabled = PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_enabled_boolean, false);
        final boolean isAccessControlEnabled = PreferenceUtils.getBooleanValue(R.string.preference_access_control_enabled_boolean, false);
        final boolean isAccessControl1UrlPresent = PreferenceUtils.getStringValue(R.string.preference_access_control_1_url).length() > 0;
        final boolean isAccessControl2UrlPresent = PreferenceUtils.getStringValue(R.string.preference_access_control_2_url).length() > 0;

        mAccessControlHeaderLayout.setVisibility(isTimeTrackerEnabled ? View.VISIBLE : View.GONE);
        mAccessControlEnabledLayout.setVisibility(isTimeTrackerEnabled ? View.VISIBLE : View.GONE);

        mAccessControl1UrlLayout.setVisibility(isTimeTrackerEnabled && isAccessControlEnabled ? View.VISIBLE : View.GONE);
        mAccessControl1DirectionLayout.setVisibility(isTimeTrackerEnabled && isAccessControlEnabled && isAccessControl1UrlPresent ? View.VISIBLE : View.GONE);
        mAccessControl1UserTypeLayout.setVisibility(isTimeTrackerEnabled && isAccessControlEnabled && isAccessControl1UrlPresent ? View.VISIBLE : View.GONE);
        mAccessControl1ManualCodeLayout.setVisibility(isTimeTrackerEnabled && isAccessControlEnabled && isAccessControl1UrlPresent ? View.VISIBLE : View.GONE);
        mAccessControl2UrlLayout.setVisibility(isTimeTrackerEnabled && isAccessControlEnabled ? View.VISIBLE : View.GONE);
        mAccessControl2DirectionLayout.setVisibility(isTimeTrackerEnabled && isAccessControlEnabled && isAccessControl2UrlPresent ? View.VISIBLE : View.GONE);
        mAccessControl2UserTypeLayout.setVisibility(isTimeTrackerEnabled && isAccessControlEnabled && isAccessControl2UrlPresent ? View.VISIBLE : View.GONE);
        mAccessControl2ManualCodeLayout.setVisibility(isTimeTrackerEnabled && isAccessControlEnabled && isAccessControl2UrlPresent ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the switch from the stored flag and recomputes visibility, so turning access control
     * on or off shows or hides both channels at once.
     */
    private void setAccessControlEnabled() {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_access_control_enabled_boolean, false);
        mAccessControlEnabledSwitch.setChecked(isEnabled);
        setAccessControlSettingsVisibility();
    }

    /**
     * Shows the stored URL, or the not-configured text when it is null or empty. It also
     * recomputes visibility, because a URL being present is what reveals that channel's detail
     * rows right after the URL dialog is applied.
     */
    private void setAccessControl1Url() {
        String accessControlUrl = PreferenceUtils.getStringValue(R.string.preference_access_control_1_url);
        mAccessControl1UrlText.setText(accessControlUrl == null || accessControlUrl.isEmpty() ? getString(R.string.translate_not_configured) : accessControlUrl);
        setAccessControlSettingsVisibility();
    }

    private void setAccessControl2Url() {
        String accessControlUrl = PreferenceUtils.getStringValue(R.string.preference_access_control_2_url);
        mAccessControl2UrlText.setText(accessControlUrl == null || accessControlUrl.isEmpty() ? getString(R.string.translate_not_configured) : accessControlUrl);
        setAccessControlSettingsVisibility();
    }

    /**
     * The direction is stored as an int with a default of 0. It is mapped to an enum, then to a
     * label. Example: a stored 2 becomes SIGN_OUT, which shows the sign-out label.
     */
    private void setAccessControl1Direction() {
        int accessControlDirection = PreferenceUtils.getIntValue(R.string.preference_access_control_1_direction_integer, 0);
        mAccessControl1DirectionText.setText(printAccessControlDirection(parseAccessControlDirection(accessControlDirection)));
    }

    private void setAccessControl2Direction() {
        int accessControlDirection = PreferenceUtils.getIntValue(R.string.preference_access_control_2_direction_integer, 0);
        mAccessControl2DirectionText.setText(printAccessControlDirection(parseAccessControlDirection(accessControlDirection)));
    }

    /**
     * ALL stands for 0 and for any unrecognised stored value.
     */
    public enum AccessControlDirection {
        ALL, SIGN_IN, SIGN_OUT
    }

    public enum AccessControlUserType {
        EVERYBODY, KIDS, EMPLOYEES
    }

    /**
     * Maps stored direction ints to the enum: 1 gives SIGN_IN, 2 gives SIGN_OUT, and 0 or any
     * other value gives ALL. The direction popups in onClick write these same numbers, so the two
     * places must change together.
     */
    public static AccessControlDirection parseAccessControlDirection(int preferenceDirection) {
        switch (preferenceDirection) {
            case 1:
                return SettingsFragment.AccessControlDirection.SIGN_IN;
            case 2:
                return SettingsFragment.AccessControlDirection.SIGN_OUT;
            default:
                return SettingsFragment.AccessControlDirection.ALL;
        }
    }

    /**
     * ALL prints both labels joined by a comma and a space, the same text the popup sets as the
     * title of its combined item.
     */
    private String printAccessControlDirection(AccessControlDirection direction) {
        switch (direction) {
            case SIGN_IN:
                return getString(R.string.translate_sign_in);
            case SIGN_OUT:
                return getString(R.string.translate_sign_out);
            default:
                return TextUtils.join(", ", new String[]{getString(R.string.translate_sign_in), getString(R.string.translate_sign_out)});
        }
    }

    /**
     * The user type is stored as an int with a default of 0, mapped through
     * parseAccessControlUserType and then printed.
     */
    private void setAccessControl1UserType() {
        int accessControlUserType = PreferenceUtils.getIntValue(R.string.preference_access_control_1_user_type_integer, 0);
        mAccessControl1UserTypeText.setText(printAccessControlUserType(parseAccessControlUserType(accessControlUserType)));
    }

    private void setAccessControl2UserType() {
        int accessControlUserType = PreferenceUtils.getIntValue(R.string.preference_access_control_2_user_type_integer, 0);
        mAccessControl2UserTypeText.setText(printAccessControlUserType(parseAccessControlUserType(accessControlUserType)));
    }

    /**
     * Maps stored user type ints to the enum: 1 gives KIDS, 2 gives EMPLOYEES, and 0 or any other
     * value gives EVERYBODY. The user type popups write these same numbers.
     */
    public static AccessControlUserType parseAccessControlUserType(int preferenceUserType) {
        switch (preferenceUserType) {
            case 1:
                return SettingsFragment.AccessControlUserType.KIDS;
            case 2:
                return SettingsFragment.AccessControlUserType.EMPLOYEES;
            default:
                return SettingsFragment.AccessControlUserType.EVERYBODY;
        }
    }

    /**
     * EVERYBODY prints the kids and employees labels joined by a comma, matching the runtime title
     * of the combined popup item.
     */
    private String printAccessControlUserType(AccessControlUserType userType) {
        switch (userType) {
            case KIDS:
                return getString(R.string.translate_kids);
            case EMPLOYEES:
                return getString(R.string.translate_employees);
            default:
                return TextUtils.join(", ", new String[]{getString(R.string.translate_kids), getString(R.string.translate_employees)});
        }
    }

    /**
     * Shows the stored manual code, or the not-configured text when it is null or empty. Unlike
     * the URL setters, it does not recompute visibility.
     */
    private void setAccessControl1ManualCode() {
        String accessControlManualCode = PreferenceUtils.getStringValue(R.string.preference_access_control_1_manual_code);
        mAccessControl1ManualCodeText.setText(accessControlManualCode == null || accessControlManualCode.isEmpty() ? getString(R.string.translate_not_configured) : accessControlManualCode);
    }

    private void setAccessControl2ManualCode() {
        String accessControlManualCode = PreferenceUtils.getStringValue(R.string.preference_access_control_2_manual_code);
        mAccessControl2ManualCodeText.setText(accessControlManualCode == null || accessControlManualCode.isEmpty() ? getString(R.string.translate_not_configured) : accessControlManualCode);
    }

    /**
     * The header and the two master rows follow the time tracker flag alone. The seven detail rows
     * also need at least one of the employee or parent flags. Example: employee off and parent on
     * still shows the employee super pass and anamnesis rows, because all detail rows share the
     * same condition.
     */
    private void setGreenPassSettingsVisibility() {
        final boolean isTimeTrackerEnabled = PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_enabled_boolean, false);
        final boolean isEmployeeGreenPassEnabled = PreferenceUtils.getBooleanValue(R.string.preference_green_pass_employee_enabled_boolean, false);
        final boolean isParentGreenPassEnabled = PreferenceUtils.getBooleanValue(R.string.preference_green_pass_parent_enabled_boolean, false);

        mGreenPassHeaderLayout.setVisibility(isTimeTrackerEnabled ? View.VISIBLE : View.GONE);
        mGreenPassEmployeeEnabledLayout.setVisibility(isTimeTrackerEnabled ? View.VISIBLE : View.GONE);
        mGreenPassParentEnabledLayout.setVisibility(isTimeTrackerEnabled ? View.VISIBLE : View.GONE);
        mGreenPassEmployeeSuperGPEnabledLayout.setVisibility(isTimeTrackerEnabled && (isEmployeeGreenPassEnabled || isParentGreenPassEnabled) ? View.VISIBLE : View.GONE);
        mGreenPassParentSuperGPEnabledLayout.setVisibility(isTimeTrackerEnabled && (isEmployeeGreenPassEnabled || isParentGreenPassEnabled) ? View.VISIBLE : View.GONE);
        mGreenPassEmployeeAnamnesisEnabledLayout.setVisibility(isTimeTrackerEnabled && (isEmployeeGreenPassEnabled || isParentGreenPassEnabled) ? View.VISIBLE : View.GONE);
        mGreenPassParentAnamnesisEnabledLayout.setVisibility(isTimeTrackerEnabled && (isEmployeeGreenPassEnabled || isParentGreenPassEnabled) ? View.VISIBLE : View.GONE);
        mGreenPassAudioAlarmLayout.setVisibility(isTimeTrackerEnabled && (isEmployeeGreenPassEnabled || isParentGreenPassEnabled) ? View.VISIBLE : View.GONE);
        mGreenPassInspectorsLayout.setVisibility(isTimeTrackerEnabled && (isEmployeeGreenPassEnabled || isParentGreenPassEnabled) ? View.VISIBLE : View.GONE);
        mGreenPassReadTimeoutLayout.setVisibility(isTimeTrackerEnabled && (isEmployeeGreenPassEnabled || isParentGreenPassEnabled) ? View.VISIBLE : View.GONE);
    }

    /**
     * A master toggle recomputes section visibility after updating its switch. The detail toggles
     * below only update their own switch.
     */
    private void setGreenPassEmployeeEnabled() {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_green_pass_employee_enabled_boolean, false);
        mGreenPassEmployeeEnabledSwitch.setChecked(isEnabled);
        setGreenPassSettingsVisibility();
    }

    private void setGreenPassEmployeeSuperGPEnabled() {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_green_pass_employee_super_gp_enabled_boolean, false);
        mGreenPassEmployeeSuperGPEnabledSwitch.setChecked(isEnabled);
    }

    /**
     * The anamnesis flags default to true when never stored, unlike the other green pass flags,
     * which default to false. On a fresh install these switches therefore show as checked.
     */
    private void setGreenPassEmployeeAnamnesisEnabled() {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_green_pass_employee_anamnesis_enabled_boolean, true);
        mGreenPassEmployeeAnamnesisEnabledSwitch.setChecked(isEnabled);
    }

    private void setGreenPassParentEnabled() {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_green_pass_parent_enabled_boolean, false);
        mGreenPassParentEnabledSwitch.setChecked(isEnabled);
        setGreenPassSettingsVisibility();
    }

    private void setGreenPassParentSuperGPEnabled() {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_green_pass_parent_super_gp_enabled_boolean, false);
        mGreenPassParentSuperGPEnabledSwitch.setChecked(isEnabled);
    }

    private void setGreenPassParentAnamnesisEnabled() {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_green_pass_parent_anamnesis_enabled_boolean, true);
        mGreenPassParentAnamnesisEnabledSwitch.setChecked(isEnabled);
    }

    /**
     * The audio alarm value is read from the key named
     * preference_green_pass_parent_audio_alarm_enabled_boolean, yet the row is shown whenever
     * either master flag is on.
     */
    private void setGreenPassAudioAlarmEnabled() {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_green_pass_parent_audio_alarm_enabled_boolean, false);
        mGreenPassAudioAlarmSwitch.setChecked(isEnabled);
    }

    /**
     * Builds the inspector text from the stored id list. Each id is read as a database document;
     * ids with no document are skipped; names are joined with a comma. Example: with ids a and b,
     * where only a has a document, only a's formatted name appears. When no name resolves,
     * including an empty list, the select prompt is shown instead.
     */
    private void setGreenPassInspectors() {
        ArrayList<String> persons = PreferenceUtils.getStringListValue(R.string.preference_green_pass_inspectors);
        StringBuilder text = new StringBuilder();
        for (String personId : persons) {
            HashMap<String, Object> person = DatabaseUtils.readDocument(personId);
            if (person != null) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(FormatUtils.printPersonalName(person.get("name") + " " + person.get("lastName")));
            }
        }
        if (text.length() == 0) {
            text = new StringBuilder(App.getContext().getString(R.string.translate_select_suspended));
        }
        mGreenPassInspectorsText.setText(text.toString());
    }

    /**
     * The read timeout defaults to 30 seconds when never stored.
     */
    private void setGreenPassReadTimeout() {
        int readTimeoutInSec = PreferenceUtils.getIntValue(R.string.preference_green_pass_read_timeout_integer, 30);
        mGreenPassReadTimeoutText.setText(printQRCodeReadTimeout(readTimeoutInSec));
    }

    /**
     * A value of 0 is labelled as disabled; any other value fills {{value}} in the seconds
     * template. Example: 45 becomes the template with 45 in place of {{value}}.
     */
    private String printQRCodeReadTimeout(int readTimeoutInSec) {
        if (readTimeoutInSec == 0) {
            return getString(R.string.translate_disabled_male);
        } else {
            return getString(R.string.translate_n_seconds)
                    .replace("{{value}}", String.valueOf(readTimeoutInSec));
        }
    }

    /**
     * An empty or null exit code shows the not-configured text. Turning the time tracker off
     * stores an empty code, so this label is what then appears.
     */
    private void setTimeTrackerExitCode() {
        String exitCode = PreferenceUtils.getStringValue(R.string.preference_time_tracker_exit_code);
        ((TextView) mTimeTrackerExitCodeLayout.findViewById(R.id.value_text)).setText(exitCode == null || exitCode.isEmpty() ? getString(R.string.translate_not_configured) : exitCode);
    }

    /**
     * The standby timeout is stored in minutes, defaults to 20, and is labelled by
     * printStandbyTimeout.
     */
    private void setTimeTrackerStandbyTimeout() {
        int standbyTimeoutInMinutes = PreferenceUtils.getIntValue(R.string.preference_time_tracker_standby_timeout_integer, 20);
        mTimeTrackerStandbyTimeoutText.setText(printStandbyTimeout(standbyTimeoutInMinutes));
    }

    /**
     * 0 shows the disabled label, and 60, 90, 120 and 180 have their own hour labels. Any other
     * value fills the minutes template. Example: 45 gives the minutes text with 45, while 90 gives
     * the hour-and-a-half label.
     */
    private String printStandbyTimeout(int standbyTimeoutInMinutes) {
        switch (standbyTimeoutInMinutes) {
            case 0:
                return getString(R.string.translate_disabled_male);
            case 60:
                return getString(R.string.translate_1_hour);
            case 90:
                return getString(R.string.translate_1_hour_and_half);
            case 120:
                return getString(R.string.translate_2_hours);
            case 180:
                return getString(R.string.translate_3_hours);
            default:
                return getString(R.string.translate_n_minutes)
                        .replace("{{value}}", String.valueOf(standbyTimeoutInMinutes));
        }
    }

    /**
     * The card timeout is stored in minutes, defaults to 10, and is labelled by printCardTimeout.
     */
    private void setTimeTrackerCardTimeout() {
        int cardTimeoutInMinutes = PreferenceUtils.getIntValue(R.string.preference_time_tracker_card_timeout_integer, 10);
        ((TextView) mTimeTrackerCardTimeoutLayout.findViewById(R.id.value_text)).setText(printCardTimeout(cardTimeoutInMinutes));
    }

    /**
     * Uses the same mapping as printStandbyTimeout: 0 is disabled, 60, 90, 120 and 180 get hour
     * labels, and any other value becomes n minutes.
     */
    private String printCardTimeout(int cardTimeoutInMinutes) {
        switch (cardTimeoutInMinutes) {
            case 0:
                return getString(R.string.translate_disabled_male);
            case 60:
                return getString(R.string.translate_1_hour);
            case 90:
                return getString(R.string.translate_1_hour_and_half);
            case 120:
                return getString(R.string.translate_2_hours);
            case 180:
                return getString(R.string.translate_3_hours);
            default:
                return getString(R.string.translate_n_minutes)
                        .replace("{{value}}", String.valueOf(cardTimeoutInMinutes));
        }
    }

    /**
     * The diary and recharges flags default to true when never stored.
     */
    private void setTimeTrackerShowDiary() {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_show_diary_boolean, true);
        mTimeTrackerShowDiarySwitch.setChecked(isEnabled);
    }

    private void setTimeTrackerShowRecharges() {
        boolean isEnabled = PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_show_recharges_boolean, true);
        mTimeTrackerShowRechargesSwitch.setChecked(isEnabled);
    }

    /**
     * The label is built from TimeTrackingUtils.getTimeTrackerLocationsExistingAndEnabled, not
     * from the raw preference. One location shows its document name, or a generic one-location
     * text when the name is missing or empty. Several show a count; for example, three fill
     * {{value}} with 3. None or null shows the select prompt.
     */
    private void setTimeTrackerLocations(boolean restartDatabase) {
        TextView textView = mTimeTrackerLocationsLayout.findViewById(R.id.value_text);
        ArrayList<String> locations = TimeTrackingUtils.getTimeTrackerLocationsExistingAndEnabled();
        if (locations != null && locations.size() > 0) {
            if (locations.size() == 1) {
                Map<String, Object> document = DatabaseUtils.readDocument(locations.get(0));
                if (document != null && document.containsKey("name") && document.get("name") != null && !document.get("name").toString().isEmpty()) {
                    textView.setText(document.get("name").toString());
                } else {
                    textView.setText(getString(R.string.translate_1_location_selected));
                }
            } else {
                textView.setText(getString(R.string.translate_n_locations_selected).replace("{{value}}", String.valueOf(locations.size())));
            }
        } else {
            textView.setText(getString(R.string.translate_select_suspended));
        }
        // Passing true rebuilds the time tracking database list and starts replication on all
        // databases, so a new location set takes effect. onResume passes false, so simply
        // reopening the screen does not trigger replication.
        if (restartDatabase) {
            DatabaseUtils.initializeDatabaseTimeTrackingList();
            DatabaseUtils.updateStatusAllDatabases(DatabaseUtils.ReplicationStatus.START_REPLICATION);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.e(TAG, "onViewCreated");
    }

    /**
     * Re-reads every editable setting each time the fragment resumes, including on return from the
     * selection and card activities. setTimeTrackerEnabled runs with both flags false: no drawer
     * reload and no overwrite of stored defaults.
     */
    @Override
    public void onResume() {
        super.onResume();

        LogUtils.e(TAG, "onResume");

        // Camera defaults when never stored: the integrated camera is on and showing the captured
        // image through an intent is off.
        mCameraUseIntegratedCameraWhenPossibleSwitch.setChecked(PreferenceUtils.getBooleanValue(R.string.preference_camera_use_integrated_camera_when_possible_boolean, true));
        mCameraShowCapturedImageWithIntentSwitch.setChecked(PreferenceUtils.getBooleanValue(R.string.preference_camera_show_captured_image_with_intent_boolean, false));

        setTimeTrackerEnabled(false, false);
        setTimeTrackerExitCode();
        setTimeTrackerStandbyTimeout();
        setTimeTrackerCardTimeout();
        setTimeTrackerLocations(false);
        setTimeTrackerShowDiary();
        setTimeTrackerShowRecharges();

        setAccessControlEnabled();
        setAccessControl1Url();
        setAccessControl1Direction();
        setAccessControl1UserType();
        setAccessControl1ManualCode();
        setAccessControl2Url();
        setAccessControl2Direction();
        setAccessControl2UserType();
        setAccessControl2ManualCode();

        setGreenPassEmployeeEnabled();
        setGreenPassEmployeeSuperGPEnabled();
        setGreenPassEmployeeAnamnesisEnabled();
        setGreenPassParentEnabled();
        setGreenPassParentSuperGPEnabled();
        setGreenPassParentAnamnesisEnabled();
        setGreenPassAudioAlarmEnabled();
        setGreenPassInspectors();
        setGreenPassReadTimeout();
    }

    /**
     * Handles only RESULT_OK answers; a cancelled selection leaves the stored lists as they were.
     * On OK the code expects data with extras holding RETURN_SELECTED_ID_LIST. A null or empty
     * list is stored as an empty list, so clearing every selection is kept rather than ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_TIME_TRACKER_LOCATIONS) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> locationsSelected = data.getExtras().getStringArrayList("RETURN_SELECTED_ID_LIST");
                if (locationsSelected != null && locationsSelected.size() > 0) {
                    PreferenceUtils.setStringListValue(R.string.preference_time_tracker_locations, locationsSelected);
                } else {
                    PreferenceUtils.setStringListValue(R.string.preference_time_tracker_locations, new ArrayList<>());
                }
                // Passes true so that a changed location set rebuilds the time tracking list and
                // restarts replication.
                setTimeTrackerLocations(true);
            }
        }

        if (requestCode == SELECT_GREEN_PASS_INSPECTORS) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> inspectorsSelected = data.getExtras().getStringArrayList("RETURN_SELECTED_ID_LIST");
                if (inspectorsSelected != null && inspectorsSelected.size() > 0) {
                    PreferenceUtils.setStringListValue(R.string.preference_green_pass_inspectors, inspectorsSelected);
                } else {
                    PreferenceUtils.setStringListValue(R.string.preference_green_pass_inspectors, new ArrayList<>());
                }
                setGreenPassInspectors();
            }
        }
    }

    /**
     * Checks the tapped view against each row with separate if statements. Only one row can match
     * because each is a distinct view. The return statements leave early only when a guard fails,
     * such as a missing module, missing NFC or an old API level.
     */
    @Override
    public void onClick(View view) {
        // The camera toggles flip the switch first and then store the new value. The other toggles
        // store the negated switch state and then re-read it through their set* method.
        if (view == mCameraUseIntegratedCameraWhenPossibleLayout) {
            boolean newIsEnabled = !mCameraUseIntegratedCameraWhenPossibleSwitch.isChecked();
            mCameraUseIntegratedCameraWhenPossibleSwitch.setChecked(newIsEnabled);
            PreferenceUtils.setBooleanValue(R.string.preference_camera_use_integrated_camera_when_possible_boolean, newIsEnabled);
        }

        if (view == mCameraShowCapturedImageWithIntentLayout) {
            boolean newIsEnabled = !mCameraShowCapturedImageWithIntentSwitch.isChecked();
            mCameraShowCapturedImageWithIntentSwitch.setChecked(newIsEnabled);
            PreferenceUtils.setBooleanValue(R.string.preference_camera_show_captured_image_with_intent_boolean, newIsEnabled);
        }

        // Turning off stores false, hides and dims the sub-rows, refreshes the drawer, clears the
        // exit code and starts replication. applyDefaultValues has no effect here because the
        // stored flag is already false.
        if (view == mTimeTrackerEnabledLayout) {
            if (mTimeTrackerEnabledSwitch.isChecked()) {
                PreferenceUtils.setBooleanValue(R.string.preference_time_tracker_enabled_boolean, false);
                setTimeTrackerEnabled(true, true);

                PreferenceUtils.setStringValue(R.string.preference_time_tracker_exit_code, "");
                setTimeTrackerExitCode();

                DatabaseUtils.updateStatusAllDatabases(DatabaseUtils.ReplicationStatus.START_REPLICATION);
            } else {
                // Turning on is refused with a warning unless the current subscription has the
                // attendances module in some location. The stored flag is left unchanged.
                if (!DatabaseUtils.getCurrentSubscription().containsModuleSomeLocation(SubscriptionInfo.ModuleType.ATTENDANCES)) {
                    AppUtils.showAlertDialog(getContext(), getString(R.string.settings_tt_missing_module_warning));
                    return;
                }
                // Turning on goes through the exit code dialog, which sets the flag only when
                // Apply is pressed, so Cancel leaves the time tracker off. performClick calls the
                // row's listener even though that row is hidden while the tracker is off.
                mTimeTrackerExitCodeLayout.performClick();
            }
        }

        // The exit code dialog cannot be dismissed by tapping outside it. It takes digits only and
        // is prefilled with the default code resource rather than the stored code, with the cursor
        // placed at the end.
        if (view == mTimeTrackerExitCodeLayout) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.settings_tt_exit_code_insert_title));
            final EditText text = new EditText(getContext());
            text.setInputType(InputType.TYPE_CLASS_NUMBER);
            text.setHint(getString(R.string.settings_tt_exit_code_insert_hint));
            text.setText(getString(R.string.settings_tt_exit_code_default));
            text.setSelection(text.getText().length());
            text.setSingleLine();
            // The EditText is wrapped in a FrameLayout so that its 20 dp margins, converted to
            // pixels, apply inside the dialog's custom view.
            FrameLayout frameLayoutText = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.rightMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.topMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.bottomMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            text.setLayoutParams(params);
            frameLayoutText.addView(text);
            alert.setView(frameLayoutText);
            alert.setPositiveButton(getString(R.string.action_apply), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String newExitCodeValue = text.getText().toString();

                    // The previous flag is remembered before it is forced to true. Defaults such
                    // as 20 and 10 minutes and the current location are then applied only when the
                    // tracker was off, so editing the code of a running tracker keeps its
                    // settings.
                    boolean wasTimeTrackingEnabled = PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_enabled_boolean, false);
                    PreferenceUtils.setBooleanValue(R.string.preference_time_tracker_enabled_boolean, true);
                    setTimeTrackerEnabled(true, !wasTimeTrackingEnabled);

                    PreferenceUtils.setStringValue(R.string.preference_time_tracker_exit_code, newExitCodeValue);
                    setTimeTrackerExitCode();

                    // Storing the code is followed by a rebuild of the time tracking list and a
                    // replication start, so the new code and flag are used at once.
                    DatabaseUtils.initializeDatabaseTimeTrackingList();
                    DatabaseUtils.updateStatusAllDatabases(DatabaseUtils.ReplicationStatus.START_REPLICATION);

                    // An empty code is still stored and the tracker stays enabled. The user only
                    // gets a non-cancelable warning dialog.
                    if (newExitCodeValue.isEmpty()) {
                        AppUtils.showAlertDialog(getContext(),
                                getString(R.string.settings_tt_exit_code_empty_message_text),
                                getString(R.string.settings_tt_exit_code_empty_message_title),
                                R.drawable.ic_warning, false);
                    }
                }
            });

            alert.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        }

        // The standby popup is anchored to the row's value text. Each menu id maps to a minute
        // count: action_disabled is 0 and action_5 through action_180 are the minutes in their
        // names. The label is redrawn after any choice, including an id that wrote nothing.
        if (view == mTimeTrackerStandbyTimeoutLayout) {
            PopupMenu popup = new PopupMenu(getContext(), view.findViewById(R.id.value_text));
            popup.getMenuInflater().inflate(R.menu.settings_time_tracker_standby_timeout, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_disabled) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 0);
                    }

                    if (item.getItemId() == R.id.action_5) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 5);
                    }

                    if (item.getItemId() == R.id.action_10) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 10);
                    }

                    if (item.getItemId() == R.id.action_20) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 20);
                    }

                    if (item.getItemId() == R.id.action_30) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 30);
                    }

                    if (item.getItemId() == R.id.action_45) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 45);
                    }

                    if (item.getItemId() == R.id.action_60) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 60);
                    }

                    if (item.getItemId() == R.id.action_90) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 90);
                    }

                    if (item.getItemId() == R.id.action_120) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 120);
                    }

                    if (item.getItemId() == R.id.action_180) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_standby_timeout_integer, 180);
                    }

                    setTimeTrackerStandbyTimeout();
                    return true;
                }
            });
            popup.show();
        }

        // Same as the standby popup, but from a separate menu resource and writing the card
        // timeout key. The ids map to the same minute counts.
        if (view == mTimeTrackerCardTimeoutLayout) {
            PopupMenu popup = new PopupMenu(getContext(), view.findViewById(R.id.value_text));
            popup.getMenuInflater().inflate(R.menu.settings_time_tracker_card_timeout, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_disabled) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 0);
                    }

                    if (item.getItemId() == R.id.action_5) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 5);
                    }

                    if (item.getItemId() == R.id.action_10) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 10);
                    }

                    if (item.getItemId() == R.id.action_20) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 20);
                    }

                    if (item.getItemId() == R.id.action_30) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 30);
                    }

                    if (item.getItemId() == R.id.action_45) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 45);
                    }

                    if (item.getItemId() == R.id.action_60) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 60);
                    }

                    if (item.getItemId() == R.id.action_90) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 90);
                    }

                    if (item.getItemId() == R.id.action_120) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 120);
                    }

                    if (item.getItemId() == R.id.action_180) {
                        PreferenceUtils.setIntValue(R.string.preference_time_tracker_card_timeout_integer, 180);
                    }

                    setTimeTrackerCardTimeout();
                    return true;
                }
            });
            popup.show();
        }

        // Opens location selection with the current filtered list preselected, multiple choice,
        // empty selection allowed and an attendances module check. The answer comes back in
        // onActivityResult under SELECT_TIME_TRACKER_LOCATIONS.
        if (view == mTimeTrackerLocationsLayout) {
            Intent i = new Intent(getContext(), LocationSelectionActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("EXTRA_PERSONALIZED_TITLE_NO_SELECTION", getActivity().getString(R.string.location_selection_no_selection_title_activity));
            i.putExtra("EXTRA_PERSONALIZED_TITLE_ONE_SELECTION", getActivity().getString(R.string.location_selection_one_selection_title_activity));
            i.putExtra("EXTRA_PERSONALIZED_TITLE_N_SELECTION", getActivity().getString(R.string.location_selection_n_selection_title_activity));
            i.putExtra("EXTRA_SELECTED_ID_LIST", TimeTrackingUtils.getTimeTrackerLocationsExistingAndEnabled());
            i.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
            i.putExtra("EXTRA_OPT_ALLOW_EMPTY_SELECTION", true);
            i.putExtra("EXTRA_OPT_CHECK_MODULE_ATTENDANCES", true);
            startActivityForResult(i, SELECT_TIME_TRACKER_LOCATIONS);
        }

        // Stores the opposite of the switch state and then re-reads it, so the switch always
        // reflects the stored value.
        if (view == mTimeTrackerShowDiaryLayout) {
            PreferenceUtils.setBooleanValue(R.string.preference_time_tracker_show_diary_boolean, !mTimeTrackerShowDiarySwitch.isChecked());
            setTimeTrackerShowDiary();
        }

        if (view == mTimeTrackerShowRechargesLayout) {
            PreferenceUtils.setBooleanValue(R.string.preference_time_tracker_show_recharges_boolean, !mTimeTrackerShowRechargesSwitch.isChecked());
            setTimeTrackerShowRecharges();
        }

        // Card association needs NFC. A device without an adapter and a device with NFC turned off
        // get different messages, and nothing is launched. Otherwise CardAssociationActivity opens
        // without expecting a result.
        if (view == mTimeTrackerCardAssociationLayout) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
            if (nfcAdapter == null) {
                AppUtils.showAlertDialog(getContext(), getString(R.string.card_association_nfc_not_available_error));
                return;
            } else if (!nfcAdapter.isEnabled()) {
                AppUtils.showAlertDialog(getContext(), getString(R.string.card_association_nfc_disabled_error));
                return;
            }

            Intent i = new Intent(getContext(), CardAssociationActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }

        // Toggling access control also recomputes visibility through setAccessControlEnabled, so
        // both channels appear or disappear together.
        if (view == mAccessControlEnabledLayout) {
            PreferenceUtils.setBooleanValue(R.string.preference_access_control_enabled_boolean, !mAccessControlEnabledSwitch.isChecked());
            setAccessControlEnabled();
        }

        // The URL dialog is prefilled with the stored URL and uses a URI keyboard without
        // suggestions. Apply stores the text as typed. Storing an empty string hides the channel's
        // detail rows through the visibility check in setAccessControl1Url.
        if (view == mAccessControl1UrlLayout) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.settings_ac_n_title).replace("{{n}}", "1"));
            final EditText text = new EditText(getContext());
            text.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
            text.setHint(getString(R.string.translate_url));
            text.setText(PreferenceUtils.getStringValue(R.string.preference_access_control_1_url));
            text.setSelection(text.getText().length());
            text.setSingleLine();
            FrameLayout frameLayoutText = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.rightMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.topMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.bottomMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            text.setLayoutParams(params);
            frameLayoutText.addView(text);
            alert.setView(frameLayoutText);
            alert.setPositiveButton(getString(R.string.action_apply), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    PreferenceUtils.setStringValue(R.string.preference_access_control_1_url, text.getText().toString());
                    setAccessControl1Url();
                }
            });

            alert.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        }

        // The channel 2 URL dialog works like channel 1 but reads and writes the _2_ URL key.
        if (view == mAccessControl2UrlLayout) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.settings_ac_n_title).replace("{{n}}", "2"));
            final EditText text = new EditText(getContext());
            text.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
            text.setHint(getString(R.string.translate_url));
            text.setText(PreferenceUtils.getStringValue(R.string.preference_access_control_2_url));
            text.setSelection(text.getText().length());
            text.setSingleLine();
            FrameLayout frameLayoutText = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.rightMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.topMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.bottomMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            text.setLayoutParams(params);
            frameLayoutText.addView(text);
            alert.setView(frameLayoutText);
            alert.setPositiveButton(getString(R.string.action_apply), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    PreferenceUtils.setStringValue(R.string.preference_access_control_2_url, text.getText().toString());
                    setAccessControl2Url();
                }
            });

            alert.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        }

        // The combined item's title is set at runtime to the same joined sign-in and sign-out
        // labels that printAccessControlDirection uses for ALL. The ids store in as 1, out as 2
        // and both as 0, matching parseAccessControlDirection.
        if (view == mAccessControl1DirectionLayout) {
            PopupMenu popup = new PopupMenu(getContext(), view.findViewById(R.id.value_text));
            popup.getMenuInflater().inflate(R.menu.settings_access_control_direction_menu, popup.getMenu());
            popup.getMenu().findItem(R.id.action_in_and_out).setTitle(TextUtils.join(", ", new String[]{getString(R.string.translate_sign_in), getString(R.string.translate_sign_out)}));

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_in) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_1_direction_integer, 1);
                    }

                    if (item.getItemId() == R.id.action_out) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_1_direction_integer, 2);
                    }

                    if (item.getItemId() == R.id.action_in_and_out) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_1_direction_integer, 0);
                    }

                    setAccessControl1Direction();
                    return true;
                }
            });
            popup.show();
        }

        // Uses the same menu and numbers as channel 1, written to the channel 2 direction key.
        if (view == mAccessControl2DirectionLayout) {
            PopupMenu popup = new PopupMenu(getContext(), view.findViewById(R.id.value_text));
            popup.getMenuInflater().inflate(R.menu.settings_access_control_direction_menu, popup.getMenu());
            popup.getMenu().findItem(R.id.action_in_and_out).setTitle(TextUtils.join(", ", new String[]{getString(R.string.translate_sign_in), getString(R.string.translate_sign_out)}));

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_in) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_2_direction_integer, 1);
                    }

                    if (item.getItemId() == R.id.action_out) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_2_direction_integer, 2);
                    }

                    if (item.getItemId() == R.id.action_in_and_out) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_2_direction_integer, 0);
                    }

                    setAccessControl2Direction();
                    return true;
                }
            });
            popup.show();
        }

        // The user type popup stores kids as 1, employees as 2 and both as 0, matching
        // parseAccessControlUserType. The combined title is built like the one in
        // printAccessControlUserType.
        if (view == mAccessControl1UserTypeLayout) {
            PopupMenu popup = new PopupMenu(getContext(), view.findViewById(R.id.value_text));
            popup.getMenuInflater().inflate(R.menu.settings_access_control_user_type_menu, popup.getMenu());
            popup.getMenu().findItem(R.id.action_kids_and_employees).setTitle(TextUtils.join(", ", new String[]{getString(R.string.translate_kids), getString(R.string.translate_employees)}));

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_kids) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_1_user_type_integer, 1);
                    }

                    if (item.getItemId() == R.id.action_employees) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_1_user_type_integer, 2);
                    }

                    if (item.getItemId() == R.id.action_kids_and_employees) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_1_user_type_integer, 0);
                    }

                    setAccessControl1UserType();
                    return true;
                }
            });
            popup.show();
        }

        // Uses the same menu and numbers as channel 1, written to the channel 2 user type key.
        if (view == mAccessControl2UserTypeLayout) {
            PopupMenu popup = new PopupMenu(getContext(), view.findViewById(R.id.value_text));
            popup.getMenuInflater().inflate(R.menu.settings_access_control_user_type_menu, popup.getMenu());
            popup.getMenu().findItem(R.id.action_kids_and_employees).setTitle(TextUtils.join(", ", new String[]{getString(R.string.translate_kids), getString(R.string.translate_employees)}));

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_kids) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_2_user_type_integer, 1);
                    }

                    if (item.getItemId() == R.id.action_employees) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_2_user_type_integer, 2);
                    }

                    if (item.getItemId() == R.id.action_kids_and_employees) {
                        PreferenceUtils.setIntValue(R.string.preference_access_control_2_user_type_integer, 0);
                    }

                    setAccessControl2UserType();
                    return true;
                }
            });
            popup.show();
        }

        // The manual code dialog takes digits only and is prefilled with the stored code. Apply
        // stores the text as typed, and an empty value shows the not-configured text.
        if (view == mAccessControl1ManualCodeLayout) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.settings_ac_manual_code_title));
            final EditText text = new EditText(getContext());
            text.setInputType(InputType.TYPE_CLASS_NUMBER);
            text.setHint(getString(R.string.translate_insert_code_hint));
            text.setText(PreferenceUtils.getStringValue(R.string.preference_access_control_1_manual_code));
            text.setSelection(text.getText().length());
            text.setSingleLine();
            FrameLayout frameLayoutText = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.rightMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.topMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.bottomMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            text.setLayoutParams(params);
            frameLayoutText.addView(text);
            alert.setView(frameLayoutText);
            alert.setPositiveButton(getString(R.string.action_apply), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    PreferenceUtils.setStringValue(R.string.preference_access_control_1_manual_code, text.getText().toString());
                    setAccessControl1ManualCode();
                }
            });

            alert.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        }

        // The channel 2 manual code dialog works like channel 1 with the _2_ key.
        if (view == mAccessControl2ManualCodeLayout) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.settings_ac_manual_code_title));
            final EditText text = new EditText(getContext());
            text.setInputType(InputType.TYPE_CLASS_NUMBER);
            text.setHint(getString(R.string.translate_insert_code_hint));
            text.setText(PreferenceUtils.getStringValue(R.string.preference_access_control_2_manual_code));
            text.setSelection(text.getText().length());
            text.setSingleLine();
            FrameLayout frameLayoutText = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.rightMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.topMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.bottomMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            text.setLayoutParams(params);
            frameLayoutText.addView(text);
            alert.setView(frameLayoutText);
            alert.setPositiveButton(getString(R.string.action_apply), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    PreferenceUtils.setStringValue(R.string.preference_access_control_2_manual_code, text.getText().toString());
                    setAccessControl2ManualCode();
                }
            });

            alert.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        }

        // Below API level 24 (Build.VERSION_CODES.N), this toggle shows an incompatibility message
        // and stops, whichever way the switch would have moved.
        if (view == mGreenPassEmployeeEnabledLayout) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                AppUtils.showAlertDialog(getContext(), getString(R.string.settings_gp_device_not_compatible));
                return;
            }

            PreferenceUtils.setBooleanValue(R.string.preference_green_pass_employee_enabled_boolean, !mGreenPassEmployeeEnabledSwitch.isChecked());
            setGreenPassEmployeeEnabled();
        }

        // The detail toggles store the opposite of their switch state and redraw only that switch.
        // Visibility is not recomputed because no other row depends on them.
        if (view == mGreenPassEmployeeSuperGPEnabledLayout) {
            PreferenceUtils.setBooleanValue(R.string.preference_green_pass_employee_super_gp_enabled_boolean, !mGreenPassEmployeeSuperGPEnabledSwitch.isChecked());
            setGreenPassEmployeeSuperGPEnabled();
        }

        if (view == mGreenPassEmployeeAnamnesisEnabledLayout) {
            PreferenceUtils.setBooleanValue(R.string.preference_green_pass_employee_anamnesis_enabled_boolean, !mGreenPassEmployeeAnamnesisEnabledSwitch.isChecked());
            setGreenPassEmployeeAnamnesisEnabled();
        }

        if (view == mGreenPassParentEnabledLayout) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                AppUtils.showAlertDialog(getContext(), getString(R.string.settings_gp_device_not_compatible));
                return;
            }

            PreferenceUtils.setBooleanValue(R.string.preference_green_pass_parent_enabled_boolean, !mGreenPassParentEnabledSwitch.isChecked());
            setGreenPassParentEnabled();
        }

        if (view == mGreenPassParentSuperGPEnabledLayout) {
            PreferenceUtils.setBooleanValue(R.string.preference_green_pass_parent_super_gp_enabled_boolean, !mGreenPassParentSuperGPEnabledSwitch.isChecked());
            setGreenPassParentSuperGPEnabled();
        }

        if (view == mGreenPassParentAnamnesisEnabledLayout) {
            PreferenceUtils.setBooleanValue(R.string.preference_green_pass_parent_anamnesis_enabled_boolean, !mGreenPassParentAnamnesisEnabledSwitch.isChecked());
            setGreenPassParentAnamnesisEnabled();
        }

        if (view == mGreenPassAudioAlarmLayout) {
            PreferenceUtils.setBooleanValue(R.string.preference_green_pass_parent_audio_alarm_enabled_boolean, !mGreenPassAudioAlarmSwitch.isChecked());
            setGreenPassAudioAlarmEnabled();
        }

        // Opens employee selection with the raw stored inspector ids preselected, multiple choice
        // and empty selection allowed. The answer comes back under SELECT_GREEN_PASS_INSPECTORS.
        if (view == mGreenPassInspectorsLayout) {
            Intent i = new Intent(getContext(), EmployeeSelectionActivity.class);
            i.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
            i.putExtra("EXTRA_OPT_ALLOW_EMPTY_SELECTION", true);
            i.putExtra("EXTRA_SELECTED_ID_LIST", PreferenceUtils.getStringListValue(R.string.preference_green_pass_inspectors));
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(i, SELECT_GREEN_PASS_INSPECTORS);
        }

        // The titles of the 30, 45, 60, 90 and 120 items are built at runtime from the seconds
        // template. Only these five ids write a read timeout value.
        if (view == mGreenPassReadTimeoutLayout) {
            PopupMenu popup = new PopupMenu(getContext(), view.findViewById(R.id.value_text));
            popup.getMenuInflater().inflate(R.menu.settings_green_pass_read_timeout, popup.getMenu());
            popup.getMenu().findItem(R.id.action_30).setTitle(App.getContext().getString(R.string.translate_n_seconds).replace("{{value}}", String.valueOf(30)));
            popup.getMenu().findItem(R.id.action_45).setTitle(App.getContext().getString(R.string.translate_n_seconds).replace("{{value}}", String.valueOf(45)));
            popup.getMenu().findItem(R.id.action_60).setTitle(App.getContext().getString(R.string.translate_n_seconds).replace("{{value}}", String.valueOf(60)));
            popup.getMenu().findItem(R.id.action_90).setTitle(App.getContext().getString(R.string.translate_n_seconds).replace("{{value}}", String.valueOf(90)));
            popup.getMenu().findItem(R.id.action_120).setTitle(App.getContext().getString(R.string.translate_n_seconds).replace("{{value}}", String.valueOf(120)));

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_30) {
                        PreferenceUtils.setIntValue(R.string.preference_green_pass_read_timeout_integer, 30);
                    }

                    if (item.getItemId() == R.id.action_45) {
                        PreferenceUtils.setIntValue(R.string.preference_green_pass_read_timeout_integer, 45);
                    }

                    if (item.getItemId() == R.id.action_60) {
                        PreferenceUtils.setIntValue(R.string.preference_green_pass_read_timeout_integer, 60);
                    }

                    if (item.getItemId() == R.id.action_90) {
                        PreferenceUtils.setIntValue(R.string.preference_green_pass_read_timeout_integer, 90);
                    }

                    if (item.getItemId() == R.id.action_120) {
                        PreferenceUtils.setIntValue(R.string.preference_green_pass_read_timeout_integer, 120);
                    }

                    setGreenPassReadTimeout();
                    return true;
                }
            });
            popup.show();
        }
    }

    /**
     * Returns true only for the app version row, which consumes the long click. The customer code
     * row shows App.getGUID in a dialog but returns false, so that long click is reported as not
     * consumed.
     */
    @Override
    public boolean onLongClick(final View view) {
        if (view == mGenericInfoCustomerCodeLayout) {
            AppUtils.showAlertDialog(getContext(), App.getGUID());
        }
        if (view == mGenericInfoAppVersionLayout) {
            PopupMenu popup = new PopupMenu(getContext(), view.findViewById(R.id.value_text));
            popup.getMenuInflater().inflate(R.menu.settings_generic_info_app_version, popup.getMenu());

            popup.getMenu().findItem(R.id.action_replication_restart).setActionView(view);
            popup.getMenu().findItem(R.id.action_diagnostics_screen).setActionView(view);
            popup.getMenu().findItem(R.id.action_show_log_status).setActionView(view);
            popup.getMenu().findItem(R.id.action_send_log_replication).setActionView(view);
            popup.getMenu().findItem(R.id.action_send_log_replication).setVisible(false);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // The restart is written both to the app log and to the database replication
                    // log before DatabaseUtils.restartDatabaseReplication(true) runs.
                    if (item.getItemId() == R.id.action_replication_restart) {
                        LogUtils.e(TAG, "DB replication restarted by user");
                        DatabaseUtils.addDbReplicationLog("DB replication restarted by user");
                        DatabaseUtils.restartDatabaseReplication(true);
                    } else if (item.getItemId() == R.id.action_diagnostics_screen) {
                        startDiagnosticsActivity();
                    } else if (item.getItemId() == R.id.action_show_log_status) {
                        // Shows UsersLogsUtils.employeeCount in place of {{value}} in the log
                        // status template.
                        AppUtils.showAlertDialog(getContext(),
                                getString(R.string.settings_log_status_count).replace("{{value}}", String.valueOf(UsersLogsUtils.employeeCount())),
                                getString(R.string.settings_log_status), R.drawable.ic_menu_manage);
                    } else if (item.getItemId() == R.id.action_send_log_replication) {
                        // Only one upload runs at a time. The click is ignored while
                        // sUploadDbLogsTask is set or while the app reports no connection.
                        // Returning true still marks the menu click as handled.
                        if (sUploadDbLogsTask != null) {
                            return true;
                        } else if (!App.isConnected()) {
                            return true;
                        }

                        // Assigned before execution so the guard holds at once. Running on
                        // THREAD_POOL_EXECUTOR means the task does not wait behind tasks on
                        // AsyncTask's default serial executor.
                        sUploadDbLogsTask = new UploadDbLogsTask();
                        sUploadDbLogsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    return true;
                }
            });
            popup.show();
            return true;
        }
        return false;
    }

    /**
     * Debug builds open diagnostics directly. Other builds ask for a masked password, and Confirm
     * opens DiagnosticsActivity only when the text equals DIAGNOSTICS_PASSWORD exactly. A mismatch
     * just closes the dialog without a message.
     */
    private void startDiagnosticsActivity() {
        if (App.isDebug()) {
            startActivity(new Intent(getContext(), DiagnosticsActivity.class));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final EditText editText = new EditText(getContext());
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setCancelable(true);
            builder.setView(editText);
            builder.setTitle(getString(R.string.request_password_msg));
            builder.setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (editText.getText().toString().compareTo(DIAGNOSTICS_PASSWORD) == 0) {
                        Intent i = new Intent(getContext(), DiagnosticsActivity.class);
                        startActivity(i);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = builder.create();
            // The field is emptied before the dialog is shown, so it always opens blank.
            editText.setText("");
            alertDialog.show();
        }
    }

    /**
     * A static nested class, so the task keeps no reference to the fragment. It returns success as
     * a Boolean, and both completion paths clear sUploadDbLogsTask so another upload can start.
     */
    private static class UploadDbLogsTask extends AsyncTask<Void, Void, Boolean> {
        private boolean tOffline = false;
        private boolean tNotReachable = false;
        private boolean tTimeout = false;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The failure flags are reset at the start of each run. tTimeout marks a socket
                // timeout while reading the response; tOffline marks any exception that reaches
                // the outer catch.
                tOffline = false;
                tNotReachable = false;
                tTimeout = false;

                // Get customer code
                String customerCode = DatabaseUtils.getCurrentCustomerCode();
                // Without a customer code the task fails before opening any connection.
                if (customerCode == null) return false;

                LogUtils.e("LOGS_UPLOAD_REQUEST", "start upload");
                HttpURLConnection connection;
                try {
                    // OutOfMemoryError is caught here by name because it is an Error, not an
                    // Exception, and the outer catch would not stop it.
                    connection = (HttpURLConnection) RequestUtils.uploadDBLog(customerCode);
                } catch (OutOfMemoryError e) {
                    LogUtils.e("LOGS_UPLOAD_REQUEST", "OutOfMemoryError");
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    LogUtils.e("LOGS_UPLOAD_REQUEST", "IOException");
                    e.printStackTrace();
                    return false;
                }

                try {
                    LogUtils.e("LOGS_UPLOAD_RESPONSE", "Elaborate response");
                    // getResponseCode waits for the server's answer. Only 200 counts as success,
                    // so any other status, such as 201 or 204, returns false.
                    int responseCode = connection.getResponseCode();
                    LogUtils.e("LOGS_UPLOAD_RESPONSE", "Response code: " + responseCode);
                    if (responseCode == 200) {
                        return true;
                    }
                    return false;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    tTimeout = true;
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // Close the connection
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                tOffline = true;
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Clears the single-upload guard whatever the result, so a later menu choice can start a
         * new upload.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            sUploadDbLogsTask = null;
        }

        /**
         * A cancelled task also clears the guard. Otherwise sUploadDbLogsTask would stay set and
         * block every later upload.
         */
        @Override
        protected void onCancelled() {
            sUploadDbLogsTask = null;
        }
    }
}
