/*
 * Binds the fragment_settings_alert layout: it finds one child text view and reuses the root
 * itself as the alert layout. bind throws if the text view is absent.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentSettingsAlertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView alertDescription;

  @NonNull
  public final RelativeLayout alertLayout;

  private FragmentSettingsAlertBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView alertDescription, @NonNull RelativeLayout alertLayout) {
    this.rootView = rootView;
    this.alertDescription = alertDescription;
    this.alertLayout = alertLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the inflater returns the layout root rather than the parent;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_settings_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsAlertBinding bind(@NonNull View rootView) {
    TextView alertDescription;
    // This is the only id looked up, so it is the only view whose absence triggers the exception.
    int id = R.id.alert_description;
    alertDescription = rootView.findViewById(id);

    if (alertDescription == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root view itself is the alert layout.
    RelativeLayout alertLayout = (RelativeLayout) rootView;
    // The same RelativeLayout object is stored in both rootView and alertLayout, so getRoot() and
    // alertLayout always refer to one view.
    return new FragmentSettingsAlertBinding(alertLayout,
        alertDescription, alertLayout);
  }
}
