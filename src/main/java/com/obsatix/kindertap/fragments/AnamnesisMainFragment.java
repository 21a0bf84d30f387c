/*
 * Shows one day's anamnesis records for the selected class in a list and starts the flows to add,
 * edit or view a record. onResume starts a Couchbase Lite live query and onPause stops it. Each
 * query change rebuilds mAnamnesisInfoList, filtered by the adult group policy, and
 * updateAnamnesisList pushes it to the adapter and toggles the empty, warning and progress views.
 * queryExecuted lets date and kid-list changes restart the query only while it is running. Adding
 * a record chains activity results (form model, then kid or employee, then the edit screen), with
 * the choices so far held in the mAdd* fields between steps.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.couchbase.lite.SelectResult;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.AnamnesisEditActivity;
import com.obsatix.kindertap.activities.AnamnesisModelSelectionActivity;
import com.obsatix.kindertap.activities.EmployeeSelectionActivity;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.AdultInfo;
import com.obsatix.kindertap.components.AnamnesisInfo;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Reads the class id and selected date from its arguments, and uses MainFragment's toolbar, FAB
 * and date hooks to drive the query.
 */
public class AnamnesisMainFragment extends MainFragment {
    public static final String TAG = "AnamnesisMainFragment";

    /**
     * The date argument is stored as an ISO 8601 string and parsed back in onCreate.
     */
    private static final String ARG_CLASS_ID = "ARG_CLASS_ID";
    private static final String ARG_SELECTED_DATE = "ARG_SELECTED_DATE";

    private RecyclerView mRecyclerView;
    private AnamnesisAdapter mAnamnesisAdapter;

    /**
     * Form map chosen for the record being added; it is set either in onClickFAB or from the model
     * selection result.
     */
    private Map<String, Object> mAddAnamnesisModel;
    /**
     * Number of forms the policy allows, as counted by the last onClickFAB. When it is 1, model
     * selection is skipped, and cancelling the person selection ends the flow instead of reopening
     * model selection.
     */
    private int mAddAnamnesisModelCount = 0;
    /**
     * At most one of mAddKidId and mAddAdultId is set per add flow, because startPersonSelection
     * clears both before asking for one.
     */
    private String mAddKidId;
    private String mAddAdultId;

    private View mWarningLayout;
    private View mEmptyLayout;
    private View mProgressLayout;

    /**
     * The live query and its listener token are kept so stopLQ_anamnesisData can pass both to
     * DatabaseUtils before a restart or on pause.
     */
    private Query mAnamnesisLQ = null;
    private ListenerToken mAnamnesisLQToken = null;
    private List<AnamnesisInfo> mAnamnesisInfoList = null;

    /**
     * Request codes that onActivityResult uses to tell the three selection results apart.
     */
    private static final int SELECT_ANAMNESIS_MODEL = 1;
    private static final int SELECT_KID = 2;
    private static final int SELECT_EMPLOYEE = 3;

    /**
     * Set to true by startLQ_anamnesisData and cleared in onPause, so date or kid-list callbacks
     * restart the query only between onResume and onPause.
     */
    private boolean queryExecuted = false;

