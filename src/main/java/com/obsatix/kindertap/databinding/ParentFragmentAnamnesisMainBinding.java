/*
 * Holds typed references to the three required views of the parent_fragment_anamnesis_main layout,
 * which has a FrameLayout root: a content LinearLayout, a loading ConstraintLayout and a
 * RecyclerView. inflate creates the tree and passes its root to bind. bind looks the three up in
 * that order and builds an instance only when all are found. The first missing one ends binding
 * with a NullPointerException naming its ID.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentAnamnesisMainBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout anamnesisLayout;

    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final RecyclerView recyclerView;

    private ParentFragmentAnamnesisMainBinding(@NonNull FrameLayout rootView,
                                               @NonNull LinearLayout anamnesisLayout,
                                               @NonNull ConstraintLayout loadingLayout,
                                               @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.anamnesisLayout = anamnesisLayout;
        this.loadingLayout = loadingLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ParentFragmentAnamnesisMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParentFragmentAnamnesisMainBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached makes the inflater return the layout root, which bind needs.
        // attachToParent then adds that root by hand, so it requires a non-null parent.
        View root = inflater.inflate(R.layout.parent_fragment_anamnesis_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ParentFragmentAnamnesisMainBinding bind(@NonNull View rootView) {
        // Each lookup sets id before its null check, so a break leaves the failing ID here for the
        // message below.
        int id;
        missingId: {
            id = R.id.anamnesis_layout;
            LinearLayout anamnesisLayout = (LinearLayout) rootView.findViewById(id);
            if (anamnesisLayout == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            ConstraintLayout loadingLayout = (ConstraintLayout) rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast throws ClassCastException.
            return new ParentFragmentAnamnesisMainBinding((FrameLayout) rootView, anamnesisLayout,
                    loadingLayout, recyclerView);
        }
        // For example, with anamnesis_layout present but loading_layout missing, binding stops at
        // the second check, recycler_view is never looked up, and the message ends in
        // com.obsatix.kindertap:id/loading_layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
