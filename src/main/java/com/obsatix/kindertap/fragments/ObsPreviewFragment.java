/*
 * Shows one observation, chosen by id, as a header and a scrolling list of its elements. onCreate
 * takes the id from saved state or the arguments, onCreateView binds the views and an empty list
 * adapter, and onViewCreated hands the id to setObsID. setObsID builds an ObsInfo, fills the
 * header and gives the element list to ObsValuesAdapter; with a null id or an unknown kid,
 * resetObsID shows the empty layout instead. The header, the adapter and
 * ObsValuesViewHolder.bindRow all read the shared mObsInfo, so it must be loaded before rows bind.
 * Tapping the draft marker confirms the draft, reloads the header and tells the OnObsEditListener
 * found in onAttach.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.ObsElementInfo;
import com.obsatix.kindertap.components.ObsInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.ObsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the observation header information (kid, date, author, model, activity, place, notes)
 * and a list with every element of the observation and its values.
 */
public class ObsPreviewFragment extends Fragment implements View.OnClickListener {
    //Observations
    public static final String TAG = "ObsPreviewFragment";

    /**
     * Key for the factory arguments only; saved state stores the current id under the separate key
     * "mObsId".
     */
    private static final String ARG_OBS_ID = "ARG_OBS_ID";

    //watch for null. onSaveInstanceState
    private String mObsId = null;

    // OnObsEditListener
    private OnObsEditListener mListener = null;

    //Logic
    private ObsInfo mObsInfo = null;

    //Layouts
    private View mEmptyLayout = null;
    /**
     * Shown together with mEmptyLayout hidden, or the reverse. setObsID and resetObsID do the
     * toggling, so exactly one of the two is visible.
     */
    private View mPreviewLayout = null;
    private ImageView mImage = null;
    private ImageView mImageBadge = null;
    private TextView mTitle = null;
    private TextView mDescription = null;
    private TextView mDate = null;
    private View mDraftLayout = null;
    private View mAuthorLayout = null;
    private TextView mAuthor = null;
    private View mModelLayout = null;
    private TextView mModel = null;
    private View mActivityLayout = null;
    private TextView mActivity = null;
    private View mPlaceLayout = null;
    private TextView mPlace = null;
    private View mNotesLayout = null;
    private TextView mNotes = null;
    /**
     * Vertical list of the observation's elements. Its adapter starts empty and gets its data from
     * setObsID.
     */
    private RecyclerView mRecyclerView = null;
    /**
     * Created in onCreateView, so setObsID and resetObsID must not run before the view exists.
     */
    private ObsValuesAdapter mObsValuesAdapter = null;

