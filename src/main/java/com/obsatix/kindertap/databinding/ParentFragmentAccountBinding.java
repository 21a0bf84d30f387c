/*
 * Wraps the parent_fragment_account layout in one object with typed, non-null fields, so callers
 * reach each settings row and the privacy link without their own lookups. Both inflate overloads
 * build the view tree and hand its root to bind. bind looks up each required view by ID, wraps the
 * four included rows and the header in their own binding types, and passes everything to the
 * private constructor. A missing view ends binding with a NullPointerException naming that view's
 * ID, and the constructor runs only after every lookup has found a view.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentAccountBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Holds a FragmentSettingsRowBinding rather than a plain view; bind builds it from the view
     * found under general_credentials_change_layout, and the other row fields are built the same
     * way.
     */
    @NonNull
    public final FragmentSettingsRowBinding generalCredentialsChangeLayout;

    @NonNull
    public final FragmentSettingsRowBinding generalEmailLayout;

    @NonNull
    public final FragmentSettingsHeaderBinding generalHeaderLayout;

    @NonNull
    public final FragmentSettingsRowBinding generalProfilePictureLayout;

    @NonNull
    public final FragmentSettingsRowBinding generalPushNotificationsLayout;

    @NonNull
    public final LinearLayout generalSection;

    @NonNull
    public final TextView linkPrivacyPolicy;

    private ParentFragmentAccountBinding(@NonNull LinearLayout rootView,
                                         @NonNull FragmentSettingsRowBinding generalCredentialsChangeLayout,
                                         @NonNull FragmentSettingsRowBinding generalEmailLayout,
                                         @NonNull FragmentSettingsHeaderBinding generalHeaderLayout,
                                         @NonNull FragmentSettingsRowBinding generalProfilePictureLayout,
                                         @NonNull FragmentSettingsRowBinding generalPushNotificationsLayout,
                                         @NonNull LinearLayout generalSection, @NonNull TextView linkPrivacyPolicy) {
        this.rootView = rootView;
        this.generalCredentialsChangeLayout = generalCredentialsChangeLayout;
        this.generalEmailLayout = generalEmailLayout;
        this.generalHeaderLayout = generalHeaderLayout;
        this.generalProfilePictureLayout = generalProfilePictureLayout;
        this.generalPushNotificationsLayout = generalPushNotificationsLayout;
        this.generalSection = generalSection;
        this.linkPrivacyPolicy = linkPrivacyPolicy;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent the inflater has no container to build layout parameters for the root;
     * use the three-argument form when the parent is known.
     */
    @NonNull
    public static ParentFragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParentFragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached so the inflater returns the layout root rather
        // than the parent, and bind receives that root. The parent is still passed so its layout
        // parameters apply. When attachToParent is true, parent must be non-null, or addView
        // throws NullPointerException.
        View root = inflater.inflate(R.layout.parent_fragment_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ParentFragmentAccountBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID here before checking the result, so after a failed check id
        // names the first view that was not found.
        int id;
        missingId: {
            View generalCredentialsChangeLayout;
            id = R.id.general_credentials_change_layout;
            generalCredentialsChangeLayout = rootView.findViewById(id);
            // The checks are nested, so a null here skips every inner block and reaches the throw
            // below, with id still set to this view's ID.
            if (generalCredentialsChangeLayout != null) {
                FragmentSettingsRowBinding binding_generalCredentialsChangeLayout = FragmentSettingsRowBinding.bind(generalCredentialsChangeLayout);

                View generalEmailLayout;
                id = R.id.general_email_layout;
                generalEmailLayout = rootView.findViewById(id);
                if (generalEmailLayout != null) {
                    FragmentSettingsRowBinding binding_generalEmailLayout = FragmentSettingsRowBinding.bind(generalEmailLayout);

                    View generalHeaderLayout;
                    id = R.id.general_header_layout;
                    generalHeaderLayout = rootView.findViewById(id);
                    if (generalHeaderLayout != null) {
                        FragmentSettingsHeaderBinding binding_generalHeaderLayout = FragmentSettingsHeaderBinding.bind(generalHeaderLayout);

                        View generalProfilePictureLayout;
                        id = R.id.general_profile_picture_layout;
                        generalProfilePictureLayout = rootView.findViewById(id);
                        if (generalProfilePictureLayout != null) {
                            FragmentSettingsRowBinding binding_generalProfilePictureLayout = FragmentSettingsRowBinding.bind(generalProfilePictureLayout);

                            View generalPushNotificationsLayout;
                            id = R.id.general_push_notifications_layout;
                            generalPushNotificationsLayout = rootView.findViewById(id);
                            if (generalPushNotificationsLayout != null) {
                                FragmentSettingsRowBinding binding_generalPushNotificationsLayout = FragmentSettingsRowBinding.bind(generalPushNotificationsLayout);

                                // The last two lookups leave with break instead of nesting; both
                                // paths end at the same throw.
                                id = R.id.general_section;
                                LinearLayout generalSection = (LinearLayout) rootView.findViewById(id);
                                if (generalSection == null) {
                                    break missingId;
                                }

                                id = R.id.link_privacy_policy;
                                TextView linkPrivacyPolicy = (TextView) rootView.findViewById(id);
                                if (linkPrivacyPolicy == null) {
                                    break missingId;
                                }

                                // The cast requires the root to be a LinearLayout; a root of any
                                // other type throws ClassCastException instead of the missing-view
                                // error.
                                return new ParentFragmentAccountBinding((LinearLayout) rootView,
                                        binding_generalCredentialsChangeLayout, binding_generalEmailLayout,
                                        binding_generalHeaderLayout, binding_generalProfilePictureLayout,
                                        binding_generalPushNotificationsLayout, generalSection, linkPrivacyPolicy);
                            }
                        }
                    }
                }
            }
        }
        // For example, a layout that has the credentials row but lacks general_email_layout fails
        // at the second check with id set to R.id.general_email_layout, and the message ends in
        // com.obsatix.kindertap:id/general_email_layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
