/*
 * Shows the account settings page: four tappable rows plus two text links. onCreateView inflates
 * the layout, caches each row and link in a field, fills each row's title and description from
 * string resources and registers this fragment as the single click listener. onClick then matches
 * the tapped view by reference against those fields and either starts the matching settings
 * activity or opens a link whose URL comes from a string resource.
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

public class AccountFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "AccountFragment";

    /**
     * These fields are reassigned on every onCreateView, so they always point at the current view
     * tree; onClick compares against them by identity.
     */
    private View mGeneralHeaderLayout;
    private View mGeneralCredentialsChangeLayout;
    private View mGeneralEmailLayout;
    private View mGeneralProfilePictureLayout;
    private View mGeneralPushNotificationsLayout;

    private TextView mLinkTermsConditions, mLinkPrivacyPolicy;

    public AccountFragment() {
    }

    /**
     * No arguments are needed; the empty bundle only gives the fragment a non-null arguments
     * object.
     */
    public static AccountFragment newInstance() {
        LogUtils.e(TAG, "newInstance");
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // The rows share one row layout, so identity_title and identity_description exist in
        // several of them; lookups must go through each row's own view, since a search from
        // rootView would only return the first match in the tree.
        mGeneralHeaderLayout = rootView.findViewById(R.id.general_header_layout);
        mGeneralCredentialsChangeLayout = rootView.findViewById(R.id.general_credentials_change_layout);
        mGeneralEmailLayout = rootView.findViewById(R.id.general_email_layout);
        mGeneralProfilePictureLayout = rootView.findViewById(R.id.general_profile_picture_layout);
        mGeneralPushNotificationsLayout = rootView.findViewById(R.id.general_push_notifications_layout);
        mLinkTermsConditions = rootView.findViewById(R.id.link_terms_conditions);
        mLinkPrivacyPolicy = rootView.findViewById(R.id.link_privacy_policy);
        ((TextView)(mGeneralHeaderLayout.findViewById(R.id.section_title))).setText(getString(R.string.account_settings_general));
        ((TextView) (mGeneralCredentialsChangeLayout.findViewById(R.id.identity_title))).setText(getString(R.string.change_username_and_password_title));
        ((TextView) (mGeneralCredentialsChangeLayout.findViewById(R.id.identity_description))).setText(getString(R.string.change_username_and_password_description));
        // One listener serves all six clickable views, and onClick tells them apart by reference.
        mGeneralCredentialsChangeLayout.setOnClickListener(this);
        ((TextView) (mGeneralEmailLayout.findViewById(R.id.identity_title))).setText(getString(R.string.email_settings_title));
        ((TextView) (mGeneralEmailLayout.findViewById(R.id.identity_description))).setText(getString(R.string.email_settings_description));
        mGeneralEmailLayout.setOnClickListener(this);
        ((TextView) (mGeneralProfilePictureLayout.findViewById(R.id.identity_title))).setText(getString(R.string.profile_picture_settings_title));
        ((TextView) (mGeneralProfilePictureLayout.findViewById(R.id.identity_description))).setText(getString(R.string.profile_picture_settings_description));
        mGeneralProfilePictureLayout.setOnClickListener(this);
        ((TextView) (mGeneralPushNotificationsLayout.findViewById(R.id.identity_title))).setText(getString(R.string.push_notifications_settings_title));
        ((TextView) (mGeneralPushNotificationsLayout.findViewById(R.id.identity_description))).setText(getString(R.string.push_notifications_settings_description));
        mGeneralPushNotificationsLayout.setOnClickListener(this);
        mLinkTermsConditions.setOnClickListener(this);
        mLinkPrivacyPolicy.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each check is an independent if that compares object identity, not ids; for example a
        // tap on the email row matches mGeneralEmailLayout and starts EmailSettingsActivity, while
        // views not cached here match nothing and the tap is ignored.
        if (v == mGeneralCredentialsChangeLayout) {
            // The fragment is attached while its views receive clicks, so getContext returns the
            // host activity used to start the settings screen.
            startActivity(new Intent(getContext(), ChangeCredentialsActivity.class));
        }
        if (v == mGeneralEmailLayout) {
            startActivity(new Intent(getContext(), EmailSettingsActivity.class));
        }
        if (v == mGeneralProfilePictureLayout) {
            startActivity(new Intent(getContext(), ProfilePictureSettingsActivity.class));
        }
        if (v == mGeneralPushNotificationsLayout) {
            startActivity(new Intent(getContext(), PushNotificationsSettingsActivity.class));
        }
        if (v == mLinkTermsConditions) {
            // The URL text lives in the link_terms_conditions string resource and is handed to
            // AppUtils.openUrlInDefaultWebBrowser.
            AppUtils.openUrlInDefaultWebBrowser(getString(R.string.link_terms_conditions));
        }
        if (v == mLinkPrivacyPolicy) {
            AppUtils.openUrlInDefaultWebBrowser(getString(R.string.link_privacy_policy));
        }
    }

}
