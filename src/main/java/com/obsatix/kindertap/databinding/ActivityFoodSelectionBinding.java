/*
 * Holds the food-selection layout's CoordinatorLayout root and its one required child, a Material
 * TabLayout with id tabs. The inflate methods create the tree from the layout resource and pass
 * its root to bind, which looks up the tab layout and either builds the holder or throws with the
 * missing id's resource name.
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
import com.google.android.material.tabs.TabLayout;

/**
 * ViewBinding helper for activity_food_selection.xml layout.
 */
public final class ActivityFoodSelectionBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final TabLayout tabs;

    private ActivityFoodSelectionBinding(@NonNull CoordinatorLayout rootView,
            @NonNull TabLayout tabs) {
        this.rootView = rootView;
        this.tabs = tabs;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_food_selection.xml */
    @NonNull
    public static ActivityFoodSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, leaving the root detached.
        return inflate(inflater, null, false);
    }

    /** Inflates activity_food_selection.xml */
    @NonNull
    public static ActivityFoodSelectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach false makes the inflater return the layout's own root. The manual attach below
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_food_selection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds activity_food_selection.xml */
    @NonNull
    public static ActivityFoodSelectionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Storing the id first lets the code after the block name it if the lookup fails.
            id = R.id.tabs;
            TabLayout tabs = rootView.findViewById(id);
            if (tabs == null) {
                break missingId;
            }

            // The layout's root must be a CoordinatorLayout, otherwise the cast throws
            // ClassCastException.
            return new ActivityFoodSelectionBinding((CoordinatorLayout) rootView, tabs);
        }
        // Resolves the id to a name such as com.obsatix.kindertap:id/tabs so the exception message
        // is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
