/*
 * Wraps the CoordinatorLayout root of the change-credentials layout and binds no child views, so
 * no id lookup can fail. The inflate methods create the tree from the layout resource and pass the
 * root to bind, which only checks it for null, casts it and stores it for getRoot.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * ViewBinding helper for activity_change_credentials.xml layout.
 */
public final class ActivityChangeCredentialsBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    private ActivityChangeCredentialsBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_change_credentials.xml */
    @NonNull
    public static ActivityChangeCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attaching; the root comes back detached.
        return inflate(inflater, null, false);
    }

    /** Inflates activity_change_credentials.xml */
    @NonNull
    public static ActivityChangeCredentialsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach false the inflater returns the layout's root rather than the parent; the
        // manual addView below then needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_change_credentials, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds activity_change_credentials.xml */
    @NonNull
    public static ActivityChangeCredentialsBinding bind(@NonNull View rootView) {
        // Guards against null explicitly, because the cast below would let null through and leave
        // getRoot returning null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ActivityChangeCredentialsBinding((CoordinatorLayout) rootView);
    }
}
