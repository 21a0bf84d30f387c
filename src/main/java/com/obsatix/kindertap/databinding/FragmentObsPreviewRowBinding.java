/*
 * Gives typed access to the views of the fragment_obs_preview_row layout. It has a LinearLayout
 * root holding item, level0, r1, r2 and spacer views, three of them typed as AppCompatTextView,
 * plus a RecyclerView for media. inflate creates the layout and passes its root to bind, and bind
 * can also wrap a row that is already inflated. bind requires all seventeen children and looks
 * them up in alphabetical id order. If one is missing, it throws an exception naming the first one
 * it cannot find.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

@SuppressWarnings({"allow unused", "UnusedReturnValue"})
public final class FragmentObsPreviewRowBinding implements ViewBinding {
    // Exposed only via getRoot, which narrows the return type to LinearLayout.
    @NonNull
    private final LinearLayout rootView;

    // The views under item_description, item_value and r1_total must be AppCompatTextView at
    // runtime; otherwise the cast implied by the generic findViewById result throws
    // ClassCastException in bind.
    @NonNull
    public final AppCompatTextView itemDescription;

    @NonNull
    public final ImageView itemIndent;

    @NonNull
    public final RelativeLayout itemLayout;

    @NonNull
    public final RelativeLayout itemSeparator;

    @NonNull
    public final AppCompatTextView itemValue;

    @NonNull
    public final RelativeLayout level0Layout;

    @NonNull
    public final TextView level0Title;

    @NonNull
    public final TextView level0Total;

    // A RecyclerView nested in this row layout. bind only checks that it exists and sets neither
    // an adapter nor a layout manager.
    @NonNull
    public final RecyclerView mediaRecyclerView;

    @NonNull
    public final TextView r1Description;

    @NonNull
    public final RelativeLayout r1Layout;

    @NonNull
    public final TextView r1Title;

    @NonNull
    public final AppCompatTextView r1Total;

    @NonNull
    public final TextView r2Description;

    @NonNull
    public final RelativeLayout r2Layout;

    @NonNull
    public final RelativeLayout spacerLeft;

    @NonNull
    public final RelativeLayout spacerTop;

    // Private, so the only way to get an instance is bind, after every argument has passed its
    // null check.
    private FragmentObsPreviewRowBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView itemDescription,
                                         @NonNull ImageView itemIndent, @NonNull RelativeLayout itemLayout,
                                         @NonNull RelativeLayout itemSeparator, @NonNull AppCompatTextView itemValue,
                                         @NonNull RelativeLayout level0Layout, @NonNull TextView level0Title,
                                         @NonNull TextView level0Total, @NonNull RecyclerView mediaRecyclerView,
                                         @NonNull TextView r1Description, @NonNull RelativeLayout r1Layout,
                                         @NonNull TextView r1Title, @NonNull AppCompatTextView r1Total,
                                         @NonNull TextView r2Description, @NonNull RelativeLayout r2Layout,
                                         @NonNull RelativeLayout spacerLeft, @NonNull RelativeLayout spacerTop) {
        // Plain assignments: the binding only points at views under rootView and creates none.
        this.rootView = rootView;
        this.itemDescription = itemDescription;
        this.itemIndent = itemIndent;
        this.itemLayout = itemLayout;
        this.itemSeparator = itemSeparator;
        this.itemValue = itemValue;
        this.level0Layout = level0Layout;
        this.level0Title = level0Title;
        this.level0Total = level0Total;
        this.mediaRecyclerView = mediaRecyclerView;
        this.r1Description = r1Description;
        this.r1Layout = r1Layout;
        this.r1Title = r1Title;
        this.r1Total = r1Total;
        this.r2Description = r2Description;
        this.r2Layout = r2Layout;
        this.spacerLeft = spacerLeft;
        this.spacerTop = spacerTop;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentObsPreviewRowBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentObsPreviewRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params; the addView below does the attaching, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_obs_preview_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentObsPreviewRowBinding bind(@NonNull View rootView) {
        int id;
        // Any null lookup breaks out with id set to the missing view, so the constructor is
        // reached only if all seventeen views were found.
        missingId:
        {
            id = R.id.item_description;
            // findViewById is generic, so this assignment carries an implicit cast to
            // AppCompatTextView that is checked at runtime.
            AppCompatTextView itemDescription = rootView.findViewById(id);
            if (itemDescription == null) {
                break missingId;
            }

            id = R.id.item_indent;
            ImageView itemIndent = rootView.findViewById(id);
            if (itemIndent == null) {
                break missingId;
            }

            id = R.id.item_layout;
            RelativeLayout itemLayout = rootView.findViewById(id);
            if (itemLayout == null) {
                break missingId;
            }

            id = R.id.item_separator;
            RelativeLayout itemSeparator = rootView.findViewById(id);
            if (itemSeparator == null) {
                break missingId;
            }

            id = R.id.item_value;
            AppCompatTextView itemValue = rootView.findViewById(id);
            if (itemValue == null) {
                break missingId;
            }

            id = R.id.level0_layout;
            RelativeLayout level0Layout = rootView.findViewById(id);
            if (level0Layout == null) {
                break missingId;
            }

            id = R.id.level0_title;
            TextView level0Title = rootView.findViewById(id);
            if (level0Title == null) {
                break missingId;
            }

            id = R.id.level0_total;
            TextView level0Total = rootView.findViewById(id);
            if (level0Total == null) {
                break missingId;
            }

            id = R.id.media_recycler_view;
            // media_recycler_view sits midway in the sequence, so a row missing it reports it only
            // if every item_ and level0_ id before it was found.
            RecyclerView mediaRecyclerView = rootView.findViewById(id);
            if (mediaRecyclerView == null) {
                break missingId;
            }

            id = R.id.r1_description;
            TextView r1Description = rootView.findViewById(id);
            if (r1Description == null) {
                break missingId;
            }

            id = R.id.r1_layout;
            RelativeLayout r1Layout = rootView.findViewById(id);
            if (r1Layout == null) {
                break missingId;
            }

            id = R.id.r1_title;
            TextView r1Title = rootView.findViewById(id);
            if (r1Title == null) {
                break missingId;
            }

            id = R.id.r1_total;
            AppCompatTextView r1Total = rootView.findViewById(id);
            if (r1Total == null) {
                break missingId;
            }

            id = R.id.r2_description;
            TextView r2Description = rootView.findViewById(id);
            if (r2Description == null) {
                break missingId;
            }

            id = R.id.r2_layout;
            RelativeLayout r2Layout = rootView.findViewById(id);
            if (r2Layout == null) {
                break missingId;
            }

            id = R.id.spacer_left;
            RelativeLayout spacerLeft = rootView.findViewById(id);
            if (spacerLeft == null) {
                break missingId;
            }

            id = R.id.spacer_top;
            RelativeLayout spacerTop = rootView.findViewById(id);
            if (spacerTop == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order. Adjacent arguments often
            // share a type, so a swap compiles and silently crosses fields. Casting the root
            // throws ClassCastException if it is not a LinearLayout.
            return new FragmentObsPreviewRowBinding((LinearLayout) rootView, itemDescription, itemIndent,
                    itemLayout, itemSeparator, itemValue, level0Layout, level0Title, level0Total,
                    mediaRecyclerView, r1Description, r1Layout, r1Title, r1Total, r2Description,
                    r2Layout, spacerLeft, spacerTop);
        }
        // getResourceName expands id to its package:id/entry name, so a row lacking spacer_top is
        // reported with a name ending id/spacer_top.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
