/*
 * Holds only the CoordinatorLayout root of the card-association layout. No child views are bound,
 * so binding cannot fail on a missing id. inflate builds the tree from the layout resource, bind
 * wraps its root, and getRoot returns it.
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
 * ViewBinding helper for activity_card_association.xml layout.
 */
public final class ActivityCardAssociationBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    private ActivityCardAssociationBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_card_association.xml */
    @NonNull
    public static ActivityCardAssociationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /** Inflates activity_card_association.xml */
    @NonNull
    public static ActivityCardAssociationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false so that root is the layout's own root. When attachToParent is
        // true, the root is added by hand, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.activity_card_association, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds activity_card_association.xml */
    @NonNull
    public static ActivityCardAssociationBinding bind(@NonNull View rootView) {
        // Casting null succeeds in Java, so without this check a null would yield a holder whose
        // getRoot returns null; the exception names the parameter instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ActivityCardAssociationBinding((CoordinatorLayout) rootView);
    }
}
