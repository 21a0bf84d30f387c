/*
 * Wraps the ConstraintLayout root of the email-settings layout and binds no child views, so no id
 * lookup can fail. The inflate methods build the tree from the layout resource and pass the root
 * to bind, which checks it for null, casts it and stores it for getRoot.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * ViewBinding helper for activity_email_settings.xml layout.
 */
public final class ActivityEmailSettingsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ActivityEmailSettingsBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_email_settings.xml */
    @NonNull
    public static ActivityEmailSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /** Inflates activity_email_settings.xml */
    @NonNull
    public static ActivityEmailSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach so it returns the layout's root; the manual addView
        // below needs parent to be non-null.
        View root = inflater.inflate(R.layout.activity_email_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds activity_email_settings.xml */
    @NonNull
    public static ActivityEmailSettingsBinding bind(@NonNull View rootView) {
        // Without this check a null would pass the cast and produce a holder with a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root must be a ConstraintLayout; any other root type throws ClassCastException.
        return new ActivityEmailSettingsBinding((ConstraintLayout) rootView);
    }
}
