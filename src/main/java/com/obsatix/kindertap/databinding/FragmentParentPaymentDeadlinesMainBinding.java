/*
 * Gives typed access to the fragment_parent_payment_deadlines_main layout: a LinearLayout root
 * with a deadlines LinearLayout, a loading ConstraintLayout and a RecyclerView. inflate creates
 * the layout and passes its root to bind, and bind can also wrap an existing view. bind requires
 * all three children and throws an exception naming the first one missing.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

@SuppressWarnings({"allow unused", "UnusedReturnValue"})
public final class FragmentParentPaymentDeadlinesMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout deadlinesLayout;

    // The view under loading_layout must be a ConstraintLayout at runtime, or the implicit cast in
    // bind throws ClassCastException.
    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final RecyclerView recyclerView;

    private FragmentParentPaymentDeadlinesMainBinding(@NonNull LinearLayout rootView,
                                                      @NonNull LinearLayout deadlinesLayout,
                                                      @NonNull ConstraintLayout loadingLayout,
                                                      @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.deadlinesLayout = deadlinesLayout;
        this.loadingLayout = loadingLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentParentPaymentDeadlinesMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root has no container layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentParentPaymentDeadlinesMainBinding inflate(@NonNull LayoutInflater inflater,
                                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only; the addView below does the attaching and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_parent_payment_deadlines_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentParentPaymentDeadlinesMainBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order deadlines, loading, list; the first null breaks out with id set
        // to that view, so the constructor is skipped.
        missingId:
        {
            id = R.id.deadlines_layout;
            LinearLayout deadlinesLayout = rootView.findViewById(id);
            if (deadlinesLayout == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            ConstraintLayout loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // Casting throws ClassCastException if the root is not a LinearLayout.
            return new FragmentParentPaymentDeadlinesMainBinding((LinearLayout) rootView,
                    deadlinesLayout, loadingLayout, recyclerView);
        }
        // getResourceName turns the failing id into its full name, such as one ending in
        // id/recycler_view if the list is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