    /**
     * selectedDate must not be null, since it is printed and formatted here; the formatted string
     * is what survives in the Bundle.
     */
    public static AnamnesisMainFragment newInstance(String classID, Date selectedDate) {
        LogUtils.e(TAG, "newInstance " + classID + " - " + selectedDate.toString());
        AnamnesisMainFragment fragment = new AnamnesisMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLASS_ID, classID);
        args.putString(ARG_SELECTED_DATE, FormatUtils.getISO8601(selectedDate));
        fragment.setArguments(args);
        return fragment;
    }

    public AnamnesisMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.e(TAG, "onCreate");

        // Without arguments, the class id and date stay at whatever MainFragment holds.
        if (getArguments() != null) {
            setClassId(getArguments().getString(ARG_CLASS_ID));
            setSelectedDate(FormatUtils.getDateTimeFromString(getArguments().getString(ARG_SELECTED_DATE)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_anamnesis, container, false);

        mWarningLayout = view.findViewById(R.id.warning_layout);
        mEmptyLayout = (View) view.findViewById(R.id.empty_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mProgressLayout = (View) view.findViewById(R.id.progress_layout);

        // empty layout
        TextView title = mEmptyLayout.findViewById(R.id.empty_title);
        title.setText(App.getContext().getString(R.string.anamnesis_empty_title));
        TextView description = mEmptyLayout.findViewById(R.id.empty_description);
        description.setText(App.getContext().getString(R.string.anamnesis_empty_info));

        mEmptyLayout.findViewById(R.id.empty_title).setVisibility(View.VISIBLE);
        mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
        // 16 dp is converted to pixels for the current screen density and applied to all four
        // sides.
        int paddingDp = (int) FormatUtils.convertDpToPixel(getContext(), 16);
        mEmptyLayout.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

        hideTabLayout();
        setFAB(View.VISIBLE);
        setToolbarVisibility(View.VISIBLE);
        // Both the toolbar title and the toolbar spinner open date selection.
        setToolbarTitleClickable(true, ToolbarTitleClickFunction.SELECT_DATE);

        setToolbarSpinnerEnabled(true, ToolbarSpinnerClickFunction.SELECT_DATE);

        // recycler
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                mLayoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter starts with an empty list; rows appear once updateAnamnesisList hands over
        // query results.
        mAnamnesisAdapter = new AnamnesisAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAnamnesisAdapter);

        return view;
    }

    @Override
    public String getTitle() {
        Date selectedDate = getSelectedDate();
        if (selectedDate == null)
            return getActivity().getString(R.string.title_section_anamnesis);

        // d1 and d2 match only when compareTo returns 0, so the selected date and today must be
        // normalised the same way by FormatUtils. Subtracting one day from d2 gives the date for
        // the yesterday title.
        Date d1 = FormatUtils.getDate(selectedDate);
        Date d2 = FormatUtils.getCurrentDate();

        if (d1.compareTo(d2) == 0)
            return getActivity().getString(R.string.title_section_anamnesis_today);
        if (d1.compareTo(DateUtils.addDays(d2, -1)) == 0)
            return getActivity().getString(R.string.title_section_anamnesis_yesterday);

        // Any other day replaces the {{date}} placeholder in the string resource with the printed
        // date.
        return getActivity().getString(R.string.title_section_anamnesis_of_date)
                .replace("{{date}}", FormatUtils.printDate(d1));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume writes a read log entry and starts a fresh query, since onPause stopped the
        // previous one.
        logRead();
        startLQ_anamnesisData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing queryExecuted here stops onSelectedDateChanged and onKidsOfSelectedClassChanged
        // from starting a query while the fragment is paused.
        stopLQ_anamnesisData();
        queryExecuted = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already in the menu are removed before this fragment's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.anamnesis, menu);

        MenuItem item = menu.findItem(R.id.action_camera);
        // The camera action is shown only when the group policy grants class media.
        item.setVisible(MainActivity.getAdultGroupPolicy().policyClassMedia);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickFAB() {
        // Counts the forms whose personType the policy allows, and skips forms without a
        // personType. For example, with kid-only policy and forms [kid A, adult B, kid C], the
        // count is 2, so model selection opens. With only kid A allowed, the count is 1, and A
        // goes straight to person selection.
        List<Map<String, Object>> anamnesisForms = MainActivity.sPrefsInfo.getAnamnesisForms();
        mAddAnamnesisModel = null;
        mAddAnamnesisModelCount = 0;
        if (anamnesisForms != null) {
            for (Map<String, Object> anamnesisModel : anamnesisForms) {
                if (!anamnesisModel.containsKey("personType"))
                    continue;

                if ((MainActivity.getAdultGroupPolicy().policyAnamnesisAdult && "adult".equals(anamnesisModel.get("personType"))) ||
                        (MainActivity.getAdultGroupPolicy().policyAnamnesisKid && "kid".equals(anamnesisModel.get("personType")))) {
                    mAddAnamnesisModel = anamnesisModel;
                    mAddAnamnesisModelCount++;
                }
            }
        }

        if (mAddAnamnesisModelCount == 1) startPersonSelection();
        else {
            // The loop leaves the last matching form in mAddAnamnesisModel, so it is cleared when
            // the user must choose; a count of 0 also leads to model selection.
            mAddAnamnesisModel = null;
            startAnamnesisModelSelection();
        }
    }

    @Override
    protected void onSelectedDateChanged(Date selectedDate) {
        LogUtils.e(TAG, "onSelectedDateChanged");
        super.onSelectedDateChanged(selectedDate);

        if (queryExecuted) {
            startLQ_anamnesisData();
            logRead();
        }
    }

    @Override
    public void onKidsOfSelectedClassChanged(List<KidInfo> kidInfoList) {
        if (queryExecuted)
            startLQ_anamnesisData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the first returned id is used. A form id that getAnamnesisForm cannot resolve ends
        // the flow silently.
        if (requestCode == SELECT_ANAMNESIS_MODEL && resultCode == Activity.RESULT_OK) {
            List list = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
            if (list.size() >= 1) {
                String internalID = (String) data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0);
                mAddAnamnesisModel = MainActivity.sPrefsInfo.getAnamnesisForm(internalID);
                if (mAddAnamnesisModel != null)
                    startPersonSelection();
            }
        }

        // OK with a kid id stores it and opens the edit screen. Cancel goes back to model
        // selection unless the model was picked automatically, in which case the flow ends.
        if (requestCode == SELECT_KID) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getStringArrayListExtra("RETURN_KID_SELECTED_LIST").size() >= 1) {
                    mAddKidId = (String) data.getStringArrayListExtra("RETURN_KID_SELECTED_LIST").get(0);
                    startInsert();
                }
            } else {
                if (mAddAnamnesisModelCount != 1)
                    startAnamnesisModelSelection();
            }
        }

        // Same handling as the kid result, but for the employee picked on adult forms.
        if (requestCode == SELECT_EMPLOYEE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").size() >= 1) {
                    mAddAdultId = (String) data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0);
                    startInsert();
                }
            } else {
                if (mAddAnamnesisModelCount != 1)
                    startAnamnesisModelSelection();
            }
        }
    }

    /**
     * Writes a READ entry in the ANAMNESIS category naming the class and the selected day.
     */
    private void logRead() {
        UsersLogsUtils.employeeWrite(
                UsersLogsUtils.Operation.READ,
                UsersLogsUtils.Category.ANAMNESIS,
                String.format("Get anamnesis of class %s - date %s",
                        getClassId(), FormatUtils.getISO8601_yyyyMMdd(getSelectedDate())));
    }

    /**
     * Always stops the previous query before building a new one, so only one listener feeds
     * mAnamnesisInfoList.
     */
    private void startLQ_anamnesisData() {
        queryExecuted = true;

        stopLQ_anamnesisData();

        final List<String> kidsIdList = new ArrayList<>();
        if (MainActivity.sKidInfoList != null) {
            for (KidInfo kidInfo : MainActivity.sKidInfoList)
                kidsIdList.add(kidInfo.getKidId());
        }

        // With no kids in the class list, the list is emptied without querying, so adult records
        // are not loaded in that case either.
        if (kidsIdList.size() == 0) {
            mAnamnesisInfoList = new ArrayList<>();

            updateAnamnesisList();

            return;
        }

        // Each kid id becomes a string expression for the IN clause on kid.key.
        final Expression[] expressions = new Expression[kidsIdList.size()];
        for (int i = 0; i < kidsIdList.size(); i++)
            expressions[i] = Expression.string(kidsIdList.get(i));

        final Date selectedDate = getSelectedDate();
        // The range is [selected day, next day), compared as strings. It matches stored date
        // strings that begin with the same yyyyMMdd-style ISO prefix.
        String dateFrom = FormatUtils.getISO8601_yyyyMMdd(selectedDate);
        String dateTo = FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(selectedDate, 1));

        // Selects anamnesis documents on that day that either have an adult key, with no class
        // restriction, or a kid key among the class kids.
        mAnamnesisLQ = QueryBuilder.select(SelectResult.expression(Meta.id),
                SelectResult.property("date"),
                SelectResult.property("kid"),
                SelectResult.property("adult"),
                SelectResult.property("name"),
                SelectResult.property("author"),
                SelectResult.property("warning"))
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("anamnesis"))
                        .and(Expression.property("date").greaterThanOrEqualTo(Expression.string(dateFrom)))
                        .and(Expression.property("date").lessThan(Expression.string(dateTo)))
                        .and(Expression.property("adult.key").notNullOrMissing()
                                .or(Expression.property("kid.key").in(expressions)))
                );

        // Each change builds a new list and keeps a record only if the policy allows its person
        // type; records of any other type are dropped.
        mAnamnesisLQToken = mAnamnesisLQ.addChangeListener(new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                HashMap<String, Object> resultHashMap;
                List<AnamnesisInfo> anamnesisInfoList = new ArrayList<>();

                List<Map<String, Object>> resultListMap = DatabaseQueryUtils.returnListMap_customData(change.getResults(), "anamnesis");

                for (Map<String, Object> resultMap : resultListMap) {
                    resultHashMap = FormatUtils.convertMapToHashMap(resultMap);
                    AnamnesisInfo anamnesisInfo = new AnamnesisInfo(resultHashMap);

                    if (MainActivity.getAdultGroupPolicy().policyAnamnesisAdult &&
                            anamnesisInfo.getPersonType() == AnamnesisInfo.PersonType.ADULT)
                        anamnesisInfoList.add(anamnesisInfo);
                    else if (MainActivity.getAdultGroupPolicy().policyAnamnesisKid &&
                            anamnesisInfo.getPersonType() == AnamnesisInfo.PersonType.KID)
                        anamnesisInfoList.add(anamnesisInfo);
                }

                // The new list is stored before the attachment check; views are updated only while
                // an activity is attached.
                mAnamnesisInfoList = anamnesisInfoList;
                if (getActivity() == null)
                    return;

                updateAnamnesisList();
            }
        });

        DatabaseUtils.startLiveQuery(mAnamnesisLQ);
    }

    /**
     * Runs before every restart and from onPause, handing the current query and token to
     * DatabaseUtils.
     */
    private void stopLQ_anamnesisData() {
        DatabaseUtils.stopLiveQuery(mAnamnesisLQ, mAnamnesisLQToken);
    }

    private void updateAnamnesisList() {
        // The adapter sorts this same list object in place, so mAnamnesisInfoList ends up sorted
        // too.
        mAnamnesisAdapter.setAnamnesisInfoList(mAnamnesisInfoList);

        // An empty result shows the empty layout instead of the list; either way the progress view
        // is hidden.
        if (mAnamnesisInfoList.size() <= 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        mProgressLayout.setVisibility(View.GONE);

        // The warning layout is visible for any selected day other than today.
        mWarningLayout.setVisibility(
                ControlUtils.isToday(getSelectedDate()) ? View.GONE : View.VISIBLE);
    }

    private void startAnamnesisModelSelection() {
        // Posted to the UI thread because this also runs from onActivityResult; SINGLE_TOP avoids
        // stacking a second copy.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), AnamnesisModelSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivityForResult(intent, SELECT_ANAMNESIS_MODEL);
            }
        });
    }

    /**
     * Resets both person ids. personType "kid" opens kid selection; any other value, including a
     * missing one, opens employee selection.
     */
    private void startPersonSelection() {
        mAddKidId = null;
        mAddAdultId = null;

        if ("kid".equals(mAddAnamnesisModel.get("personType")))
            startKidSelection();
        else
            startEmployeeSelection();
    }

    private void startKidSelection() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), KidOfClassSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Offers only the kids of the current class list, grouped by attendance, with a
                // single choice.
                intent.putExtra("EXTRA_KID_LIST", KidUtils.getIdList(MainActivity.sKidInfoList));
                intent.putExtra("EXTRA_OPT_GROUP_BY_ATTENDANCES", true);
                intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", false);

                startActivityForResult(intent, SELECT_KID);
            }
        });
    }

    private void startEmployeeSelection() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), EmployeeSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", false);

                startActivityForResult(intent, SELECT_EMPLOYEE);
            }
        });
    }

    private void startInsert() {
        // selected day combined with the current time of day
        Date date = FormatUtils.getDateTime(
                FormatUtils.getYear(getSelectedDate()),
                FormatUtils.getMonth(getSelectedDate()),
                FormatUtils.getDay(getSelectedDate()),
                FormatUtils.getHourOfDay(FormatUtils.getCurrentDateTime()),
                FormatUtils.getMinuteOfHour(FormatUtils.getCurrentDateTime())
        );

        // Opens the edit screen in add mode with the form's internalId, the combined date in
        // database format, and whichever of kid or adult id was chosen. For example, if the
        // selected day is picked at 14:35, the record is dated on the selected day at 14:35. It is
        // started without a result; the running live query shows the new record once it is stored.
        Intent intent = new Intent(getContext(), AnamnesisEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("EXTRA_MODE", AnamnesisEditActivity.Mode.ADD_CUSTOMER);
        intent.putExtra("EXTRA_ANAMNESIS_ID", (String) null);
        intent.putExtra("EXTRA_ANAMNESIS_MODEL_INTERNAL_ID", (String) mAddAnamnesisModel.get("internalId"));
        intent.putExtra("EXTRA_DATE", FormatUtils.getStringDate_dbFormat(date));
        intent.putExtra("EXTRA_KID_ID", mAddKidId);
        intent.putExtra("EXTRA_ADULT_ID", mAddAdultId);

        startActivity(intent);
    }

    /**
     * Edit mode needs only the record id; the model and person extras are passed as explicit
     * nulls.
     */
    private void startEdit(String anamnesisID) {
        Intent intent = new Intent(getContext(), AnamnesisEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("EXTRA_MODE", AnamnesisEditActivity.Mode.EDIT_CUSTOMER);
        intent.putExtra("EXTRA_ANAMNESIS_ID", anamnesisID);
        intent.putExtra("EXTRA_ANAMNESIS_MODEL_INTERNAL_ID", (String) null);
        intent.putExtra("EXTRA_KID_ID", (String) null);
        intent.putExtra("EXTRA_ADULT_ID", (String) null);

        startActivity(intent);
    }

    /**
     * Same extras as startEdit, but in view mode; used for records authored by a parent.
     */
    private void startView(String anamnesisID) {
        Intent intent = new Intent(getContext(), AnamnesisEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("EXTRA_MODE", AnamnesisEditActivity.Mode.VIEW_CUSTOMER);
        intent.putExtra("EXTRA_ANAMNESIS_ID", anamnesisID);
        intent.putExtra("EXTRA_ANAMNESIS_MODEL_INTERNAL_ID", (String) null);
        intent.putExtra("EXTRA_KID_ID", (String) null);
        intent.putExtra("EXTRA_ADULT_ID", (String) null);

        startActivity(intent);
    }

    /**
     * Holds the list given by setAnamnesisInfoList and redraws everything on each change. The
     * context must be an Activity, because notifications are posted with runOnUiThread.
     */
    public class AnamnesisAdapter extends RecyclerView.Adapter<AnamnesisViewHolder> {
        private List<AnamnesisInfo> anamnesisInfoList = null;
        private Context context = null;

        AnamnesisAdapter(Context toContext, List<AnamnesisInfo> inAnamnesisInfoList) {
            super();

            this.context = toContext;
            this.anamnesisInfoList = inAnamnesisInfoList;
        }

        /**
         * Sorts the caller's list in place by AnamnesisInfo's natural order before adopting it,
         * then notifies on the UI thread.
         */
        void setAnamnesisInfoList(List<AnamnesisInfo> anamnesisInfoList) {
            Collections.sort(anamnesisInfoList);

            this.anamnesisInfoList = anamnesisInfoList;

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Rerenders every row on the UI thread without changing the data.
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
         * Returns null when the list is null or location is past its end; bindRow handles the null
         * row.
         */
        public Object getItem(int location) {
            if (anamnesisInfoList != null && anamnesisInfoList.size() > location)
                return anamnesisInfoList.get(location);
            return null;
        }

        @Override
        public AnamnesisViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_anamnesis_row, parent, false);

            // Each holder gets the adapter's context, which is used to load the row images.
            return new AnamnesisViewHolder(context, view);
        }

        @Override
        public void onBindViewHolder(final AnamnesisViewHolder holder, final int position) {
            final AnamnesisInfo anamnesisInfo = (AnamnesisInfo) getItem(position);

            holder.bindRow(anamnesisInfo);
        }

        @Override
        public int getItemCount() {
            return anamnesisInfoList != null ? anamnesisInfoList.size() : 0;
        }
    }

    /**
     * One list row. A click on the whole row opens the record stored by the last bindRow.
     */
    private class AnamnesisViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mTitle;
        private final TextView mDescription;
        private final TextView mDate;
        private final ImageView mImage;
        private final ImageView mImageBadge;
        private final ImageView mParentImage;
        private final ImageView mWarningImage;
        private final View mRowLayout;
        private AnamnesisInfo mAnamnesisInfo;
        private Context mContext;

        AnamnesisViewHolder(Context toContext, View view) {
            super(view);
            this.mContext = toContext;

            mImage = view.findViewById(R.id.identity_image);
            mImageBadge = view.findViewById(R.id.identity_image_badge);
            mTitle = view.findViewById(R.id.identity_title);
            mDescription = view.findViewById(R.id.identity_description);
            mDate = view.findViewById(R.id.date_label);
            mParentImage = view.findViewById(R.id.parent_image);
            mWarningImage = view.findViewById(R.id.warning_image);
            mRowLayout = view.findViewById(R.id.row_layout);

            view.setOnClickListener(this);
        }

        /**
         * The badge is always hidden. A null record gets the base placeholder image and empty
         * title and description.
         */
        public void bindRow(AnamnesisInfo anamnesisInfo) {
            mAnamnesisInfo = anamnesisInfo;

            mImageBadge.setVisibility(View.GONE);

            if (anamnesisInfo == null) {
                MediaUtils.loadMediaCircle(mContext, mImage,
                        MediaUtils.getMediaSizeSmallSquare(),
                        null,
                        R.drawable.ic_placeholder_base);

                mTitle.setText("");
                mDescription.setText("");
                return;
            }

            // The kid is looked up in the class list by the record's kid key; an unknown kid gets
            // no photo and the base placeholder.
            KidInfo kidInfo = KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, anamnesisInfo.getKidKey());

            mImage.setVisibility(View.VISIBLE);

            if (anamnesisInfo.getPersonType() == AnamnesisInfo.PersonType.KID) {
                MediaUtils.loadMediaCircle(mContext, mImage,
                        MediaUtils.getMediaSizeSmallSquare(),
                        kidInfo != null ? kidInfo.getKidPhoto() : null,
                        kidInfo != null ? kidInfo.getKidPhotoPlaceholder() : R.drawable.ic_placeholder_base);
                mTitle.setText(anamnesisInfo.getKidName());
            } else if (anamnesisInfo.getPersonType() == AnamnesisInfo.PersonType.ADULT) {
                // Adult rows read the adult document from the database on every bind to get its
                // photo.
                HashMap<String, Object> map = DatabaseUtils.readDocument(anamnesisInfo.getAdultKey());
                AdultInfo adultInfo = new AdultInfo(map);
                MediaUtils.loadMediaCircle(mContext, mImage,
                        MediaUtils.getMediaSizeSmallSquare(),
                        adultInfo.getPhoto(),
                        adultInfo.getPhotoPlaceholder());
                mTitle.setText(anamnesisInfo.getAdultName());
            }

            mDescription.setText(anamnesisInfo.getFormName());
            mDescription.setVisibility(View.VISIBLE);

            mDate.setText(anamnesisInfo.printTime());
            // The parent icon uses GONE but the warning icon uses INVISIBLE, so the warning slot
            // keeps its space in the row.
            mParentImage.setVisibility(anamnesisInfo.isAuthorParent() ? View.VISIBLE : View.GONE);
            mWarningImage.setVisibility(anamnesisInfo.isWarning() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Rows bound with no record ignore clicks.
            if (mAnamnesisInfo == null)
                return;

            // Parent-authored records open read-only; all others open in edit mode.
            if (mAnamnesisInfo.isAuthorParent())
                startView(mAnamnesisInfo.getId());
            else
                startEdit(mAnamnesisInfo.getId());
        }
    }
}
