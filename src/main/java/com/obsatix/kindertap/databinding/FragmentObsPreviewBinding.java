/*
 * Gives typed access to the views of the fragment_obs_preview layout. It has a FrameLayout root
 * holding a date label, the identity row, details, draft and preview LinearLayouts, a
 * RecyclerView, and five groups of title, description and RelativeLayout for activity, author,
 * model, notes and place. inflate creates the layout and passes the root to bind, and bind can
 * also be called on a view that is already inflated. bind runs twenty-one lookups one after
 * another and turns the identity row into its own binding. It builds the object only when every
 * lookup succeeds; otherwise it throws an exception naming the first missing id.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

@SuppressWarnings({"allow unused", "UnusedReturnValue"})
public final class FragmentObsPreviewBinding implements ViewBinding {
    // Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
    // FrameLayout.
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView activityDescription;

    @NonNull
    public final RelativeLayout activityLayout;

    @NonNull
    public final TextView activityTitle;

    @NonNull
    public final TextView authorDescription;

    @NonNull
    public final RelativeLayout authorLayout;

    @NonNull
    public final TextView authorTitle;

    @NonNull
    public final TextView dateLabel;

    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final LinearLayout draftLayout;

    // Holds the nested binding for the included identity row, not the included View itself.
    @NonNull
    public final IncludeIdentityRowBinding identityRow;

    @NonNull
    public final TextView modelDescription;

    @NonNull
    public final RelativeLayout modelLayout;

    @NonNull
    public final TextView modelTitle;

    @NonNull
    public final TextView notesDescription;

    @NonNull
    public final RelativeLayout notesLayout;

    @NonNull
    public final TextView notesTitle;

    @NonNull
    public final TextView placeDescription;

    @NonNull
    public final RelativeLayout placeLayout;

    @NonNull
    public final TextView placeTitle;

    @NonNull
    public final LinearLayout previewLayout;

    // The only list in this layout. bind requires it like every other view, so a layout variant
    // without it fails to bind.
    @NonNull
    public final RecyclerView recyclerView;

    // Private, so instances come only from bind, which has already null-checked every argument.
    private FragmentObsPreviewBinding(@NonNull FrameLayout rootView, @NonNull TextView activityDescription,
                                      @NonNull RelativeLayout activityLayout, @NonNull TextView activityTitle,
                                      @NonNull TextView authorDescription, @NonNull RelativeLayout authorLayout,
                                      @NonNull TextView authorTitle, @NonNull TextView dateLabel,
                                      @NonNull LinearLayout detailsLayout, @NonNull LinearLayout draftLayout,
                                      @NonNull IncludeIdentityRowBinding identityRow, @NonNull TextView modelDescription,
                                      @NonNull RelativeLayout modelLayout, @NonNull TextView modelTitle,
                                      @NonNull TextView notesDescription, @NonNull RelativeLayout notesLayout,
                                      @NonNull TextView notesTitle, @NonNull TextView placeDescription,
                                      @NonNull RelativeLayout placeLayout, @NonNull TextView placeTitle,
                                      @NonNull LinearLayout previewLayout, @NonNull RecyclerView recyclerView) {
        // These are plain assignments and no view is touched, so constructing the object has no
        // effect on the layout.
        this.rootView = rootView;
        this.activityDescription = activityDescription;
        this.activityLayout = activityLayout;
        this.activityTitle = activityTitle;
        this.authorDescription = authorDescription;
        this.authorLayout = authorLayout;
        this.authorTitle = authorTitle;
        this.dateLabel = dateLabel;
        this.detailsLayout = detailsLayout;
        this.draftLayout = draftLayout;
        this.identityRow = identityRow;
        this.modelDescription = modelDescription;
        this.modelLayout = modelLayout;
        this.modelTitle = modelTitle;
        this.notesDescription = notesDescription;
        this.notesLayout = notesLayout;
        this.notesTitle = notesTitle;
        this.placeDescription = placeDescription;
        this.placeLayout = placeLayout;
        this.placeTitle = placeTitle;
        this.previewLayout = previewLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentObsPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and nothing attached, the caller must add getRoot to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentObsPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params; attaching happens through the addView below,
        // which needs parent to be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_obs_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on every inflate, so a layout that lacks any required id fails here rather
        // than later on field access.
        return bind(root);
    }

    @NonNull
    public static FragmentObsPreviewBinding bind(@NonNull View rootView) {
        int id;
        // Every failed lookup breaks out of this labeled block with id left on the missing view,
        // and the code after the block turns that id into a message. Because lookups stop at the
        // first null, reordering them changes which id a broken layout reports.
        missingId:
        {
            id = R.id.activity_description;
            TextView activityDescription = rootView.findViewById(id);
            if (activityDescription == null) {
                break missingId;
            }

            id = R.id.activity_layout;
            RelativeLayout activityLayout = rootView.findViewById(id);
            if (activityLayout == null) {
                break missingId;
            }

            id = R.id.activity_title;
            TextView activityTitle = rootView.findViewById(id);
            if (activityTitle == null) {
                break missingId;
            }

            id = R.id.author_description;
            TextView authorDescription = rootView.findViewById(id);
            if (authorDescription == null) {
                break missingId;
            }

            id = R.id.author_layout;
            RelativeLayout authorLayout = rootView.findViewById(id);
            if (authorLayout == null) {
                break missingId;
            }

            id = R.id.author_title;
            TextView authorTitle = rootView.findViewById(id);
            if (authorTitle == null) {
                break missingId;
            }

            // date_label and details_layout are the same ids the list row binding looks up; each
            // binding searches only under its own rootView, so the ids do not clash.
            id = R.id.date_label;
            TextView dateLabel = rootView.findViewById(id);
            if (dateLabel == null) {
                break missingId;
            }

            id = R.id.details_layout;
            LinearLayout detailsLayout = rootView.findViewById(id);
            if (detailsLayout == null) {
                break missingId;
            }

            id = R.id.draft_layout;
            LinearLayout draftLayout = rootView.findViewById(id);
            if (draftLayout == null) {
                break missingId;
            }

            id = R.id.identity_row;
            // Typed as plain View because it goes straight to IncludeIdentityRowBinding.bind
            // rather than being stored.
            View identityRow = rootView.findViewById(id);
            if (identityRow == null) {
                break missingId;
            }
            // The nested binding is built before the remaining lookups, so any exception from it
            // is thrown before the lookups below run.
            IncludeIdentityRowBinding binding_identityRow = IncludeIdentityRowBinding.bind(identityRow);

            id = R.id.model_description;
            TextView modelDescription = rootView.findViewById(id);
            if (modelDescription == null) {
                break missingId;
            }

            id = R.id.model_layout;
            RelativeLayout modelLayout = rootView.findViewById(id);
            if (modelLayout == null) {
                break missingId;
            }

            id = R.id.model_title;
            TextView modelTitle = rootView.findViewById(id);
            if (modelTitle == null) {
                break missingId;
            }

            id = R.id.notes_description;
            TextView notesDescription = rootView.findViewById(id);
            if (notesDescription == null) {
                break missingId;
            }

            id = R.id.notes_layout;
            RelativeLayout notesLayout = rootView.findViewById(id);
            if (notesLayout == null) {
                break missingId;
            }

            id = R.id.notes_title;
            TextView notesTitle = rootView.findViewById(id);
            if (notesTitle == null) {
                break missingId;
            }

            id = R.id.place_description;
            TextView placeDescription = rootView.findViewById(id);
            if (placeDescription == null) {
                break missingId;
            }

            id = R.id.place_layout;
            RelativeLayout placeLayout = rootView.findViewById(id);
            if (placeLayout == null) {
                break missingId;
            }

            id = R.id.place_title;
            TextView placeTitle = rootView.findViewById(id);
            if (placeTitle == null) {
                break missingId;
            }

            id = R.id.preview_layout;
            LinearLayout previewLayout = rootView.findViewById(id);
            if (previewLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The arguments must follow the constructor's parameter order. Many of them share a
            // type, so a swap would still compile and silently cross fields. The cast throws
            // ClassCastException if the root is not a FrameLayout.
            return new FragmentObsPreviewBinding((FrameLayout) rootView, activityDescription,
                    activityLayout, activityTitle, authorDescription, authorLayout, authorTitle,
                    dateLabel, detailsLayout, draftLayout, binding_identityRow, modelDescription,
                    modelLayout, modelTitle, notesDescription, notesLayout, notesTitle,
                    placeDescription, placeLayout, placeTitle, previewLayout, recyclerView);
        }
        // Reached only through a break. getResourceName yields the full resource name of id, for
        // example one ending in id/recycler_view when the list is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
