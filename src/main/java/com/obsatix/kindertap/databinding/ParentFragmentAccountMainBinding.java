/*
 * Binds the parent_fragment_account_main layout, whose only required child is a FrameLayout
 * container, to a typed holder. inflate builds the tree and calls bind, which returns an instance
 * only when the container is found and otherwise throws NullPointerException with its resource
 * name.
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

public final class ParentFragmentAccountMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout accountFragmentContainer;

    private ParentFragmentAccountMainBinding(@NonNull LinearLayout rootView,
                                             @NonNull FrameLayout accountFragmentContainer) {
        this.rootView = rootView;
        this.accountFragmentContainer = accountFragmentContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ParentFragmentAccountMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParentFragmentAccountMainBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached so the inflater returns the layout root rather than
        // the parent; addView attaches it afterwards when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.parent_fragment_account_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ParentFragmentAccountMainBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            FrameLayout accountFragmentContainer;
            id = R.id.account_fragment_container;
            // The cast assumes the view under this ID is a FrameLayout; a view of another type
            // throws ClassCastException here instead of reaching the missing-view path.
            accountFragmentContainer = (FrameLayout) rootView.findViewById(id);
            if (accountFragmentContainer != null) {
                // rootView must itself be a LinearLayout for this cast to succeed.
                return new ParentFragmentAccountMainBinding((LinearLayout) rootView,
                        accountFragmentContainer);
            }
        }
        // The message carries the full resource name, for example "Missing required view with ID:
        // com.obsatix.kindertap:id/account_fragment_container".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
