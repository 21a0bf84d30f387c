/*
 * Shows the parent's payment deadlines as a paged list, filtered to either all deadlines or only
 * unpaid ones. onCreateView wires up the state layouts, the adapter and an endless scroll
 * listener. onResume, the filter dialog and the error button each start a full refresh, while
 * scrolling near the end asks for the next page. A background task reads and writes the shared
 * paging fields (mRequestNextPage, mRequestEnd) and, once it finishes, appends the parsed rows to
 * mDeadlinesInfoList, the same list the adapter displays. mRequestDeadlinesTask tracks at most one
 * running task: a refresh cancels it, while a page request is dropped until it clears.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.PaymentDeadlineViewActivity;
import com.obsatix.kindertap.components.PaymentDeadlineInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.EndlessRecyclerViewScrollListener;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the list, the filter dialog and the request task; both inner classes reach back into its
 * fields.
 */
public class ParentPaymentDeadlinesMainFragment extends MainFragment {

    public static final String TAG = "ParentCalendarMainFragment";

    /**
     * Sent as the page size; a page with fewer rows than this marks the end of the data through
     * mRequestEnd.
     */
    private static final int DEADLINES_REQUEST_ROWS_PER_PAGE = 25;

    /**
     * Converted to milliseconds in onResume: 180 * 1000 = 180000 ms.
     */
    private static final int UPDATE_DEADLINES_LIST_ON_RESUME_AFTER_SEC = 180; // 3 min

    /**
     * These four views are toggled as content states; showError and updateDeadlinesList each pick
     * which ones stay visible.
     */
    private View mEmptyLayout;
    private View mErrorLayout;
    private View mLoadingLayout;
    private View mDeadlinesLayout;
    private DeadlinesAdapter mDeadlinesAdapter;
    private RecyclerView mRecyclerView;
    private EndlessRecyclerViewScrollListener mScrollListener;

    /**
     * Rows loaded so far across pages, in server order. It stays null until a first non-empty page
     * arrives or updateDeadlinesList creates it. The adapter is handed this same object, so rows
     * appended here show up after the next notifyDataSetChanged.
     */
    private List<PaymentDeadlineInfo> mDeadlinesInfoList = null;
    /**
     * Only the positions and the count are used: index 1 adds paid=no to the request, and the
     * dialog offers one entry per element.
     */
    private final String[] searchFilters = {"all", "notPaid"};
    /**
     * 0 shows all deadlines and 1 shows only unpaid ones; it is kept across recreation through
     * onSaveInstanceState.
     */
    private int searchFilterIndex = 0;
    /**
     * Set when a request starts, not when it completes; onResume measures the refresh age from
     * this.
     */
    private Date mDeadlinesLastUpdate;
    /**
     * The task in flight, or null; onPostExecute and onCancelled clear it so a later request can
     * run.
     */
    private RequestDeadlinesTask mRequestDeadlinesTask = null;
    /**
     * Zero-based page to ask for next; after each success it becomes the server's returned page
     * plus one.
     */
    private int mRequestNextPage = 0;
    /**
     * Set once a short page arrives; it stops onLoadMore and is reset to false by every refresh.
     */
    private boolean mRequestEnd = false;

    public static ParentPaymentDeadlinesMainFragment newInstance() {
        return new ParentPaymentDeadlinesMainFragment();
    }

