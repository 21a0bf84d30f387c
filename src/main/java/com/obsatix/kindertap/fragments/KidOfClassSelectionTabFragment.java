/*
 * Shows the kids whose ids appear in a given id list as selectable rows, either as one list or
 * split into present and absent groups. The selection changes are reported to
 * KidOfClassSelectionActivity. newInstance packs the options into arguments, which onCreate reads
 * back. onCreateView wires the RecyclerViews and the header select-all buttons, and onViewCreated
 * then builds adapters from updateList, which filters MainActivity.sKidInfoList. The selected-id
 * list is shared state: row clicks and select-all change it in place and pass it to the activity,
 * and updateKidSelectedList can replace it and rebind every adapter.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.KidRecyclerViewViewHolder;
import com.obsatix.kindertap.interfaces.PageFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.KidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends PageFragment so the hosting pager can ask it for a tab title through getPageTitle.
 */
public class KidOfClassSelectionTabFragment extends PageFragment {

    private static final String ARG_TAB_TITLE = "ARG_TAB_TITLE";
    private static final String ARG_KID_LIST = "ARG_KID_LIST";
    private static final String ARG_KID_SELECTED_LIST = "ARG_KID_SELECTED_LIST";
    private static final String ARG_KID_DISABLED_LIST = "ARG_KID_DISABLED_LIST";
    private static final String ARG_OPT_GROUP_BY_ATTENDANCES = "ARG_OPT_GROUP_BY_ATTENDANCES";
    private static final String ARG_OPT_MULTIPLE_CHOICE = "ARG_OPT_MULTIPLE_CHOICE";
    private static final String ARG_OPT_CHECK_MEDIA_POLICY = "EXTRA_OPT_CHECK_MEDIA_POLICY";

    /**
     * Only mAdapterAll or the presences/absentees pair is created, depending on
     * mOptGroupByAttendances. The others stay null, which is why getCount, selectAllInAdapter and
     * updateKidSelectedList check each one for null.
     */
    private KidSelectionAdapter mAdapterAll;
    private KidSelectionAdapter mAdapterPresences;
    private KidSelectionAdapter mAdapterAbsentees;

    private RecyclerView mAllRecyclerView;
    private RecyclerView mPresencesRecyclerView;
    private RecyclerView mAbsenteesRecyclerView;

    private CardView mAllCardView;
    private CardView mPresencesCardView;
    private CardView mAbsenteesCardView;

    private String mTabTitle;
    /**
     * Kid id lists taken from the arguments. mKidSelectedList is changed in place by row clicks
     * and select-all, is created lazily if null, and can be swapped out by updateKidSelectedList.
     */
    private List<String> mKidList;
    private List<String> mKidSelectedList;
    private List<String> mKidDisabledList;

    private boolean mOptGroupByAttendances;
    private boolean mOptMultipleChoice;
    private boolean mOptCheckMediaPolicy;

    public static KidOfClassSelectionTabFragment newInstance(
            String tabTitle,
            ArrayList<String> kidList,
            ArrayList<String> kidSelectedList,
            ArrayList<String> kidDisabledList,
            boolean optGroupByAttendances,
            boolean optMultipleChoice,
            boolean optCheckMediaPolicy
    ) {
        // Everything goes into the argument Bundle rather than fields, so the values are restored
        // when the framework recreates the fragment and onCreate reads them again.
        KidOfClassSelectionTabFragment fragment = new KidOfClassSelectionTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_TITLE, tabTitle);
        args.putStringArrayList(ARG_KID_LIST, kidList);
        args.putStringArrayList(ARG_KID_SELECTED_LIST, kidSelectedList);
        args.putStringArrayList(ARG_KID_DISABLED_LIST, kidDisabledList);
        args.putBoolean(ARG_OPT_GROUP_BY_ATTENDANCES, optGroupByAttendances);
        args.putBoolean(ARG_OPT_MULTIPLE_CHOICE, optMultipleChoice);
        args.putBoolean(ARG_OPT_CHECK_MEDIA_POLICY, optCheckMediaPolicy);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: null lists and false options. That
        // means a single ungrouped, single-choice list, and since mKidList is null, updateList
        // returns no rows.
        if (getArguments() != null) {
            mTabTitle = getArguments().getString(ARG_TAB_TITLE);
            mKidList = getArguments().getStringArrayList(ARG_KID_LIST);
            mKidSelectedList = getArguments().getStringArrayList(ARG_KID_SELECTED_LIST);
            mKidDisabledList = getArguments().getStringArrayList(ARG_KID_DISABLED_LIST);
            mOptGroupByAttendances = getArguments().getBoolean(ARG_OPT_GROUP_BY_ATTENDANCES);
            mOptMultipleChoice = getArguments().getBoolean(ARG_OPT_MULTIPLE_CHOICE);
            mOptCheckMediaPolicy = getArguments().getBoolean(ARG_OPT_CHECK_MEDIA_POLICY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kid_of_class_selection_tab, container, false);

        mAllRecyclerView = (RecyclerView) rootView.findViewById(R.id.kids_all_list);
        mPresencesRecyclerView = (RecyclerView) rootView.findViewById(R.id.kids_presences_list);
        mAbsenteesRecyclerView = (RecyclerView) rootView.findViewById(R.id.kids_absentees_list);

        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager instance
        // can be attached to only one RecyclerView; the manager and divider are therefore
        // recreated for each list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());

        mAllRecyclerView.setLayoutManager(layoutManager);
        mAllRecyclerView.addItemDecoration(dividerItemDecoration);
        ViewCompat.setNestedScrollingEnabled(mAllRecyclerView, false);

        layoutManager = new LinearLayoutManager(getContext());
        dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());

