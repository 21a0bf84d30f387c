/*
 * Gives typed access to the fragment_obs_main layout: a LinearLayout root with a left and a right
 * FrameLayout container, each paired with a LinearLayout. inflate creates the layout and passes
 * its root to bind, while bind can also be called on a view that already exists. bind requires all
 * four children to be present and throws an exception naming the first one it cannot find.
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

@SuppressWarnings({"allow unused", "UnusedReturnValue"})
public final class FragmentObsMainBinding implements ViewBinding {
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

    private FragmentObsMainBinding(@NonNull LinearLayout rootView,
                                   @NonNull FrameLayout leftFragmentContainer,
                                   @NonNull LinearLayout leftFragmentLayout,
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
    public static FragmentObsMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is built without layout params from any container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentObsMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here; the explicit addView does the attaching, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_obs_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentObsMainBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in a fixed order, and any null breaks out of this block with id naming that
        // view, so the constructor is skipped.
        missingId:
        {
            id = R.id.left_fragment_container;
            FrameLayout leftFragmentContainer = rootView.findViewById(id);
            if (leftFragmentContainer == null) {
                break missingId;
            }

            id = R.id.left_fragment_layout;
            LinearLayout leftFragmentLayout = rootView.findViewById(id);
            if (leftFragmentLayout == null) {
                break missingId;
            }

            id = R.id.right_fragment_container;
            FrameLayout rightFragmentContainer = rootView.findViewById(id);
            if (rightFragmentContainer == null) {
                break missingId;
            }

            id = R.id.right_fragment_layout;
            // The local is named rightLLayout, but it fills the rightFragmentLayout field as the
            // fifth constructor argument.
            LinearLayout rightLLayout = rootView.findViewById(id);
            if (rightLLayout == null) {
                break missingId;
            }

            // Casting the root throws ClassCastException if the view passed to bind is not a
            // LinearLayout.
            return new FragmentObsMainBinding((LinearLayout) rootView, leftFragmentContainer,
                    leftFragmentLayout, rightFragmentContainer, rightLLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