    @Override
    public String getTitle() {
        // The section name is returned only if the index falls outside the filter array.
        if (searchFilterIndex >= 0 && searchFilterIndex < searchFilters.length) {
            return getIntervalTitle(searchFilterIndex);
        }
        return getString(R.string.parent_title_section_payment_deadlines);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence; a fresh fragment created with any arguments bundle opens
        // on the unpaid filter, otherwise it opens on all.
        if(savedInstanceState != null) {
            // Restore and update UI state
            searchFilterIndex = savedInstanceState.getInt("searchFilterIndex");
        }
        else if (getArguments() != null) {
            searchFilterIndex = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View currentView = inflater.inflate(R.layout.fragment_parent_payment_deadlines_main, container, false);

        mEmptyLayout = currentView.findViewById(R.id.empty_layout);
        mErrorLayout = currentView.findViewById(R.id.error_layout);
        mDeadlinesLayout = currentView.findViewById(R.id.deadlines_layout);
        mLoadingLayout = currentView.findViewById(R.id.loading_layout);
        mRecyclerView = currentView.findViewById(R.id.recycler_view);

        // Retrying always clears the data and starts again from page 0.
        mErrorLayout.findViewById(R.id.error_button).setOnClickListener(view -> attemptRequestDeadlines(true));

        hideTabLayout();
        hideFAB();
        setToolbarVisibility(View.VISIBLE);
        // Taps on the title and on the spinner both reach onIntervalSelect through the custom
        // callbacks below.
        setToolbarTitleClickable(true, ToolbarTitleClickFunction.CUSTOM);
        setToolbarSpinnerEnabled(true, ToolbarSpinnerClickFunction.CUSTOM);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // The divider is skipped when the fragment has no context.
        if (getContext() != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }
        // Starts empty; the first successful response swaps in mDeadlinesInfoList via
        // setDeadlinesInfoList.
        mDeadlinesAdapter = new DeadlinesAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mDeadlinesAdapter);
        mScrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Once the last page has arrived, scrolling requests nothing more; a call made
                // while a request is running is also dropped in attemptRequestDeadlines.
                if (!mRequestEnd) {
                    attemptRequestDeadlines(false);
                }
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);

        return currentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Date now = FormatUtils.getCurrentDateTime();
        // The first resume always refreshes, since the timestamp is null. Example: a request
        // started 200 s ago gives 200000 > 180000 and refreshes; one 60 s ago does not.
        boolean needUpdate = mDeadlinesLastUpdate == null ||
                mDeadlinesLastUpdate != null && now.getTime()-mDeadlinesLastUpdate.getTime() > UPDATE_DEADLINES_LIST_ON_RESUME_AFTER_SEC*1000;

        // A pending notification that leads to payment deadlines forces a refresh whatever the
        // age.
        if (NotificationUtils.needGoToPaymentDeadlines()) {
            needUpdate = true;
        }

        if (needUpdate) {
            attemptRequestDeadlines(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("searchFilterIndex", searchFilterIndex);
    }

    /*
    Toolbar
     */

    @Override
    protected void onToolbarTitleClickCustom() {
        super.onToolbarTitleClickCustom();

        onIntervalSelect();
    }

    @Override
    protected void onToolbarSpinnerClickCustom() {
        super.onToolbarSpinnerClickCustom();

        onIntervalSelect();
    }

    /**
     * Lists the filters by title; picking a different one updates the toolbar title and reloads
     * from page 0.
     */
    private void onIntervalSelect() {
        AlertDialog.Builder builder = AppUtils.createAlertDialog(getActivity(), null, getString(R.string.translate_fee_deadlines)+":", -1);

        CharSequence[] array = new CharSequence[searchFilters.length];
        for (int i=0; i<searchFilters.length; i++) {
            array[i] = getIntervalTitle(i);
        }
        // option is the tapped position, which matches searchFilters because the labels were built
        // in the same order; picking the current filter does nothing.
        builder.setItems(array, (dialog, option) -> {
            if (option != searchFilterIndex) {
                searchFilterIndex = option;
                setToolbarTitle(getTitle());
                attemptRequestDeadlines(true);
            }
        });

        builder.create().show();
    }

    /**
     * Maps 0 and 1 to their titles; any other value gives an empty string.
     */
    private String getIntervalTitle(int interval) {
        if (interval == 0) {
            return getString(R.string.translate_all_female);
        } else if (interval == 1) {
            return getString(R.string.translate_not_paid_female);
        }
        return "";
    }

    /*
    Deadlines adapter and holder
     */

    public class DeadlinesAdapter extends RecyclerView.Adapter<DeadlinesViewHolder> {

        private List<PaymentDeadlineInfo> deadlinesInfoList;
        private final Context context;

        DeadlinesAdapter(Context context, List<PaymentDeadlineInfo> deadlinesInfoList) {
            this.context = context;
            this.deadlinesInfoList = deadlinesInfoList;
        }

        /**
         * Replaces the list reference and posts the refresh through the context cast to Activity,
         * so it can be called off the UI thread as long as the context is an Activity.
         */
        void setDeadlinesInfoList(List<PaymentDeadlineInfo> deadlinesInfoList) {
            this.deadlinesInfoList = deadlinesInfoList;
            ((Activity)context).runOnUiThread(DeadlinesAdapter.this::notifyDataSetChanged);
        }

        public void redraw() {
            ((Activity)context).runOnUiThread(DeadlinesAdapter.this::notifyDataSetChanged);
        }

        /**
         * Returns null past the end of the list, or when there is no list, instead of throwing.
         */
        public Object getItem(int position) {
            if (deadlinesInfoList != null && deadlinesInfoList.size() > position) {
                return deadlinesInfoList.get(position);
            }
            return null;
        }

        /**
         * Every holder receives the adapter's context; the row is inflated without being attached
         * to the parent.
         */
        public DeadlinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_deadlines_row, parent, false);
            return new DeadlinesViewHolder(context, itemView);
        }