        mPresencesRecyclerView.setLayoutManager(layoutManager);
        mPresencesRecyclerView.addItemDecoration(dividerItemDecoration);
        ViewCompat.setNestedScrollingEnabled(mPresencesRecyclerView, false);

        layoutManager = new LinearLayoutManager(getContext());
        dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());

        mAbsenteesRecyclerView.setLayoutManager(layoutManager);
        mAbsenteesRecyclerView.addItemDecoration(dividerItemDecoration);
        ViewCompat.setNestedScrollingEnabled(mAbsenteesRecyclerView, false);

        mAllCardView = (CardView) rootView.findViewById(R.id.kids_all_card);
        mPresencesCardView = (CardView) rootView.findViewById(R.id.kids_presences_card);
        mAbsenteesCardView = (CardView) rootView.findViewById(R.id.kids_absentees_card);

        Button allButton = (Button) rootView.findViewById(R.id.header_button_all);
        Button presencesButton = (Button) rootView.findViewById(R.id.header_button_presences);
        Button absenteesButton = (Button) rootView.findViewById(R.id.header_button_absentees);
        // Select-all buttons only make sense for multiple choice; in single choice a row click
        // confirms one kid at once, so the buttons are removed from the layout with GONE.
        if (!mOptMultipleChoice) {
            allButton.setVisibility(View.GONE);
            presencesButton.setVisibility(View.GONE);
            absenteesButton.setVisibility(View.GONE);
        }
        else {
            allButton.setVisibility(View.VISIBLE);
            presencesButton.setVisibility(View.VISIBLE);
            absenteesButton.setVisibility(View.VISIBLE);

            // The listeners read the adapter fields when clicked, not now. The adapters are only
            // created later in onViewCreated, and the one for the unused mode stays null, which
            // selectAllInAdapter simply ignores.
            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAllInAdapter(mAdapterAll);
                }
            });

            presencesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAllInAdapter(mAdapterPresences);
                }
            });

            absenteesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAllInAdapter(mAdapterAbsentees);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Grouped mode splits rows by isKidPresent and hides any card whose list is empty.
        // Example: A present, B absent, C present gives a presences card with A and C, an
        // absentees card with B, and the all card hidden.
        if (mOptGroupByAttendances) {
            mAdapterPresences = new KidSelectionAdapter(getContext(), updateList(true, false));
            mPresencesRecyclerView.setAdapter(mAdapterPresences);
            mAdapterAbsentees = new KidSelectionAdapter(getContext(), updateList(false, true));
            mAbsenteesRecyclerView.setAdapter(mAdapterAbsentees);
            mAllCardView.setVisibility(View.GONE);
            mPresencesCardView.setVisibility(mAdapterPresences.getItemCount()> 0 ? View.VISIBLE : View.GONE);
            mAbsenteesCardView.setVisibility(mAdapterAbsentees.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
        else {
            mAdapterAll = new KidSelectionAdapter(getContext(), updateList(true, true));
            mAllRecyclerView.setAdapter(mAdapterAll);
            mAllCardView.setVisibility(mAdapterAll.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            mPresencesCardView.setVisibility(View.GONE);
            mAbsenteesCardView.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getPageTitle() {
        // Falls back to the string resource for "all" when no tab title was passed.
        return mTabTitle == null? App.getContext().getString(R.string.kid_of_class_selection_all) : mTabTitle;
    }

    /**
     * Adds up the rows of whichever adapters exist; a null adapter counts as zero, so in grouped
     * mode this is present plus absent.
     */
    private int getCount() {
        int count = 0;
        count += (mAdapterAll != null)? mAdapterAll.getItemCount() : 0;
        count += (mAdapterPresences != null)? mAdapterPresences.getItemCount() : 0;
        count += (mAdapterAbsentees != null)? mAdapterAbsentees.getItemCount() : 0;
        return count;
    }

    /**
     * Holds the KidInfo rows for one card. The context is cast to Activity in setKidInfoList, so
     * it must be an Activity whenever that method is used.
     */
    public class KidSelectionAdapter extends RecyclerView.Adapter<KidSelectionViewHolder> {

        private List<KidInfo> kidInfoList = null;
        private Context context = null;

        public KidSelectionAdapter(
                Context context,
                List<KidInfo> kidInfoList
        ) {
            this.context = context;
            this.kidInfoList = kidInfoList;
        }

        /**
         * Swaps the list reference, then posts notifyDataSetChanged and the page title refresh to
         * the activity's UI thread, so this may be called from a background thread.
         */
        public void setKidInfoList(List<KidInfo> kidInfoList) {
            this.kidInfoList = kidInfoList;

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();

                    updatePageTitle();
                }
            });
        }

        public KidInfo getItem(int position) {
            // A null list or a position at or past the end gives null instead of an exception.
            if (kidInfoList != null && kidInfoList.size() > position) {
                return kidInfoList.get(position);
            }
            else {
                return null;
            }
        }

        @Override
        public KidSelectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_kid_of_class_selection_tab_row, viewGroup, false);
            // The holder receives the adapter's stored context, not the parent view's context.
            return new KidSelectionViewHolder(context, view);
        }

        @Override
        public void onBindViewHolder(final KidSelectionViewHolder viewHolder, int i) {
            viewHolder.bindKidSelection(getItem(i));
        }

        @Override
        public int getItemCount() {
            return (kidInfoList != null) ? kidInfoList.size() : 0;
        }
    }

    public class KidSelectionViewHolder extends KidRecyclerViewViewHolder implements View.OnClickListener {

        private final ImageView mSelectionImage;
        private final RelativeLayout mRowLayout;

        public KidSelectionViewHolder(Context context, View itemView) {
            super(context, itemView);

            mSelectionImage = (ImageView) itemView.findViewById(R.id.selection_image);
            mRowLayout = (RelativeLayout) itemView.findViewById(R.id.row_layout);
        }

        public void bindKidSelection(KidInfo kidInfo) {
            // When bindKid rejects the kid, the row's listener, icon and background are left as
            // they were.
            if (!bindKid(kidInfo)) {
                return;
            }

            // Holders are recycled, so the listener is cleared first. The disabled branch never
            // sets it again, which leaves disabled rows unclickable even if this holder earlier
            // showed a selectable kid.
            itemView.setOnClickListener(null);

            // Selection is checked before disabled, so a kid in both lists is drawn as selected
            // and stays clickable.
            if (mKidSelectedList != null && mKidSelectedList.contains(kidInfo.getKidId())) {
                mSelectionImage.setImageResource(mOptMultipleChoice ? R.drawable.ic_selection_multiple_checked : R.drawable.ic_selection_single);
                mSelectionImage.setVisibility(View.VISIBLE);
                mRowLayout.setBackgroundColor(ContextCompat.getColor(getHolderContext(), R.color.colorRowBackgroundSelected));
                mRowLayout.setAlpha(1);

                itemView.setOnClickListener(this);
            }
            else if (mKidDisabledList != null && mKidDisabledList.contains(kidInfo.getKidId())) {
                mSelectionImage.setVisibility(View.GONE);
                mRowLayout.setBackgroundColor(ContextCompat.getColor(getHolderContext(), R.color.colorRowBackgroundDisabled));
                mRowLayout.setAlpha(0.5f);
            }
            else {
                mSelectionImage.setImageResource(mOptMultipleChoice ? R.drawable.ic_selection_multiple_unchecked : R.drawable.ic_selection_single);
                mSelectionImage.setVisibility(View.VISIBLE);

                // Resolves the theme's selectableItemBackground to give pressed feedback,
                // replacing any solid colour a recycled holder kept from a selected or disabled
                // binding.
                TypedValue outValue = new TypedValue();
                KidOfClassSelectionTabFragment.this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                mRowLayout.setBackgroundResource(outValue.resourceId);
                mRowLayout.setAlpha(1);

                itemView.setOnClickListener(this);
            }
        }

        public void onClick(View view) {
            KidInfo kidInfo = getKidInfo();
            if (kidInfo != null) {
                // The media-policy warning appears only when the kid is not already selected, that
                // is when this click would pick it. The dialog does not stop the selection below.
                if (mOptCheckMediaPolicy) {
                    KidUtils.MediaPolicyCheck mediaPolicyCheck = KidUtils.checkMediaPolicyNo(new ArrayList<String>(Arrays.asList(kidInfo.getKidId())));
                    if (mediaPolicyCheck.error && (mKidSelectedList == null || !mKidSelectedList.contains(kidInfo.getKidId()))) {
                        AppUtils.showAlertDialog(KidOfClassSelectionTabFragment.this.getContext(), mediaPolicyCheck.message, getString(R.string.media_policy_no_error_title), R.drawable.ic_warning);
                    }
                }

                // Reached for a kid that is both selected and disabled, since only that case has a
                // listener; the click is ignored, so such a kid cannot be deselected here.
                if (mKidDisabledList != null && mKidDisabledList.contains(kidInfo.getKidId())) {
                    // Nothing
                }
                else if (!mOptMultipleChoice) {
                    ((KidOfClassSelectionActivity)getActivity()).onConfirmSingleSelection(kidInfo.getKidId());
                }
                else {
                    // Toggles the id: removes it if present, otherwise adds it, creating the list
                    // if needed, then sends the whole list to the activity. Rows are not rebound
                    // here; only updateKidSelectedList notifies the adapters.
                    if (mKidSelectedList != null && mKidSelectedList.contains(kidInfo.getKidId())) {
                        mKidSelectedList.remove(kidInfo.getKidId());
                    }
                    else if (mKidSelectedList == null || !mKidSelectedList.contains(kidInfo.getKidId())) {
                        if (mKidSelectedList == null) {
                            mKidSelectedList = new ArrayList<>();
                        }
                        mKidSelectedList.add(kidInfo.getKidId());
                    }

                    ((KidOfClassSelectionActivity)getActivity()).onClickKidMultipleSelection(mKidSelectedList);
                }
            }
        }
    }

    /**
     * Walks MainActivity.sKidInfoList in order and keeps kids whose id is in mKidList. Then
     * present and absent pick the rows: both true keeps all, only present keeps isKidPresent kids,
     * only absent keeps the rest, both false keeps none. The result is a new list sorted by name,
     * and it is empty when either source list is null.
     */
    public List<KidInfo> updateList(boolean present, boolean absent) {
        List<KidInfo> arrayList = new ArrayList<>();

        List<KidInfo> kidInfoList = MainActivity.sKidInfoList;
        if (kidInfoList != null) {
            for (int i = 0; i < kidInfoList.size(); i++) {
                KidInfo kidInfo = kidInfoList.get(i);
                if (mKidList != null && mKidList.contains(kidInfo.getKidId())) {
                    if (present && absent) {
                        arrayList.add(kidInfo);
                    }
                    else if (present) {
                        if (kidInfo.isKidPresent()) {
                            arrayList.add(kidInfo);
                        }
                    }
                    else if (absent) {
                        if (!kidInfo.isKidPresent()) {
                            arrayList.add(kidInfo);
                        }
                    }
                }
            }
        }

        KidUtils.sortListByName(arrayList);

        return arrayList;
    }

    /**
     * Adds every id in the adapter that is neither disabled nor already selected. It calls the
     * activity only if something was added. Example: rows A, B, C with B disabled and A selected
     * adds C, and the activity receives [A, C]; pressing again adds nothing and sends no callback.
     */
    private void selectAllInAdapter(KidSelectionAdapter adapter) {
        if (adapter == null) {
            return;
        }

        boolean updated = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            KidInfo kidInfo = adapter.getItem(i);
            String kidId = kidInfo.getKidId();
            if (mKidDisabledList != null && mKidDisabledList.contains(kidId)) {
                // Nothing
            }
            else {
                if (mKidSelectedList == null) {
                    mKidSelectedList = new ArrayList<>();
                }
                if (mKidSelectedList.contains(kidId)) {
                    // Already selected
                }
                else {
                    mKidSelectedList.add(kidId);
                    updated = true;
                }
            }
        }

        if (updated) {
            ((KidOfClassSelectionActivity) getActivity()).onClickKidMultipleSelection(mKidSelectedList);
        }
    }

    /**
     * Replaces the selected-id list and has every existing adapter rebind, so icons, backgrounds
     * and click listeners reflect the new selection; null adapters are skipped. Passing null shows
     * every non-disabled kid as unselected.
     */
    public void updateKidSelectedList(List<String> kidSelectedList) {
        mKidSelectedList = kidSelectedList;

        if (mAdapterAll != null) {
            mAdapterAll.notifyDataSetChanged();
        }
        if (mAdapterPresences != null) {
            mAdapterPresences.notifyDataSetChanged();
        }
        if (mAdapterAbsentees != null) {
            mAdapterAbsentees.notifyDataSetChanged();
        }
    }
}
