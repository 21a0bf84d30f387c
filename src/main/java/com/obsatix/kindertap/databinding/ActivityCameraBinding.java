/*
 * Holds the camera layout's CoordinatorLayout root and its one required child, the FrameLayout
 * with id camera_container. The inflate methods build the view tree and pass its root to bind,
 * which looks the container up and either builds the holder or throws with the missing id's
 * resource name.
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
 * ViewBinding helper for activity_camera.xml layout.
 */
public final class ActivityCameraBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout cameraContainer;

    private ActivityCameraBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FrameLayout cameraContainer) {
        this.rootView = rootView;
        this.cameraContainer = cameraContainer;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_camera.xml */
    @NonNull
    public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the returned root is detached and left for
        // the caller to place.
        return inflate(inflater, null, false);
    }

    /** Inflates activity_camera.xml */
    @NonNull
    public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false keeps root pointing at the layout's own root. Attaching is
        // done by hand below, and that needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds activity_camera.xml */
    @NonNull
    public static ActivityCameraBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before the search so that, after the break, getResourceName below reports
            // this id.
            id = R.id.camera_container;
            FrameLayout cameraContainer = rootView.findViewById(id);
            if (cameraContainer == null) {
                break missingId;
            }

            // Throws ClassCastException unless the layout's root is a CoordinatorLayout.
            return new ActivityCameraBinding((CoordinatorLayout) rootView, cameraContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