        public void onBindViewHolder(DeadlinesViewHolder holder, int position) {
            PaymentDeadlineInfo item = (PaymentDeadlineInfo)getItem(position);
            holder.bindRow(item);
        }

        public int getItemCount() {
            if (deadlinesInfoList != null) {
                return deadlinesInfoList.size();
            }
            return 0;
        }
    }

    /**
     * Binds one deadline to a row and opens its detail screen when tapped, using the item bound
     * last.
     */
    private class DeadlinesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Context mContext;
        private final View mRowLayout;
        private final View mExpiredBackground;
        private final TextView mTitle;
        private final TextView mTitleNoDeadlineDate;
        private final TextView mDescription;
        private final TextView mAttachment;
        private final TextView mKid;
        private final TextView mAutoPayment;
        private final TextView mPrice;
        private final TextView mPaid;
        private PaymentDeadlineInfo mDeadlineInfo;

        DeadlinesViewHolder(Context context, View view) {
            super(view);
            mContext = context;
            mTitle = view.findViewById(R.id.title);
            mTitleNoDeadlineDate = view.findViewById(R.id.title_no_date);
            mDescription = view.findViewById(R.id.description);
            mAttachment = view.findViewById(R.id.attachment);
            mKid = view.findViewById(R.id.kid);
            mAutoPayment = view.findViewById(R.id.auto_payment);
            mPrice = view.findViewById(R.id.price);
            mPaid = view.findViewById(R.id.paid);
            mRowLayout = view.findViewById(R.id.row_layout);
            mExpiredBackground = view.findViewById(R.id.expired_background);

            view.setOnClickListener(this);
        }

        /**
         * The title goes into one of two TextViews depending on whether a deadline date exists, so
         * dated and undated rows can be styled differently.
         */
        public void bindRow(PaymentDeadlineInfo item) {
            mDeadlineInfo = item;

            if (item.getDeadlineDate() != null) {
                mTitle.setText(item.printTitle());
                mTitle.setVisibility(View.VISIBLE);
                mTitleNoDeadlineDate.setVisibility(View.GONE);
            }
            else {
                mTitleNoDeadlineDate.setText(item.printTitle());
                mTitle.setVisibility(View.GONE);
                mTitleNoDeadlineDate.setVisibility(View.VISIBLE);
            }
            mDescription.setText(item.printDescription());
            // The description is hidden when its printed text is empty.
            mDescription.setVisibility(mDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);
            mAttachment.setText(item.printAttachmentGeneralDescription());
            mAttachment.setVisibility(item.getAttachmentCount() > 0 ? View.VISIBLE : View.GONE);
            mKid.setText(item.printKid());
            mKid.setVisibility(item.hasKid() ? View.VISIBLE : View.GONE);
            mAutoPayment.setVisibility(item.getAutoPayment() ? View.VISIBLE : View.GONE);
            mPrice.setText(item.printPrice());
            mPaid.setText(item.printPaidStatus());
            // The paid label shows only when the item tracks the parent's payment status and is
            // paid.
            mPaid.setVisibility(item.getParentDeadlinePaymentStatus() && item.isPaid() ? View.VISIBLE : View.GONE);

            // The expired background needs all four: a date, today after that date, unpaid, and a
            // tracked payment status. Example: a tracked, unpaid deadline from yesterday shows it;
            // the same deadline once paid hides it.
            if (item.getDeadlineDate() != null && FormatUtils.getCurrentDate().getTime() > FormatUtils.getDate(item.getDeadlineDate()).getTime() && !item.isPaid() && item.getParentDeadlinePaymentStatus()) {
                mExpiredBackground.setVisibility(View.VISIBLE);
            }
            else {
                mExpiredBackground.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Taps on a row that has not been bound yet are ignored.
            if (mDeadlineInfo != null) {
                startView(mDeadlineInfo.getId());
            }
        }
    }

   /*
    Other
     */

    private void startView(Integer deadlineId) {
        // The detail screen reads the id from the EXTRA_DEADLINE_ID extra.
        Intent intent = new Intent(getContext(), PaymentDeadlineViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  // if Activity is on Top, Intent not generate a copy of this Activity
        intent.putExtra("EXTRA_DEADLINE_ID", deadlineId);
        startActivity(intent);
    }

    /**
     * Fills in the error texts and leaves only the error layout visible; its button then triggers
     * a full refresh.
     */
    private void showError(String errorTitle, String errorDescription) {
        ((TextView)mErrorLayout.findViewById(R.id.error_title)).setText(errorTitle);
        ((TextView)mErrorLayout.findViewById(R.id.error_description)).setText(errorDescription);

        mLoadingLayout.setVisibility(View.GONE);
        mDeadlinesLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes sure the adapter always gets a non-null list, then shows the list or the empty layout
     * based on the adapter's item count.
     */
    private void updateDeadlinesList() {
        if (mDeadlinesInfoList == null) {
            mDeadlinesInfoList = new ArrayList<>();
        }

        if (mDeadlinesAdapter != null) {
            mDeadlinesAdapter.setDeadlinesInfoList(mDeadlinesInfoList);

            if (mDeadlinesAdapter.getItemCount() > 0) {
                mDeadlinesLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mDeadlinesLayout.setVisibility(View.GONE);
                ((TextView) mEmptyLayout.findViewById(R.id.empty_title)).setText(App.getContext().getString(R.string.parent_title_section_payment_deadlines));
                ((TextView) mEmptyLayout.findViewById(R.id.empty_description)).setText(App.getContext().getString(R.string.parent_payment_deadlines_empty_info));
                mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void attemptRequestDeadlines(boolean clearData) {
        // Only one request runs at a time. A page asked for while a request is running is dropped,
        // while a refresh replaces the running request.
        if (mRequestDeadlinesTask != null) {
            if (!clearData) return;
            mRequestDeadlinesTask.cancel(true);
        }

        // The list is cleared in place because the adapter holds the same reference. Paging,
        // scroll position and the listener's page count are reset so loading restarts at page 0.
        if (clearData) {
            if (mDeadlinesInfoList != null) {
                mDeadlinesInfoList.clear();
            }
            mRequestNextPage = 0;
            mRequestEnd = false;

            mRecyclerView.scrollToPosition(0);
            mScrollListener.resetState();
        }
        // Set before the request runs, so even a request that fails delays the next refresh on
        // resume.
        mDeadlinesLastUpdate = FormatUtils.getCurrentDateTime();

        // A refresh hides the list until results arrive; paging keeps the loaded rows visible
        // while the next page loads.
        mDeadlinesLayout.setVisibility(clearData || mRequestEnd ? View.GONE : View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);

        // The request gets the activity as its context.
        mRequestDeadlinesTask = new RequestDeadlinesTask(getActivity());
        mRequestDeadlinesTask.execute((Void) null);
    }

    /**
     * Fetches one page in the background and, back on the UI thread, appends its rows or shows the
     * error.
     */
    private class RequestDeadlinesTask extends AsyncTask<Void, Void, Boolean> {

        private final Context tContext;
        private RequestResult tConnResult;
        private JSONArray tResultEvents;

        RequestDeadlinesTask(Context context) {
            tContext = context;
            tResultEvents = null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground.
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The URL is built by replacing placeholders in a string resource. Example: the third
            // page has mRequestNextPage = 2, so "(page)" becomes "2" and "(rowsPerPage)" becomes
            // "25".
            String urlBase = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_paymentsDeadlines)
                    .replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode())
                    .replace("(device)", "android-parent")
                    .replace("(page)", String.valueOf(mRequestNextPage))
                    .replace("(rowsPerPage)", String.valueOf(DEADLINES_REQUEST_ROWS_PER_PAGE));
            // For the unpaid filter, paid=no is placed right after the "?" ahead of the other
            // query parameters.
            if (searchFilterIndex == 1) {
                urlBase = urlBase.replace("?", "?paid=no&");
            }

            tConnResult = RequestUtils.makeRequest(tContext, "GET", urlBase, "application/x-www-form-urlencoded", null);
            // Success needs both HTTP 200 and a JSON body. Anything else shows the error layout,
            // whose button starts a full refresh.
            // A replaced request leaves the paging values to the one that replaced it.
            if (tConnResult.responseCode == HttpURLConnection.HTTP_OK && tConnResult.responseJSONObject != null && !isCancelled()) {
                // A missing "rows" array counts as an empty page, which also marks the end of the
                // data.
                tResultEvents = tConnResult.responseJSONObject.optJSONArray("rows");
                if (tResultEvents == null) {
                    tResultEvents = new JSONArray();
                }
                // Example: 25 rows leave mRequestEnd false and more pages can load, while 10 rows
                // set it true. A response without "page" is read as 0, so the next page becomes 1.
                mRequestEnd = tResultEvents.length() < DEADLINES_REQUEST_ROWS_PER_PAGE;
                mRequestNextPage = tConnResult.responseJSONObject.optInt("page", 0) + 1;

                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.PAYMENT_DEADLINE, GoogleAnalyticsUtils.Action.GET);
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so that any later request can start.
            mRequestDeadlinesTask = null;

            if (success) {
                List<PaymentDeadlineInfo> deadlinesFromDatabase = new ArrayList<>();
                // Entries that are not objects or fail to convert are skipped, so a page can add
                // fewer items than it returned.
                for(int i=0; i<tResultEvents.length(); i++) {
                    JSONObject resultEvent = tResultEvents.optJSONObject(i);
                    if (resultEvent  != null) {
                        try {
                            HashMap<String, Object> resultEventMap = JsonUtils.jsonToHashMap(resultEvent);
                            deadlinesFromDatabase.add(new PaymentDeadlineInfo(resultEventMap));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // An empty first page leaves the list null; updateDeadlinesList then creates an
                // empty one and shows the empty layout.
                if (mDeadlinesInfoList == null) {
                    mDeadlinesInfoList = deadlinesFromDatabase.size() > 0 ? deadlinesFromDatabase : null;
                }
                else {
                    // Later pages append after the rows already loaded.
                    mDeadlinesInfoList.addAll(deadlinesFromDatabase);
                }
                updateDeadlinesList();
            }
            else {
                // The error text comes from the request result; unreachable and timeout failures
                // also send their own analytics events, while other errors are only shown.
                showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());
                if (tConnResult.error == RequestResult.RequestError.NOT_REACHABLE) {
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.PAYMENT_DEADLINE_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                }
                else if (tConnResult.error == RequestResult.RequestError.TIMEOUT) {
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.PAYMENT_DEADLINE_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
                }
            }

            // The loading layout is hidden on success and on failure alike.
            mLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // Without this reset a cancelled task would block every later request. A request
            // replaced by a refresh leaves the new one in place.
            if (mRequestDeadlinesTask != this) return;
            mRequestDeadlinesTask = null;

            mLoadingLayout.setVisibility(View.GONE);
        }
    }

}
