/*
 * Shows the observations for the kids in MainActivity.sKidInfoList as a searchable list that stays
 * current through a live database query. Shortly after onCreateView, startLQ_obsData builds a
 * query over "obs" documents whose kid key is one of those kid ids. Each result snapshot is cached
 * in mObsData, and setObsList turns the cache into ObsInfo rows, applies the name-search and draft
 * filters and hands the rows to ObsAdapter, which sorts them. The selected observation id is kept
 * in mSelectedObsId, which the fragment, the row holders and the OnObsSelectedListener callbacks
 * all read or change. Each restart, and onDestroy, first passes the current query and its token to
 * DatabaseUtils.stopLiveQuery.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Expression;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.QueryChange;
import com.couchbase.lite.QueryChangeListener;
import com.couchbase.lite.Result;
import com.couchbase.lite.SelectResult;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.ObsInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ObsListFragment extends Fragment {

    public static final String TAG = "ObsListFragment";

    /**
     * Bundle key written by newInstance; onCreate reads it only when there is no saved instance
     * state.
     */
    private static final String ARG_CLASS_ID = "ARG_CLASS_ID";

    private String mClassId;
    /**
     * Case-insensitive substring matched against each kid name in setObsList; null or empty means
     * no name filtering.
     */
    private String mFilterText = null;
    /**
     * When true, setObsList keeps only observations whose isDraft() is true; the draft button
     * toggles it.
     */
    private boolean mFilterDraft = false;
    /**
     * Id of the highlighted row; it is saved across recreation and cleared when the latest results
     * no longer contain it.
     */
    private String mSelectedObsId;

    private ObsAdapter mObsAdapter;

    private OnObsSelectedListener mListener;

    /**
     * The query and token are replaced together in startLQ_obsData and passed together to
     * DatabaseUtils.stopLiveQuery; both are null until the first query with kids is built.
     */
    private Query mObsLQ = null;
    private ListenerToken mObsLQToken = null;

    /**
     * Latest unfiltered results, one map per document. Search and draft changes re-filter this
     * cache without running the query again; it is null before the first result.
     */
    private List<HashMap<String, Object>> mObsData = null;

    private View mBaseLayout;
    private EditText mSearchText;
    private ImageButton mSearchDraftButton;
    private View mEmptyLayout;
    private View mProgressLayout;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mFab;

    /**
     * Set by startLQ_obsData so the delayed start in onCreateView is skipped when
     * onKidsOfSelectedClassChanged has already started a query.
     */
    private boolean queryExecuted = false;

    /**
     * Passes the class id through fragment arguments, so the value is still there when the system
     * recreates the fragment.
     */
    public static ObsListFragment newInstance(String classId) {
        ObsListFragment fragment = new ObsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLASS_ID, classId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-instantiate them;
     * newInstance is the way to supply the class id.
     */
    public ObsListFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("mClassId", mClassId);
        outState.putString("mSelectedObsId", mSelectedObsId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments, so both the current class id and the
        // selection survive recreation.
        if (savedInstanceState != null) {
            mClassId = savedInstanceState.getString("mClassId");
            mSelectedObsId = savedInstanceState.getString("mSelectedObsId");
        } else if (getArguments() != null) {
            mClassId = getArguments().getString(ARG_CLASS_ID);
            mSelectedObsId = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_obs_list, container, false);

        // Views
        mBaseLayout = view.findViewById(R.id.base_layout);
        mSearchText = view.findViewById(R.id.search_text);
        mSearchDraftButton = view.findViewById(R.id.search_draft_button);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mFab = view.findViewById(R.id.fab_obs);
        mProgressLayout = view.findViewById(R.id.progress_layout);
        ((TextView) mEmptyLayout.findViewById(R.id.empty_description)).setText(App.getContext().getString(R.string.obs_list_empty_info));
        mEmptyLayout.findViewById(R.id.empty_title).setVisibility(View.GONE);
        mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
        int padding = (int) FormatUtils.convertDpToPixel(getContext(), 16);
        mEmptyLayout.setPadding(padding, padding, padding, padding);

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-filters the cached results; an empty field becomes null,
                // which lets every name pass.
                mFilterText = mSearchText.getText().toString().length() > 0 ? mSearchText.getText().toString() : null;
                setObsList();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hide keyboard and clear mSearchText focus
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(getActivity());
                    mSearchText.clearFocus();
                    mBaseLayout.requestFocus();
                    return true;
                }
                return false;
            }
        });

        mSearchDraftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle between false and true
                if (mFilterDraft) {
                    mFilterDraft = false;
                    // Make grey colored
                    mSearchDraftButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGray));
                } else {
                    mFilterDraft = true;
                    // Make accent colored
                    mSearchDraftButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
                }
                // Re-filters the cached data with the new draft flag; the query is not restarted.
                setObsList();
            }
        });

        // Load animation
        Animation myFabSrc = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
        mFab.startAnimation(myFabSrc);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is null after onDetach, so taps on the button at that point do
                // nothing.
                if (mListener != null) {
                    mListener.onObsInsert();
                }
            }
        });

        // Initialize RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter starts with an empty list, and setObsList fills it when results arrive.
        mObsAdapter = new ObsAdapter(getContext(), new ArrayList<ObsInfo>());
        mRecyclerView.setAdapter(mObsAdapter);

        // The first query starts after 1000 ms when the fragment is being recreated and after 200
        // ms otherwise. isAdded skips the start if the fragment was removed in the meantime, and
        // queryExecuted prevents a second start.
        AppUtils.delay(savedInstanceState!=null?1000:200, new AppUtils.DelayCallback() {
            @Override
            public void afterDelay() {
                if (!queryExecuted && isAdded()) {
                    startLQ_obsData();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hide keyboard and clear mSearchText focus
        AppUtils.hideKeyboard(getActivity());
        mSearchText.clearFocus();
        mBaseLayout.requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        // Both the query and the token may still be null here if no query with kids was ever
        // built.
        stopLQ_obsData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment in content_frame is tried first and the host activity second. If neither
        // implements OnObsSelectedListener, attaching fails with a RuntimeException.
        MainFragment frag =
                (MainFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (frag instanceof OnObsSelectedListener) {
            mListener = (OnObsSelectedListener) frag;
        } else if (context instanceof OnObsSelectedListener) {
            mListener = (OnObsSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnObsSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onKidsOfSelectedClassChanged(List<KidInfo> kidInfoList) {
        // Rebuilds the whole query, so its kid-id filter is read again from
        // MainActivity.sKidInfoList.
        startLQ_obsData();
    }

    public void setClassId(String classId) {
        // Only stores the id, which onSaveInstanceState then persists; the query is not restarted
        // here.
        mClassId = classId;
    }

    public void setSelectedObsId(String selectedObsId) {
        // Changes which row is highlighted by rebinding the rows on the UI thread, without
        // re-filtering.
        mSelectedObsId = selectedObsId;
        mObsAdapter.redraw();
    }

    /**
     * Callbacks for a row being selected, the add button being tapped, and a selection being
     * dropped (tapped again or missing from new results).
     */
    public interface OnObsSelectedListener {
        void onObsSelected(String obsId);
        void onObsInsert();
        void onObsClearSelection();
    }

    /**
     * Example: the cache holds Anna (draft), Hannah (not a draft) and Ben (draft), the search text
     * is "ann" and the draft filter is on. The name test passes Anna and Hannah, the status test
     * then drops Hannah, and one row (Anna) is shown.
     */
    public void setObsList() {
        LogUtils.e("TIMING_setObsList", "---");
        List<ObsInfo> obsInfoList = new ArrayList<ObsInfo>();
        boolean matchSelectedObsId = false;
        if (mObsData != null) {
            for (int i = 0; i < mObsData.size(); i++) {
                ObsInfo obsInfo = new ObsInfo(mObsData.get(i));
                // The selected id is looked for among all cached results before any filtering, so
                // a selected row hidden by the search still keeps its selection.
                if (mSelectedObsId != null && obsInfo.getId() != null && mSelectedObsId.compareTo(obsInfo.getId()) == 0) {
                    matchSelectedObsId = true;
                }
                boolean foundByName = (mFilterText==null || mFilterText.length()<=0 || obsInfo.getKidName().toLowerCase().contains(mFilterText.toLowerCase()));
                boolean foundByStatus = !mFilterDraft || obsInfo.isDraft();
                if (foundByName && foundByStatus) {
                    obsInfoList.add(obsInfo);
                }
            }
        }
        try {
            // The listener is told about a vanished selection only while the fragment is attached;
            // an exception here is printed, and the list update still goes ahead.
            if (isAdded() && mSelectedObsId != null && !matchSelectedObsId) {
                // Selected item not found on list, clear selection
                mListener.onObsClearSelection();
                mSelectedObsId = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter sorts this list in place by the natural ordering of ObsInfo before showing
        // it.
        mObsAdapter.setObsInfoList(obsInfoList);
        // Visibility is set only when it differs from the current value; the empty layout and the
        // list are never visible at the same time.
        if (obsInfoList.size() <= 0) {
            if (mEmptyLayout.getVisibility() != View.VISIBLE) mEmptyLayout.setVisibility(View.VISIBLE);
            if (mRecyclerView.getVisibility() != View.GONE) mRecyclerView.setVisibility(View.GONE);
        } else {
            if (mEmptyLayout.getVisibility() != View.GONE) mEmptyLayout.setVisibility(View.GONE);
            if (mRecyclerView.getVisibility() != View.VISIBLE) mRecyclerView.setVisibility(View.VISIBLE);
        }
        // The progress view is hidden after the first pass, whether or not any rows matched.
        mProgressLayout.setVisibility(View.GONE);
    }

    public void clearSelection() {
        mSelectedObsId = null;
        mObsAdapter.redraw();
    }

    private void startLQ_obsData() {
        // Set first, so the pending delayed start in onCreateView sees it and does not run a
        // second query.
        queryExecuted = true;
        LogUtils.e("TIMING_startLQ_obsData", "---");
        // Any previous query is stopped before a new one is built, so only one listener writes to
        // mObsData.
        stopLQ_obsData();
        List<String> kidIdList = new ArrayList<String>();
        if (MainActivity.sKidInfoList != null) {
            for (KidInfo kidInfo : MainActivity.sKidInfoList) {
                kidIdList.add(kidInfo.getKidId());
            }
        }
        // With no kids, no query is built; an empty cache is set so the empty layout shows and the
        // progress view hides.
        if (kidIdList.size()==0) {
            // No result, just clear the viewer
            mObsData = new ArrayList<HashMap<String, Object>>();
            setObsList();
        } else {
            // Create kids expression list
            Expression[] kidIdExpressionList = new Expression[kidIdList.size()];
            for (int i=0;i< kidIdList.size();i++) {
                kidIdExpressionList[i] = Expression.string(kidIdList.get(i));
            }
            // Set query
            mObsLQ = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("obsModel"), SelectResult.property("date"), SelectResult.property("kid"), SelectResult.property("draft"))
                    .from(DataSource.database(DatabaseUtils.getDatabase()))
                    .where(Expression.property("type").equalTo(Expression.string("obs"))
                            .and( Expression.property("hidden").isNullOrMissing()
                                    .or(Expression.property("hidden").equalTo(Expression.booleanValue(false))) )
                            .and( Expression.property("kid.key").in(kidIdExpressionList) )
                    );
            mObsLQToken = mObsLQ.addChangeListener(new QueryChangeListener() {
                @Override
                public void changed(QueryChange change) {
                    // Each change delivers the full result set, so the cache is rebuilt and
                    // replaced as a whole rather than patched.
                    List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                    for (Result result : change.getResults()) {
                        dataList.add(new HashMap<String, Object>(DatabaseQueryUtils.convertResultToMap(result, "obs")));
                    }
                    mObsData = dataList;
                    // Results are cached even while no activity is attached, but the views are
                    // touched only when one is.
                    if (getActivity() == null) {
                        return;
                    }
                    setObsList();
                }
            });
            // The change listener is registered before DatabaseUtils.startLiveQuery is called.
            DatabaseUtils.startLiveQuery(mObsLQ);
        }
    }

    private void stopLQ_obsData() {
        DatabaseUtils.stopLiveQuery(mObsLQ, mObsLQToken);
    }

    /**
     * Holds the sorted rows. notifyDataSetChanged is always posted to the UI thread, because
     * setObsList can be reached from the query change listener.
     */
    private class ObsAdapter extends RecyclerView.Adapter<ObsViewHolder> {

        private List<ObsInfo> obsInfoList = null;
        private Context context = null;

        public ObsAdapter(Context contxt, List<ObsInfo> obsInfoListTemp) {
            context = contxt;
            obsInfoList = obsInfoListTemp;
        }

        public void setObsInfoList(List<ObsInfo> obsInfoListTemp) {
            // Sort
            LogUtils.e("TIMING_setObsInfoList", "Start");
            // Sorts the list it is given, not a copy, so the caller's list is reordered.
            Collections.sort(obsInfoListTemp);
            LogUtils.e("TIMING_setObsInfoList", "After sort");
            obsInfoList = obsInfoListTemp;
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    LogUtils.e("TIMING_setObsInfoList", "After notifyDataSetChanged");
                }
            });
        }

        public void redraw() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null for an index past the end or when there is no list; bindRow then draws a
         * placeholder row.
         */
        public Object getItem(int i) {
            if (obsInfoList != null && obsInfoList.size() > i) {
                return obsInfoList.get(i);
            }
            return null;
        }

        @Override
        public ObsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_obs_list_row, parent, false);
            // The holder gets the adapter's activity context, which it uses for theme lookups and
            // image loading.
            return new ObsViewHolder(context, view);
        }

        @Override
        public void onBindViewHolder(final ObsViewHolder holder, int position) {
            holder.bindRow((ObsInfo) getItem(position));
        }

        @Override
        public int getItemCount() {
            return obsInfoList!=null?obsInfoList.size():0;
        }

    }

    /**
     * Keeps the last bound ObsInfo, so a click acts on the observation the row currently shows.
     */
    private class ObsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mImage;
        private final ImageView mImageBadge;
        private final TextView mTitle;
        private final TextView mDescription;
        private final TextView mDate;
        private final ImageView mDraftImage;
        private final View mRowLayout;
        private ObsInfo mObsInfo;
        private Context mContext;

        public ObsViewHolder(Context context, View view) {
            super(view);
            mContext = context;
            mImage = view.findViewById(R.id.identity_image);
            mImageBadge = view.findViewById(R.id.identity_image_badge);
            mTitle = view.findViewById(R.id.identity_title);
            mDescription = view.findViewById(R.id.identity_description);
            mDate = view.findViewById(R.id.date_label);
            mDraftImage = view.findViewById(R.id.draft_image);
            mRowLayout = view.findViewById(R.id.row_layout);
            // Set listeners
            view.setOnClickListener(this);
        }

        public void bindRow(ObsInfo pObsInfo) {
            LogUtils.e("TIMING_bindRow", "---");
            mObsInfo = pObsInfo;
            mImageBadge.setVisibility(View.GONE);
            // A null item shows the base placeholder image and clears the title and description.
            if (pObsInfo == null) {
                // Loading layout
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), null, R.drawable.ic_placeholder_base);
                mTitle.setText("");
                mDescription.setText("");
            } else {
                // Get KidInfo for photo information
                KidInfo kidInfo = KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, pObsInfo.getKidKey());

                mImage.setVisibility(View.VISIBLE);
                // Load thumbnail image
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), kidInfo != null ? kidInfo.getKidPhoto() : null, kidInfo != null ? kidInfo.getKidPhotoPlaceholder() : R.drawable.ic_placeholder_base);
                mTitle.setText(pObsInfo.getKidName());
                mDescription.setText(pObsInfo.getObsModelName());
                mDescription.setVisibility(View.VISIBLE);
                mDate.setText(pObsInfo.printDateOrTimeFriendly());
                mDraftImage.setVisibility(pObsInfo.isDraft()?View.VISIBLE:View.INVISIBLE);

                // Change background of selected row
                if (mSelectedObsId != null && mSelectedObsId.equals(pObsInfo.getId())) {
                    mRowLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorRowBackgroundSelected));
                    mRowLayout.setAlpha(1f);
                } else {
                    TypedValue outValue = new TypedValue();
                    mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    mRowLayout.setBackgroundResource(outValue.resourceId);
                    mRowLayout.setAlpha(1f);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (mObsInfo != null) {
                // Tapping the selected row deselects it, and tapping any other row selects that
                // one. The rows are redrawn before the listener is told.
                if (mSelectedObsId != null && mSelectedObsId.equals(mObsInfo.getId())) {
                    // Unselect if already selected
                    mSelectedObsId = null;
                    mObsAdapter.redraw();
                    if (mListener != null) mListener.onObsClearSelection();
                } else {
                    // Select if unselected
                    mSelectedObsId = mObsInfo.getId();
                    mObsAdapter.redraw();
                    if (mListener != null) mListener.onObsSelected(mObsInfo.getId());
                }
            }
            // Hide keyboard and clear mSearchText focus
            AppUtils.hideKeyboard(getActivity());
            mSearchText.clearFocus();
            mBaseLayout.requestFocus();
        }

    }

}
