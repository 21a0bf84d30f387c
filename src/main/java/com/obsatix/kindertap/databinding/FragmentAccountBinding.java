/*
 * Holds typed references to the account screen's views: a general section with one header and four
 * settings rows, plus privacy policy and terms links. Each settings row and the header are
 * included layouts, so bind resolves their roots by id and delegates to
 * FragmentSettingsRowBinding.bind or FragmentSettingsHeaderBinding.bind, which check their own
 * inner views. inflate creates the account layout and passes its root to bind; a missing view
 * anywhere, in this layout or an included one, ends in a NullPointerException naming that view's
 * id.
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

public final class FragmentAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the four row fields is its own FragmentSettingsRowBinding over a separate included
   * copy, so the same inner field names refer to different views per row.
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

  @NonNull
  public final TextView linkTermsConditions;

  private FragmentAccountBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentSettingsRowBinding generalCredentialsChangeLayout,
      @NonNull FragmentSettingsRowBinding generalEmailLayout,
      @NonNull FragmentSettingsHeaderBinding generalHeaderLayout,
      @NonNull FragmentSettingsRowBinding generalProfilePictureLayout,
      @NonNull FragmentSettingsRowBinding generalPushNotificationsLayout,
      @NonNull LinearLayout generalSection, @NonNull TextView linkPrivacyPolicy,
      @NonNull TextView linkTermsConditions) {
    this.rootView = rootView;
    this.generalCredentialsChangeLayout = generalCredentialsChangeLayout;
    this.generalEmailLayout = generalEmailLayout;
    this.generalHeaderLayout = generalHeaderLayout;
    this.generalProfilePictureLayout = generalProfilePictureLayout;
    this.generalPushNotificationsLayout = generalPushNotificationsLayout;
    this.generalSection = generalSection;
    this.linkPrivacyPolicy = linkPrivacyPolicy;
    this.linkTermsConditions = linkTermsConditions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, giving a detached root with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached so the inflater returns its own root;
    // attachToParent then adds it by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // id tracks the id currently being looked up; on a break it still holds the one that failed,
    // which the error message uses.
    int id;
    missingId: {
      id = R.id.general_credentials_change_layout;
      View generalCredentialsChangeLayout = rootView.findViewById(id);
      if (generalCredentialsChangeLayout == null) {
        break missingId;
      }
      // Delegating to the row binding's bind verifies that the included row has all of its own
      // views; if one is missing, that nested bind throws with its id and this method never
      // completes.
      FragmentSettingsRowBinding binding_generalCredentialsChangeLayout = FragmentSettingsRowBinding.bind(generalCredentialsChangeLayout);

      id = R.id.general_email_layout;
      View generalEmailLayout = rootView.findViewById(id);
      if (generalEmailLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_generalEmailLayout = FragmentSettingsRowBinding.bind(generalEmailLayout);

      id = R.id.general_header_layout;
      View generalHeaderLayout = rootView.findViewById(id);
      if (generalHeaderLayout == null) {
        break missingId;
      }
      // The header uses a different binding type from the four rows because it is a separate
      // included layout.
      FragmentSettingsHeaderBinding binding_generalHeaderLayout = FragmentSettingsHeaderBinding.bind(generalHeaderLayout);

      id = R.id.general_profile_picture_layout;
      View generalProfilePictureLayout = rootView.findViewById(id);
      if (generalProfilePictureLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_generalProfilePictureLayout = FragmentSettingsRowBinding.bind(generalProfilePictureLayout);

      id = R.id.general_push_notifications_layout;
      View generalPushNotificationsLayout = rootView.findViewById(id);
      if (generalPushNotificationsLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_generalPushNotificationsLayout = FragmentSettingsRowBinding.bind(generalPushNotificationsLayout);

      id = R.id.general_section;
      // The LinearLayout that contains the general rows is also exposed, for code that acts on the
      // whole section at once.
      LinearLayout generalSection = rootView.findViewById(id);
      if (generalSection == null) {
        break missingId;
      }

      id = R.id.link_privacy_policy;
      TextView linkPrivacyPolicy = rootView.findViewById(id);
      if (linkPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.link_terms_conditions;
      TextView linkTermsConditions = rootView.findViewById(id);
      if (linkTermsConditions == null) {
        break missingId;
      }

      // The cast requires the account layout's root to be a LinearLayout; any other root type
      // throws a ClassCastException.
      return new FragmentAccountBinding((LinearLayout) rootView,
          binding_generalCredentialsChangeLayout, binding_generalEmailLayout,
          binding_generalHeaderLayout, binding_generalProfilePictureLayout,
          binding_generalPushNotificationsLayout, generalSection, linkPrivacyPolicy,
          linkTermsConditions);
    }
    // Converts the failing numeric id into its resource name so the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