    /**
     * The framework re-creates fragments through this no-argument constructor, so the id has to
     * travel in the arguments bundle instead.
     */
    public ObsPreviewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param obsId    observation to load (based on obsID)
     * @return A new instance of fragment ObsPreviewFragment.
     */
    public static ObsPreviewFragment newInstance(String obsId) {
        // Fragments built here read the id in onCreate. A null id is allowed and leads to the
        // empty layout.
        ObsPreviewFragment fragment = new ObsPreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OBS_ID, obsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the current id rather than the argument, because setObsID or resetObsID may have
        // changed it since creation. A null is saved after a reset.
        bundle.putString("mObsId", mObsId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so an id picked after creation survives rotation. A
        // reset fragment restores as null.
        if (savedInstanceState != null ) {
            mObsId = savedInstanceState.getString("mObsId");
        } else if (getArguments() != null) {
            mObsId = getArguments().getString(ARG_OBS_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        LogUtils.e(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_obs_preview, container, false);

        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mPreviewLayout = rootView.findViewById(R.id.preview_layout);
        mImage = (ImageView) rootView.findViewById(R.id.identity_image);
        mImageBadge = (ImageView) rootView.findViewById(R.id.identity_image_badge);
        mTitle = (TextView) rootView.findViewById(R.id.identity_title);
        mDescription = (TextView) rootView.findViewById(R.id.identity_description);
        mDate = (TextView) rootView.findViewById(R.id.date_label);
        mDraftLayout = rootView.findViewById(R.id.draft_layout);
        mAuthorLayout = rootView.findViewById(R.id.author_layout);
        mAuthor = (TextView) rootView.findViewById(R.id.author_description);
        mModelLayout = rootView.findViewById(R.id.model_layout);
        mModel = (TextView) rootView.findViewById(R.id.model_description);
        mActivityLayout = rootView.findViewById(R.id.activity_layout);
        mActivity = (TextView) rootView.findViewById(R.id.activity_description);
        mPlaceLayout = rootView.findViewById(R.id.place_layout);
        mPlace = (TextView) rootView.findViewById(R.id.place_description);
        mNotesLayout = rootView.findViewById(R.id.notes_layout);
        mNotes = (TextView) rootView.findViewById(R.id.notes_description);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        ((TextView)mEmptyLayout.findViewById(R.id.empty_title)).setText(App.getContext().getString(R.string.obs_preview_empty_title));
        ((TextView)mEmptyLayout.findViewById(R.id.empty_description)).setText(App.getContext().getString(R.string.obs_preview_empty_info));
        // The shared empty layout gets this screen's texts here, and its description line is
        // forced visible.
        mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
        // The fragment is its own click listener. onClick reacts only to this view.
        mDraftLayout.setOnClickListener(this);

        // RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Lays the element rows out top to bottom. Nested scrolling is turned off so the enclosing
        // scroll view does the scrolling.
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //Important to NestedScrollView
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);

        // Starts with an empty list so the list is valid before any id is loaded. The adapter
        // casts this context to Activity when it refreshes.
        mObsValuesAdapter = new ObsValuesAdapter(getContext(), new ArrayList<ObsElementInfo>());
        mRecyclerView.setAdapter(mObsValuesAdapter);

        // All view fields are set by now, which setObsID and resetObsID depend on.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreate because setObsID writes to the views just bound. A
        // null id shows the empty layout.
        setObsID(mObsId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the fragment shown in the content frame if it implements it, otherwise the hosting activity.
        MainFragment mainFragment = (MainFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The context is cast to AppCompatActivity, so the host must be one. When no listener is
        // found, attaching fails with a RuntimeException, so mListener is non-null whenever the
        // fragment is attached.
        if (mainFragment != null && mainFragment instanceof OnObsEditListener)
            mListener = (OnObsEditListener) mainFragment;
        else if (context instanceof OnObsEditListener)
            mListener = (OnObsEditListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnObsEditListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener after detach so the host can be released.
        mListener = null;
    }

    /**
     * Returns the id on show, or null once resetObsID has run.
     */
    public String getObsID() { return mObsId; }

    /**
     * Loads the observation and fills the header and the list. The empty layout is hidden before
     * the kid lookup, and that lookup can still reverse it through resetObsID. Every optional row
     * hides when its text is empty.
     */
    public void setObsID(String obsID) {
        LogUtils.e(TAG, "setObsID: " + (obsID == null ? "NULL" : obsID));
        if (obsID == null) {
            resetObsID();
            return;
        }
        mObsId = obsID;
        mEmptyLayout.setVisibility(View.GONE);
        mPreviewLayout.setVisibility(View.VISIBLE);

        // Rebuilt on every call, including the refresh after a draft confirm. GROUP_ITEMS rows
        // later read totals from this object.
        mObsInfo = new ObsInfo(mObsId);

        //Kid will work as header for this observation.
        KidInfo kidInfo = KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, mObsInfo.getKidKey());
        // An observation whose kid key is not in MainActivity.sKidInfoList falls back to the empty
        // layout. mObsInfo has already been replaced by then.
        if (kidInfo == null) {
            resetObsID();
            return;
        }

        mImage.setVisibility(View.VISIBLE);
        MediaUtils.loadMediaCircle(getContext(), mImage, MediaUtils.getMediaSizeSmallSquare(), kidInfo != null ? kidInfo.getKidPhoto() : null, kidInfo.getKidPhotoPlaceholder());
        mTitle.setText(mObsInfo.getKidName());
        mDescription.setText(kidInfo != null ? kidInfo.printKidAge() : "");
        mDescription.setVisibility(View.VISIBLE);
        mDate.setText(mObsInfo.printDatePlusTimeFriendly());
        // INVISIBLE, not GONE, keeps the marker's space, so the header layout does not shift
        // between drafts and final observations.
        mDraftLayout.setVisibility(mObsInfo.isDraft() ? View.VISIBLE : View.INVISIBLE);
        mAuthor.setText(mObsInfo.getAdultName());
        // Checking both null and empty text hides the author row whenever there is no name. The
        // same rule repeats for model, activity, place and notes.
        mAuthorLayout.setVisibility(mAuthor.getText() == null || mAuthor.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        mModel.setText(mObsInfo.getObsModelName());
        mModelLayout.setVisibility(mModel.getText() == null || mModel.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        mActivity.setText(mObsInfo.getActivityName());
        mActivityLayout.setVisibility(mActivity.getText() == null || mActivity.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        mPlace.setText(mObsInfo.getPlaceName());
        mPlaceLayout.setVisibility(mPlace.getText() == null || mPlace.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        mNotes.setText(mObsInfo.getNotes());
        mNotesLayout.setVisibility(mNotes.getText() == null || mNotes.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        // Replaces the row data and triggers a full rebind. Each row then reads its fields from
        // the new mObsInfo.
        mObsValuesAdapter.setObsElementInfoList(mObsInfo.getObsPreviewValueInfoList());
    }

    /**
     * Only the layouts and mObsId change here. mObsInfo and the adapter's list stay as they were,
     * hidden behind the empty layout.
     */
    public void resetObsID() {
        LogUtils.e(TAG, "resetObsID");
        mEmptyLayout.setVisibility(View.VISIBLE);
        mPreviewLayout.setVisibility(View.GONE);
        mObsId = null;
    }

    @Override
    public void onClick(View v) {
        // mDraftLayout is the only view registered with this listener.
        if (v == mDraftLayout) {
            // A null id means the empty layout is showing, so there is nothing to confirm.
            if (mObsId != null) {
                // The builder comes from AppUtils with the confirmation message and no title. Only
                // the "yes" button has an effect.
                AlertDialog.Builder builder = AppUtils.createAlertDialog(getContext(), getString(R.string.obs_edit_confirm_draft_message), null, -1);
                builder.setPositiveButton(getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //All good
                        if (ObsUtils.updateObs_confirmDraft(MainActivity.getAdultEdit(), mObsId)) {
                            // Reloading first redraws the header, which hides the draft marker
                            // once the draft is confirmed. Only after that is the listener told,
                            // with the same id.
                            setObsID(mObsId); //Update the header
                            mListener.onObsEdit(mObsId);
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.action_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //No action
                    }
                });
                // Nothing changes until the user answers. "No" just closes the dialog.
                builder.create().show();
            }
        }
    }

    /**
     * Feeds ObsElementInfo rows to ObsValuesViewHolder. It has a single view type, and bindRow
     * decides which parts of each row show.
     */
    private class ObsValuesAdapter extends RecyclerView.Adapter<ObsValuesViewHolder> {
        private List<ObsElementInfo> obsElementInfoList = null;
        private Context context = null;

        public ObsValuesAdapter(Context context, List<ObsElementInfo> obsElementInfoList) {
            this.context = context;
            this.obsElementInfoList = obsElementInfoList;
        }

        /**
         * Stores the given list as is, then calls notifyDataSetChanged on the UI thread. For that,
         * the context must be an Activity.
         */
        public void setObsElementInfoList(List<ObsElementInfo> obsElementInfoList) {
            this.obsElementInfoList = obsElementInfoList;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Forces a rebind of every row without changing the list, on the UI thread like
         * setObsElementInfoList.
         */
        public void redraw() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null past the end. For example, with 3 elements position 3 gives null, which
         * bindRow would then dereference.
         */
        public Object getItem(int position) {
            if (obsElementInfoList != null && position < obsElementInfoList.size())
                return obsElementInfoList.get(position);
            return null;
        }

        @Override
        public ObsValuesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_obs_preview_row, parent, false);
            // Each holder gets the adapter's context. The row layout is inflated without
            // attaching, as RecyclerView requires.
            return new ObsValuesViewHolder(context, row);
        }

        @Override
        public void onBindViewHolder(ObsValuesViewHolder holder, int position) {
            // The cast is needed because getItem returns Object.
            ObsElementInfo obsElementInfo = (ObsElementInfo) getItem(position);
            holder.bindRow(obsElementInfo);
        }

        @Override
        public int getItemCount() {
            // A null list counts as 0 rows instead of failing.
            int size = 0;
            if (obsElementInfoList != null) {
                size = obsElementInfoList.size();
            }

            return size;
        }

    }

    /**
     * One row layout holding a level-0 header, an r1 title/description/total line, an r2 text
     * block, an item line with a value label, and a horizontal media strip. bindRow shows the
     * subset each subtype needs and hides the rest, because holders are reused for rows of other
     * subtypes.
     */
    private class ObsValuesViewHolder extends RecyclerView.ViewHolder {
        private Context mContext= null;
        private ObsElementInfo mObsElementInfo = null;

        private final View mSpacerLeft;
        private final View mSpacerTop;

        private final View mLevel0_Layout;
        private final TextView mLevel0_Title;
        private final TextView mLevel0_Total;

        private final View mR1_Layout;
        private final TextView mR1_Title;
        private final TextView mR1_Description;
        private final TextView mR1_Total;

        private final View mR2_Layout;
        private final TextView mR2_Description;

        private final View mItem_Layout;
        private final View mItem_Indent;
        private final AppCompatTextView mItem_Description;
        private final AppCompatTextView mItem_Value;
        private final View mItem_Separator;

        private final RecyclerView mMediaRecyclerView;
        /**
         * Starts as an adapter with no media. Each MEDIAS binding replaces it with one for that
         * element.
         */
        private DiaryPreviewFragment.PostMediaAdapter mMediaAdapter = null;

        public ObsValuesViewHolder(Context context, View rowView) {
            super(rowView);
            mContext = context;
            mSpacerLeft = (View) rowView.findViewById(R.id.spacer_left);
            mSpacerTop = (View) rowView.findViewById(R.id.spacer_top);
            mLevel0_Layout = (View) rowView.findViewById(R.id.level0_layout);
            mLevel0_Title = (TextView) rowView.findViewById(R.id.level0_title);
            mLevel0_Total = (TextView) rowView.findViewById(R.id.level0_total);
            mR1_Layout = (View) rowView.findViewById(R.id.r1_layout);
            mR1_Title = (TextView) rowView.findViewById(R.id.r1_title);
            mR1_Description = (TextView) rowView.findViewById(R.id.r1_description);
            mR1_Total = (TextView) rowView.findViewById(R.id.r1_total);
            mR2_Layout = (View) rowView.findViewById(R.id.r2_layout);
            mR2_Description = (TextView) rowView.findViewById(R.id.r2_description);
            mItem_Layout = (View) rowView.findViewById(R.id.item_layout);
            mItem_Indent = (View) rowView.findViewById(R.id.item_indent);
            mItem_Description = (AppCompatTextView) rowView.findViewById(R.id.item_description);
            mItem_Value = (AppCompatTextView) rowView.findViewById(R.id.item_value);
            mItem_Separator = (View) rowView.findViewById(R.id.item_separator);
            mMediaRecyclerView = (RecyclerView) rowView.findViewById(R.id.media_recycler_view);

            // RecyclerView - Horizontal Media List
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            // Media attachments scroll sideways inside the row.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mMediaRecyclerView.setLayoutManager(linearLayoutManager);
            // Until a MEDIAS row binds, the strip gets an adapter with no media, so it always has
            // one set.
            mMediaRecyclerView.setAdapter(mMediaAdapter = new DiaryPreviewFragment.PostMediaAdapter(getActivity(), null, false));
        }

        /**
         * Chooses the row's appearance from the element's subtype and level. A subtype not matched
         * by any branch leaves the previous binding's views unchanged.
         */
        public void bindRow(ObsElementInfo obsElementInfo) {

            mObsElementInfo = obsElementInfo;
            ObsUtils.ElementSubtype type = obsElementInfo.getSubtype();
            // Turns the transparent colour into "#aarrggbb" lower-case hex, so that element colour
            // strings can be compared to it. For example, the int 0xFF000000 prints as
            // "#ff000000". The match is exact text, so only an identical string counts as
            // transparent.
            String transparentColor = String.format("#%08x", ContextCompat.getColor(App.getContext(), R.color.colorTransparent));
            // Pixel sizes for the coloured label "chip": a 60 dp minimum width for an empty value,
            // and 10 dp by 3 dp padding.
            int labelWidthWhenEmpty = (int)FormatUtils.convertDpToPixel(getContext(), 60); //dp
            int labelHorizontalDPadding = (int)FormatUtils.convertDpToPixel(getContext(), 10); //dp
            int labelVerticalDPadding = (int)FormatUtils.convertDpToPixel(getContext(), 3); //dp

            // Group of elements: only a title. Level 0 uses the large level-0 header, and deeper
            // levels use the r1 title.
            if (type == ObsUtils.ElementSubtype.GROUP_ELEMENTS) {
                //The subgroup name.
                if (obsElementInfo.getLevel() == 0) {
                    mLevel0_Title.setText(obsElementInfo.getName());
                    mLevel0_Total.setVisibility(View.GONE);
                    mLevel0_Layout.setVisibility(View.VISIBLE);
                    mR1_Layout.setVisibility(View.GONE);
                }
                else {
                    mR1_Title.setText(obsElementInfo.getName());
                    mLevel0_Layout.setVisibility(View.GONE);
                    mR1_Layout.setVisibility(View.VISIBLE);
                }

                //The level spacers.
                if (obsElementInfo.getLevel() <= 0) mSpacerLeft.setVisibility(View.GONE);
                else {
                    //Set individual spacer width
                    mSpacerLeft.getLayoutParams().width = (int)FormatUtils.convertDpToPixel(getContext(), 12 * (obsElementInfo.getLevel() -1));
                    // The spacer is 12 dp times (level - 1). Level 1 gives 0 dp yet stays VISIBLE,
                    // and level 3 gives 24 dp. Every branch uses the same rule.
                    mSpacerLeft.setVisibility(View.VISIBLE);
                }

                //No other layouts. This is just a header.
                mR1_Title.setVisibility(View.VISIBLE);//Text always
                // Everything except the title is hidden explicitly, since this holder may last
                // have shown an item, text or media row.
                mR1_Description.setVisibility(View.GONE);
                mR1_Total.setVisibility(View.GONE);
                mSpacerTop.setVisibility(View.GONE);
                mR2_Layout.setVisibility(View.GONE);
                mItem_Layout.setVisibility(View.GONE);
                mItem_Separator.setVisibility(View.GONE);
                mMediaRecyclerView.setVisibility(View.GONE);
            }
            else if (type == ObsUtils.ElementSubtype.GROUP_ITEMS) {
                //The subgroup name and its total value if there is one.
                String resultPreview_String = mObsInfo.getResultPreview_String(obsElementInfo.getKey());
                // The total comes from the fragment's mObsInfo, keyed by the element key, so that
                // object must match the list being shown.
                if (obsElementInfo.getLevel() == 0) {
                    mLevel0_Title.setText(obsElementInfo.getName());
                    mLevel0_Total.setText(resultPreview_String);
                    mLevel0_Layout.setVisibility(View.VISIBLE);
                    mR1_Layout.setVisibility(View.GONE);
                    // A top-level group of items has no separator. Nested ones get one under their
                    // r1 line.
                    mItem_Separator.setVisibility(View.GONE);

                    mLevel0_Title.setVisibility(View.VISIBLE);//Text always
                    // The total shows only for a non-null, non-empty string. Otherwise just the
                    // title remains.
                    mLevel0_Total.setVisibility((resultPreview_String != null && resultPreview_String.length() > 0 ? View.VISIBLE : View.GONE));
                }
                else {
                    mR1_Title.setText(obsElementInfo.getName());
                    mR1_Total.setText(resultPreview_String);
                    mLevel0_Layout.setVisibility(View.GONE);
                    mR1_Layout.setVisibility(View.VISIBLE);
                    mItem_Separator.setVisibility(View.VISIBLE);

                    mR1_Title.setVisibility(View.VISIBLE);//Text always
                    mR1_Description.setVisibility(View.GONE);
                    mR1_Total.setVisibility((resultPreview_String != null && resultPreview_String.length() > 0 ? View.VISIBLE : View.GONE));
                }

                //The level spacers.
                if (obsElementInfo.getLevel() <= 0) mSpacerLeft.setVisibility(View.GONE);
                else {
                    //Set individual spacer width
                    mSpacerLeft.getLayoutParams().width = (int) FormatUtils.convertDpToPixel(getContext(), 12 * (obsElementInfo.getLevel() - 1));
                    mSpacerLeft.setVisibility(View.VISIBLE);
                }

                //No other layouts. This is just a header.
                mSpacerTop.setVisibility(View.VISIBLE);
                // Unlike a group of elements, a group of items keeps the top spacer visible above
                // it.
                mR2_Layout.setVisibility(View.GONE);
                mItem_Layout.setVisibility(View.GONE);
                mMediaRecyclerView.setVisibility(View.GONE);
            }
            else if (type == ObsUtils.ElementSubtype.ITEM) {
                //The item name.
                //The item value if there are several values.
                //The indent if there is a value.
                //The separator at the end.

                if (obsElementInfo.getObsItemValuesInfo().getSize() <= 1) {
                    // With at most one possible value, only the name shows. The indent is drawn
                    // when a value is set, and is INVISIBLE otherwise, so the name keeps the same
                    // position either way.
                    mItem_Description.setText(obsElementInfo.getName());
                    mItem_Value.setVisibility(View.GONE);
                    mItem_Indent.setVisibility(obsElementInfo.hasValue() ? View.VISIBLE : View.INVISIBLE);
                    mItem_Separator.setVisibility(View.VISIBLE);
                }
                else {
                    mItem_Description.setText(obsElementInfo.getName());
                    // With several possible values, the label shows the chosen value's name, or
                    // the default value name when nothing is set.
                    mItem_Value.setText(obsElementInfo.hasValue()? obsElementInfo.getValueNameString() : obsElementInfo.getObsItemValuesInfo().getDefaultValueName());
                    mItem_Value.setVisibility(View.VISIBLE);
                    mItem_Indent.setVisibility(View.GONE);
                    mItem_Separator.setVisibility(View.VISIBLE);

                    String valueBackgroundColor = obsElementInfo.getValueBackgroundColor();
                    // Color.parseColor throws IllegalArgumentException on text it cannot parse, so
                    // element colours must be in a form it accepts, such as "#RRGGBB" or
                    // "#AARRGGBB".
                    mItem_Value.setTextColor(Color.parseColor(obsElementInfo.getValueColor()));
                    mItem_Value.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(valueBackgroundColor)));
                    // A transparent background gets no padding and no minimum width, so the value
                    // looks like plain text. Otherwise it becomes a padded chip, and an empty chip
                    // keeps a 60 dp minimum so it stays visible.
                    if (valueBackgroundColor.compareTo(transparentColor) == 0) {
                        mItem_Value.setPadding(0, 0, 0, 0);
                        mItem_Value.setMinimumWidth(0);
                    }
                    else {
                        mItem_Value.setPadding(labelHorizontalDPadding, labelVerticalDPadding, labelHorizontalDPadding, labelVerticalDPadding);
                        mItem_Value.setMinimumWidth((mItem_Value.getText() != null && mItem_Value.getText().length() > 0 ? 0 : labelWidthWhenEmpty));
                    }
                }

                // Name colours apply to both item forms. The chip padding follows the same
                // transparent check as the value label.
                String nameBackgroundColor = obsElementInfo.getNameBackgroundColor();
                mItem_Description.setTextColor(Color.parseColor(obsElementInfo.getNameColor()));
                mItem_Description.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(nameBackgroundColor)));
                if (nameBackgroundColor.compareTo(transparentColor) == 0) {
                    mItem_Description.setPadding(0, 0, 0, 0);
                }
                else {
                    mItem_Description.setPadding(labelHorizontalDPadding, labelVerticalDPadding, labelHorizontalDPadding, labelVerticalDPadding);
                }

                //The level spacers.
                if (obsElementInfo.getLevel() <= 0) mSpacerLeft.setVisibility(View.GONE);
                else {
                    //Set individual spacer width
                    mSpacerLeft.getLayoutParams().width = (int) FormatUtils.convertDpToPixel(getContext(), 12 * (obsElementInfo.getLevel() - 1));
                    mSpacerLeft.setVisibility(View.VISIBLE);
                }

                //Only layouts for this item.
                mItem_Description.setVisibility(View.VISIBLE);
                // Only the item line and the spacers stay visible. The headers, r2 block and media
                // strip are hidden because they belong to other subtypes.
                mSpacerTop.setVisibility(View.GONE);
                mLevel0_Layout.setVisibility(View.GONE);
                mR1_Layout.setVisibility(View.GONE);
                mR2_Layout.setVisibility(View.GONE);
                mItem_Layout.setVisibility(View.VISIBLE);
                mMediaRecyclerView.setVisibility(View.GONE);
            }
            else if (type == ObsUtils.ElementSubtype.LONG_TEXT) {
                //The item name follow by ":".
                //The item value bellow.

                mR1_Title.setText(obsElementInfo.getName() + ":");
                // Long text: a title ending in ":" with the raw value shown below it in the r2
                // block.
                mR2_Description.setText(obsElementInfo.getValueValString());

                //The level spacers.
                if (obsElementInfo.getLevel() <= 0) mSpacerLeft.setVisibility(View.GONE);
                else {
                    //Set individual spacer width
                    mSpacerLeft.getLayoutParams().width = (int) FormatUtils.convertDpToPixel(getContext(), 12 * (obsElementInfo.getLevel() - 1));
                    mSpacerLeft.setVisibility(View.VISIBLE);
                }

                //No other layouts.
                mR1_Title.setVisibility(View.VISIBLE);
                mR1_Description.setVisibility(View.GONE);
                mR1_Total.setVisibility(View.GONE);
                // The colour is set on every bind because LABEL rows give this same view the
                // description colour.
                mR2_Description.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                mR2_Description.setVisibility(View.VISIBLE);
                mSpacerTop.setVisibility(View.GONE);
                mLevel0_Layout.setVisibility(View.GONE);
                mR1_Layout.setVisibility(View.VISIBLE);
                mR2_Layout.setVisibility(View.VISIBLE);
                mItem_Layout.setVisibility(View.GONE);
                mItem_Separator.setVisibility(View.GONE);
                mMediaRecyclerView.setVisibility(View.GONE);
            }
            else if (type == ObsUtils.ElementSubtype.LABEL) {
                //The item name.
                //The item description bellow.

                mR1_Title.setText(obsElementInfo.getName());
                // Label: a name plus a description below it. Either part disappears when its text
                // is empty.
                mR2_Description.setText(obsElementInfo.getDescription());

                //The level spacers.
                if (obsElementInfo.getLevel() <= 0) mSpacerLeft.setVisibility(View.GONE);
                else {
                    //Set individual spacer width
                    mSpacerLeft.getLayoutParams().width = (int) FormatUtils.convertDpToPixel(getContext(), 12 * (obsElementInfo.getLevel() - 1));
                    mSpacerLeft.setVisibility(View.VISIBLE);
                }

                //No other layouts.
                mR1_Title.setVisibility(mR1_Title.getText().length() > 0 ? View.VISIBLE : View.GONE);
                // Title and r1 layout visibility both follow the title length. An empty name hides
                // the whole r1 line.
                mR1_Description.setVisibility(View.GONE);
                mR1_Total.setVisibility(View.GONE);
                mSpacerTop.setVisibility(View.GONE);
                mLevel0_Layout.setVisibility(View.GONE);
                mR1_Layout.setVisibility(mR1_Title.getText().length() > 0 ? View.VISIBLE : View.GONE);
                mR2_Description.setVisibility(mR2_Description.getText().length() > 0 ? View.VISIBLE : View.GONE);
                // Grey description colour, undoing the black set by LONG_TEXT rows.
                mR2_Description.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDescription));
                mR2_Layout.setVisibility(mR2_Description.getText().length() > 0 ? View.VISIBLE : View.GONE);
                mItem_Layout.setVisibility(View.GONE);
                mItem_Separator.setVisibility(View.GONE);
                mMediaRecyclerView.setVisibility(View.GONE);
            }
            else if (type == ObsUtils.ElementSubtype.TEXT || type == ObsUtils.ElementSubtype.COMBO_BOX || type == ObsUtils.ElementSubtype.CHECK_BOX || type == ObsUtils.ElementSubtype.DATE || type == ObsUtils.ElementSubtype.DATETIME ) {
                //The item name follow by ":".
                //The item value on the right.

                mR1_Title.setText(obsElementInfo.getName() + ":");
                // The value text depends on the subtype. TEXT shows the stored value, COMBO_BOX
                // and CHECK_BOX show the chosen value's name, and DATE and DATETIME parse the
                // stored string and print it back in readable form.
                if (type == ObsUtils.ElementSubtype.TEXT)
                    mR1_Description.setText(obsElementInfo.getValueValString());
                else if (type == ObsUtils.ElementSubtype.COMBO_BOX || type == ObsUtils.ElementSubtype.CHECK_BOX)
                    mR1_Description.setText(obsElementInfo.getValueNameString());
                else if (type == ObsUtils.ElementSubtype.DATE)
                    mR1_Description.setText(FormatUtils.printDate(FormatUtils.getDateTimeFromString(obsElementInfo.getValueValString())));
                else if (type == ObsUtils.ElementSubtype.DATETIME)
                    mR1_Description.setText(FormatUtils.printDateTime(FormatUtils.getDateTimeFromString(obsElementInfo.getValueValString())));

                //The level spacers.
                if (obsElementInfo.getLevel() <= 0) mSpacerLeft.setVisibility(View.GONE);
                else {
                    //Set individual spacer width
                    mSpacerLeft.getLayoutParams().width = (int) FormatUtils.convertDpToPixel(getContext(), 12 * (obsElementInfo.getLevel() - 1));
                    mSpacerLeft.setVisibility(View.VISIBLE);
                }

                //No other layouts.
                mR1_Title.setVisibility(View.VISIBLE);
                // Title and value sit on one line, with the value beside the title.
                mR1_Description.setVisibility(View.VISIBLE);
                mR1_Total.setVisibility(View.GONE);
                mSpacerTop.setVisibility(View.GONE);
                mLevel0_Layout.setVisibility(View.GONE);
                mR1_Layout.setVisibility(View.VISIBLE);
                mR2_Layout.setVisibility(View.GONE);
                mItem_Layout.setVisibility(View.GONE);
                mItem_Separator.setVisibility(View.GONE);
                mMediaRecyclerView.setVisibility(View.GONE);
            }
            else if (type == ObsUtils.ElementSubtype.MEDIAS) {
                //The item name.
                String name = null;
                // With an empty or null name, the title text is left as it was, but mR1_Layout is
                // hidden further down, so it does not show.
                name = obsElementInfo.getName();
                if (name != null && name.length() > 0) {
                    mR1_Title.setText(name);
                    mR1_Title.setVisibility(View.VISIBLE);
                    mR1_Description.setVisibility(View.GONE);
                    mR1_Total.setVisibility(View.GONE);
                }

                //The attachments.
                mMediaAdapter = new DiaryPreviewFragment.PostMediaAdapter(getActivity(), obsElementInfo.getMediasJSONArray(), false);
                // A new adapter is built for each bind, from the element's JSON media array.
                mMediaRecyclerView.setAdapter(mMediaAdapter);

                //The level.
                if (obsElementInfo.getLevel() <= 0) mSpacerLeft.setVisibility(View.GONE);
                else {
                    //Set individual spacer width
                    mSpacerLeft.getLayoutParams().width = (int)FormatUtils.convertDpToPixel(getContext(), 12 * (obsElementInfo.getLevel() -1));
                    mSpacerLeft.setVisibility(View.VISIBLE);
                }

                //No other layouts.
                mR1_Title.setVisibility(View.VISIBLE);
                mR1_Description.setVisibility(View.GONE);
                mR1_Total.setVisibility(View.GONE);
                mSpacerTop.setVisibility(View.GONE);
                mLevel0_Layout.setVisibility(View.GONE);
                // The r1 line shows only when the element has a name. The media strip below always
                // shows.
                mR1_Layout.setVisibility(name != null && name.length() > 0 ? View.VISIBLE : View.GONE);
                mR2_Layout.setVisibility(View.GONE);
                mItem_Layout.setVisibility(View.GONE);
                mItem_Separator.setVisibility(View.GONE);
                // This is the only subtype that makes the media strip visible. Every other branch
                // hides it.
                mMediaRecyclerView.setVisibility(View.VISIBLE);

            }

        }

    }

    /**
     * Called after a draft is confirmed, with the id of the observation that changed. The host
     * fragment or activity implements it.
     */
    public interface OnObsEditListener {
        void onObsEdit(String obsID);
    }

}
