/*
 * Gives typed access to an editing layout with a left and a right LinearLayout and a left and a
 * right FrameLayout. The inflate methods build the tree and pass its root to bind, which looks up
 * those four views by id and returns one instance, or throws a NullPointerException naming the
 * first id not found.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentObsEditBinding implements ViewBinding {
    /**
     * Unlike in the other bindings, the root has no public alias here and is reachable only
     * through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout leftFragmentContainer;

    @NonNull
    public final LinearLayout leftFragmentLayout;

    @NonNull
    public final FrameLayout rightFragmentContainer;

    @NonNull
    public final LinearLayout rightFragmentLayout;

    private ContentObsEditBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout leftFragmentContainer, @NonNull LinearLayout leftFragmentLayout,
            @NonNull FrameLayout rightFragmentContainer,
            @NonNull LinearLayout rightFragmentLayout) {
        this.rootView = rootView;
        this.leftFragmentContainer = leftFragmentContainer;
        this.leftFragmentLayout = leftFragmentLayout;
        this.rightFragmentContainer = rightFragmentContainer;
        this.rightFragmentLayout = rightFragmentLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentObsEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentObsEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params; the root is added afterwards when
        // attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.content_obs_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentObsEditBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // Lookups run left container, left layout, right container, right layout; with both
            // right views missing, the message names right_fragment_container.
            FrameLayout leftFragmentContainer = (FrameLayout) rootView.findViewById(id = R.id.left_fragment_container);
            if (leftFragmentContainer == null) {
                break missingId;
            }

            LinearLayout leftFragmentLayout = (LinearLayout) rootView.findViewById(id = R.id.left_fragment_layout);
            if (leftFragmentLayout == null) {
                break missingId;
            }

            FrameLayout rightFragmentContainer = (FrameLayout) rootView.findViewById(id = R.id.right_fragment_container);
            if (rightFragmentContainer == null) {
                break missingId;
            }

            LinearLayout rightFragmentLayout = (LinearLayout) rootView.findViewById(id = R.id.right_fragment_layout);
            if (rightFragmentLayout == null) {
                break missingId;
            }

            // The root is cast only here, after all four lookups succeed, so a tree missing a view
            // reports that id even if its root is not a LinearLayout, while a complete tree with
            // the wrong root type fails with ClassCastException.
            return new ContentObsEditBinding((LinearLayout) rootView, leftFragmentContainer,
                    leftFragmentLayout, rightFragmentContainer, rightFragmentLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
