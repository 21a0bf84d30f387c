/*
 * Wraps the CoordinatorLayout root of the diagnostics layout and binds no child views, so no id
 * lookup can fail. inflate builds the tree from the layout resource and passes the root to bind,
 * which checks it, casts it and stores it for getRoot.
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
 * ViewBinding helper for activity_diagnostics.xml layout.
 */
public final class ActivityDiagnosticsBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    private ActivityDiagnosticsBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_diagnostics.xml */
    @NonNull
    public static ActivityDiagnosticsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /** Inflates activity_diagnostics.xml */
    @NonNull
    public static ActivityDiagnosticsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so root is the layout's root rather than the parent. The
        // attaching below requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_diagnostics, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds activity_diagnostics.xml */
    @NonNull
    public static ActivityDiagnosticsBinding bind(@NonNull View rootView) {
        // Fails fast here, because a null root would pass the cast below and later surface as a
        // null from getRoot.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ActivityDiagnosticsBinding((CoordinatorLayout) rootView);
    }
}
