/*
 * Holds the gallery layout's CoordinatorLayout root and its single required child, the FrameLayout
 * with id fragment_container. inflate builds the view tree from the layout resource and hands the
 * root to bind, which looks the container up and returns the holder, or throws naming the id it
 * could not find.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * ViewBinding helper for activity_gallery.xml layout.
 */
public final class ActivityGalleryBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    private ActivityGalleryBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_gallery.xml */
    @NonNull
    public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attaching, so the returned root is detached.
        return inflate(inflater, null, false);
    }

    /** Inflates activity_gallery.xml */
    @NonNull
    public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so root is the layout's root rather than the parent.
        // Passing attachToParent true with a null parent fails at addView below.
        View root = inflater.inflate(R.layout.activity_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds activity_gallery.xml */
    @NonNull
    public static ActivityGalleryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is assigned before the search so that, after the break, getResourceName below
            // reports it.
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = rootView.findViewById(id);
            if (fragmentContainer == null) {
                break missingId;
            }

            // Throws ClassCastException unless the layout's root is a CoordinatorLayout.
            return new ActivityGalleryBinding((CoordinatorLayout) rootView, fragmentContainer);
        }
        // Turns the numeric id into its full resource name, for example
        // com.obsatix.kindertap:id/fragment_container, for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
