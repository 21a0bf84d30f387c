/*
 * Shows the parent's account settings page: a General section header, four setting rows
 * (credentials, email, profile picture, push notifications) and a privacy-policy link.
 * onCreateView fills each row's title and description from string resources and registers this
 * fragment as the click listener for all five clickable views. onClick compares the tapped view by
 * reference with the stored fields and opens the matching settings activity or the policy link.
 */
package com.obsatix.kindertap.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.ChangeCredentialsActivity;
import com.obsatix.kindertap.activities.EmailSettingsActivity;
import com.obsatix.kindertap.activities.ProfilePictureSettingsActivity;
import com.obsatix.kindertap.activities.PushNotificationsSettingsActivity;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.LogUtils;

public class ParentAccountFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ParentAccountFragment";

    /**
     * These are kept as fields only so that onClick can recognise the tapped view by identity.
     */
    private View mGeneralHeaderLayout;
    private View mGeneralCredentialsChangeLayout;
    private View mGeneralEmailLayout;
    private View mGeneralProfilePictureLayout;
    private View mGeneralPushNotificationsLayout;

    private TextView mLinkPrivacyPolicy;

    public static ParentAccountFragment newInstance() {
        LogUtils.e(TAG, "newInstance");
        ParentAccountFragment fragment = new ParentAccountFragment();
        Bundle args = new Bundle();
        // The bundle stays empty; this fragment needs no input.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.parent_fragment_account, container, false);

        // Each row is an included layout that reuses the ids identity_title and
        // identity_description. That is why texts are looked up inside the row's own view: a
        // lookup from rootView would return only the first row carrying that id.
        mGeneralHeaderLayout = rootView.findViewById(R.id.general_header_layout);
        mGeneralCredentialsChangeLayout = rootView.findViewById(R.id.general_credentials_change_layout);
        mGeneralEmailLayout = rootView.findViewById(R.id.general_email_layout);
        mGeneralProfilePictureLayout = rootView.findViewById(R.id.general_profile_picture_layout);
        mGeneralPushNotificationsLayout = rootView.findViewById(R.id.general_push_notifications_layout);
        mLinkPrivacyPolicy = (TextView) rootView.findViewById(R.id.link_privacy_policy);

        ((TextView) mGeneralHeaderLayout.findViewById(R.id.section_title)).setText(getString(R.string.account_settings_general));

        ((TextView) mGeneralCredentialsChangeLayout.findViewById(R.id.identity_title)).setText(getString(R.string.change_username_and_password_title));
        ((TextView) mGeneralCredentialsChangeLayout.findViewById(R.id.identity_description)).setText(getString(R.string.change_username_and_password_description));
        mGeneralCredentialsChangeLayout.setOnClickListener(this);

        ((TextView) mGeneralEmailLayout.findViewById(R.id.identity_title)).setText(getString(R.string.email_settings_title));
        ((TextView) mGeneralEmailLayout.findViewById(R.id.identity_description)).setText(getString(R.string.email_settings_description));
        mGeneralEmailLayout.setOnClickListener(this);

        ((TextView) mGeneralProfilePictureLayout.findViewById(R.id.identity_title)).setText(getString(R.string.profile_picture_settings_title));
        ((TextView) mGeneralProfilePictureLayout.findViewById(R.id.identity_description)).setText(getString(R.string.profile_picture_settings_description));
        mGeneralProfilePictureLayout.setOnClickListener(this);

        ((TextView) mGeneralPushNotificationsLayout.findViewById(R.id.identity_title)).setText(getString(R.string.push_notifications_settings_title));
        ((TextView) mGeneralPushNotificationsLayout.findViewById(R.id.identity_description)).setText(getString(R.string.push_notifications_settings_description));
        mGeneralPushNotificationsLayout.setOnClickListener(this);

        mLinkPrivacyPolicy.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each tap is compared with all five fields in turn. A view matching none of them does
        // nothing, and each row opens its own activity without passing any extras.
        if (v == mGeneralCredentialsChangeLayout) {
            Intent activityIntent = new Intent(getContext(), ChangeCredentialsActivity.class);
            startActivity(activityIntent);
        }

        if (v == mGeneralEmailLayout) {
            Intent activityIntent = new Intent(getContext(), EmailSettingsActivity.class);
            startActivity(activityIntent);
        }

        if (v == mGeneralProfilePictureLayout) {
            Intent activityIntent = new Intent(getContext(), ProfilePictureSettingsActivity.class);
            startActivity(activityIntent);
        }

        if (v == mGeneralPushNotificationsLayout) {
            Intent activityIntent = new Intent(getContext(), PushNotificationsSettingsActivity.class);
            startActivity(activityIntent);
        }

        if (v == mLinkPrivacyPolicy) {
            // The policy address comes from a string resource and opens in the device's default
            // browser, outside the app.
            AppUtils.openUrlInDefaultWebBrowser(getString(R.string.link_privacy_policy));
        }
    }

}
