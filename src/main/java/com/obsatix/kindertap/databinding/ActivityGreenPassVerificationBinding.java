/*
 * Wraps the CoordinatorLayout root of the green-pass-verification layout and binds no child views,
 * so binding cannot fail on a missing id. The inflate methods build the view tree from the layout
 * resource and give its root to bind, which checks it for null, casts it and keeps it for getRoot.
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
 * ViewBinding helper for activity_green_pass_verification.xml layout.
 */
public final class ActivityGreenPassVerificationBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    private ActivityGreenPassVerificationBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_green_pass_verification.xml */
    @NonNull
    public static ActivityGreenPassVerificationBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, so the root comes back detached for the caller
        // to attach.
        return inflate(inflater, null, false);
    }

    /** Inflates activity_green_pass_verification.xml */
    @NonNull
    public static ActivityGreenPassVerificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach false keeps root as the layout's own root; the addView below needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_green_pass_verification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds activity_green_pass_verification.xml */
    @NonNull
    public static ActivityGreenPassVerificationBinding bind(@NonNull View rootView) {
        // Needed because a null would pass the cast below and leave the holder with a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ActivityGreenPassVerificationBinding((CoordinatorLayout) rootView);
    }
}
