/*
 * Gives typed access to the fragment_pager layout: a FrameLayout root with a single ViewPagerFixed
 * found under the id viewpager. inflate creates the layout and passes it to bind, and bind can
 * also wrap an existing view.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.ViewPagerFixed;

@SuppressWarnings({"allow unused", "UnusedReturnValue"})
public final class FragmentPagerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ViewPagerFixed viewpager;

    private FragmentPagerBinding(@NonNull FrameLayout rootView, @NonNull ViewPagerFixed viewpager) {
        this.rootView = rootView;
        this.viewpager = viewpager;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only provides layout params; attaching is left to the addView below, which needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.fragment_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPagerBinding bind(@NonNull View rootView) {
        // With only one required view there is no labeled block; the null check throws directly
        // with that id's resource name.
        int id = R.id.viewpager;
        ViewPagerFixed viewpager = rootView.findViewById(id);
        if (viewpager == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Casting throws ClassCastException if the root is not a FrameLayout.
        return new FragmentPagerBinding((FrameLayout) rootView, viewpager);
    }
}
