/*
 * Shows the document list for one kid and, above it, a note on whether diary or media download is
 * enabled. The kid id comes from saved state or the arguments. On each resume the fragment decides
 * whether to fetch the list again, and the fetch runs in RequestKidDocsTask. That task's result
 * either fills ParentKidDocsAdapter or puts a message in the description text in place of the
 * list. mRequestKidDocsTask works as a busy flag so only one request runs at a time. Each row is
 * bound from a ParentKidDocInfo built on the row's JSON object, and tapping a row opens the remote
 * file.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.ParentKidDocInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentDownloadMainFragment extends MainFragment {

    public static final String TAG = "ParentDownloadMainFragment";

    /**
     * The same key serves as the argument key and the saved-state key, so onCreate reads either
     * source the same way.
     */
    private static final String ARG_KID_ID = "ARG_KID_ID";

    //Every 3 minutes on resume
    private static final int UPDATE_DOCUMENTS_LIST_ON_RESUME_AFTER_SEC = 3*60;

    /**
     * Non-null while a request is in flight. It is cleared in onPostExecute and onCancelled, and
     * attemptRequestKidDocs treats a non-null value as busy.
     */
    private RequestKidDocsTask mRequestKidDocsTask = null;

    /**
     * Time the last request was started, not when it succeeded. It is null after each
     * onCreateView, which forces a fetch on the next resume.
     */
    private Date mKidDocsLastUpdate;

    private View mMediaLayout;
    private TextView mMediaDescriptionTextView;
    private TextView mKidDocsDescriptionTextView;
    private RecyclerView mKidDocsRecyclerView;
    private ParentKidDocsAdapter mKidDocsAdapter;

    /**
     * The kid id travels in the arguments Bundle, so it is still there when the system recreates
     * the fragment.
     */
    public static  ParentDownloadMainFragment newInstance(String kidId) {
        LogUtils.e(TAG, "newInstance");
        ParentDownloadMainFragment fragment = new ParentDownloadMainFragment();

        Bundle args = new Bundle();
        args.putString(ARG_KID_ID, kidId);
        fragment.setArguments(args);

        return fragment;
    }

    public ParentDownloadMainFragment() {
    }

    public String getTitle() {
        return getString(R.string.parent_title_section_download);
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_KID_ID, this.getKidId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments when both exist; each path stores the id through
        // setKidId.
        if (savedInstanceState != null) {
            setKidId(savedInstanceState.getString(ARG_KID_ID));
        } else if (getArguments() != null) {
            setKidId(getArguments().getString(ARG_KID_ID));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.parent_fragment_download_main, container, false);

        mMediaLayout = (View)rootView.findViewById(R.id.media_layout);
        mMediaDescriptionTextView = (TextView) rootView.findViewById(R.id.media_description_text);
        mKidDocsDescriptionTextView = (TextView) rootView.findViewById(R.id.document_description_text);
        mKidDocsRecyclerView = (RecyclerView) rootView.findViewById(R.id.document_recycler_view);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mKidDocsRecyclerView.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), llm.getOrientation());
        mKidDocsRecyclerView.addItemDecoration(dividerItemDecoration);

        // Turns off nested scrolling for the list, so the list does not drive nested scrolling
        // with its parent.
        ViewCompat.setNestedScrollingEnabled(mKidDocsRecyclerView, false);

        // The adapter starts with a null array, so getItemCount is 0 until data arrives. Resetting
        // mKidDocsLastUpdate makes the next onResume always request, because these new views hold
        // no data yet.
        mKidDocsAdapter = new ParentKidDocsAdapter(getContext(), null);
        mKidDocsRecyclerView.setAdapter(mKidDocsAdapter);
        mKidDocsLastUpdate = null;

        // The download screen shows no tabs, no FAB and a plain, non-clickable title.
        hideTabLayout();
        hideFAB();

        setToolbarVisibility(View.VISIBLE);
        setToolbarTitleClickable(false, ToolbarTitleClickFunction.NONE);
        setToolbarSpinnerEnabled(false, ToolbarSpinnerClickFunction.NONE);
        setToolbarTitle(getTitle());

        return rootView;
    }

    @Override
    public void onResume() {
        LogUtils.e(TAG, "onResume");
        super.onResume();

        // The media note reads "enabled" if either diary or media download is allowed for this
        // kid.
        if (ParentAppUtils.isAllowedForDiaryDownload(getKidId()) || ParentAppUtils.isAllowedForMediaDownload(getKidId())) {
            mMediaDescriptionTextView.setText(getString(R.string.parent_download_diary_media_enabled_description));
        } else {
            mMediaDescriptionTextView.setText(getString(R.string.parent_download_diary_media_disabled_description));
        }

        // A fetch happens when there has been none yet, when more than 180000 ms (3*60*1000) have
        // passed, or when a notification asks to open a document. For example, a last update 100 s
        // ago gives 100000 < 180000, so there is no fetch unless the notification flag is set. The
        // single | evaluates all three operands, so needGoToDocument is always called.
        Date now = FormatUtils.getCurrentDateTime();
        if ((mKidDocsLastUpdate == null) |
                ((mKidDocsLastUpdate != null) && ((now.getTime()-mKidDocsLastUpdate.getTime())>UPDATE_DOCUMENTS_LIST_ON_RESUME_AFTER_SEC*1000)) |
                (NotificationUtils.needGoToDocument())) {
            LogUtils.e(TAG, "onResume attemptRequestKidDocs");
            attemptRequestKidDocs();
        }
    }

    /** GET KID DOCUMENTS **/

    private synchronized void attemptRequestKidDocs() {
        // Returns early while a task is pending, so a resume during a request does not start a
        // second one.
        if (mRequestKidDocsTask != null) {
            LogUtils.e("attemptRequestKidDocs", "BUSY");
            return;
        }

        // When document download is not allowed, the disabled text replaces the list and
        // mKidDocsLastUpdate stays untouched, so each resume checks again.
        if (ParentAppUtils.isAllowedForDocumentDownload(getKidId())) {
            // The timestamp is set before the request, so a failed request also holds off the next
            // automatic fetch for three minutes.
            mKidDocsLastUpdate = FormatUtils.getCurrentDateTime();
            LogUtils.e(TAG, "attemptRequestKidDocs - START REQUEST");
            mRequestKidDocsTask = new RequestKidDocsTask(((Activity) this.getActivity()));
            mRequestKidDocsTask.execute((Void) null);
        } else {
            mKidDocsDescriptionTextView.setText(getString(R.string.parent_download_document_disabled_description));
            mKidDocsDescriptionTextView.setVisibility(View.VISIBLE);
            mKidDocsRecyclerView.setVisibility(View.GONE);
        }
    }

    //ASYNC TASK

    private class RequestKidDocsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The activity handed in by attemptRequestKidDocs, passed on to RequestUtils.makeRequest.
         */
        private final Context tContext;
        private RequestResult tConnResult;
        private JSONArray resultKidDocs;

        RequestKidDocsTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Clears any earlier result and shows the loading text in place of the list until
            // onPostExecute runs.
            resultKidDocs = null;
            ParentDownloadMainFragment.this.mKidDocsDescriptionTextView.setText(App.getContext().getString(R.string.translate_loading_long));
            ParentDownloadMainFragment.this.mKidDocsDescriptionTextView.setVisibility(View.VISIBLE);
            ParentDownloadMainFragment.this.mKidDocsRecyclerView.setVisibility(View.GONE);
        }

        /**
         * The URL is built by putting the customer code in place of "$CUSTOMER" and the kid id in
         * place of "(kid)". Success needs both a 200 response and a JSON array body. A 200 without
         * an array is marked GENERAL so the generic message is shown. Any other code keeps
         * whatever error makeRequest set.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            //DOCS
            String url = RequestUtils.REQUEST_URL_API_BASE+
                    App.getContext().getString(R.string.request_path_kidDocs).replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode()).replace("(kid)", getKidId());

            tConnResult = RequestUtils.makeRequest(tContext, "GET", url, "application/x-www-form-urlencoded", null);
            if (tConnResult.responseCode == 200) {
                if (tConnResult.responseJSONArray != null) {
                    resultKidDocs = tConnResult.responseJSONArray;
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.KID_DOCS, GoogleAnalyticsUtils.Action.GET);
                    return true;
                } else
                    tConnResult.error = RequestResult.RequestError.GENERAL;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so a later resume can start a new request, whatever the outcome.
            mRequestKidDocsTask = null;

            if (success) {
                // setKidDocs swaps the array and posts notifyDataSetChanged on the UI thread.
                ParentDownloadMainFragment.this.mKidDocsAdapter.setKidDocs(resultKidDocs);

                // An empty array counts as success but shows the "no documents" text instead of an
                // empty list.
                if (ParentDownloadMainFragment.this.mKidDocsAdapter.getItemCount() <= 0) {
                    ParentDownloadMainFragment.this.mKidDocsDescriptionTextView.setText(App.getContext().getString(R.string.parent_download_document_empty_info));
                    ParentDownloadMainFragment.this.mKidDocsDescriptionTextView.setVisibility(View.VISIBLE);
                    ParentDownloadMainFragment.this.mKidDocsRecyclerView.setVisibility(View.GONE);
                } else {
                    ParentDownloadMainFragment.this.mKidDocsDescriptionTextView.setVisibility(View.GONE);
                    ParentDownloadMainFragment.this.mKidDocsRecyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                LogUtils.e("DOCS_ERROR", "ERROR");
                // GENERAL errors get the screen's own message; every other error shows the
                // description from the request result.
                if (tConnResult.error == RequestResult.RequestError.GENERAL)
                    showError(App.getContext().getString(R.string.parent_download_document_error_description));
                else
                    showError(tConnResult.getErrorDescription());

                // Only unreachable and timeout failures send an analytics event; other errors are
                // shown but not tracked.
                if (tConnResult.error == RequestResult.RequestError.NOT_REACHABLE)
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.KID_DOCS_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                else if (tConnResult.error == RequestResult.RequestError.TIMEOUT)
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.KID_DOCS_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the busy flag when the task is cancelled, so a later request can start.
            mRequestKidDocsTask = null;
        }
    }

    /**
     * Shared by the error paths: the message takes the place of the list.
     */
    private void showError(String err) {
        mKidDocsDescriptionTextView.setText(err);
        mKidDocsDescriptionTextView.setVisibility(View.VISIBLE);
        mKidDocsRecyclerView.setVisibility(View.GONE);
    }

    //KID DOCS ADAPTER

    private class ParentKidDocsAdapter extends RecyclerView.Adapter<ParentKidDocsViewHolder> {

        /**
         * The fragment's context, cast to Activity in setKidDocs and passed to each view holder
         * for loading drawables.
         */
        private Context context = null;
        private JSONArray kidDocs = null;

        public ParentKidDocsAdapter(Context context, JSONArray kidDocs) {
            this.context = context;
            this.kidDocs = kidDocs;
        }

        /**
         * Replacing the array and notifying are separate steps; the notify goes through
         * runOnUiThread on the context cast to Activity.
         */
        public void setKidDocs(JSONArray kidDocs) {
            this.kidDocs = kidDocs;
            ((Activity)context).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null when there is no array or the position is past its end; opt also yields
         * null for a missing element.
         */
        public Object getItem(int position) {
            if ((kidDocs != null) && kidDocs.length()>position)
                return kidDocs.opt(position);
            else
                return null;
        }

        @Override
        public ParentKidDocsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.parent_fragment_download_main_doc_row, parent, false);
            return new ParentKidDocsViewHolder(context, itemView);
        }

        @Override
        public void onBindViewHolder(ParentKidDocsViewHolder holder, int position) {
            // Each element is cast to JSONObject before the holder wraps it in ParentKidDocInfo.
            holder.bindKidDoc((JSONObject)getItem(position));
        }

        @Override
        public int getItemCount() {
            if (kidDocs != null)
                return kidDocs.length();
            else
                return 0;
        }
    }
    /**
     * One row per document. The holder keeps the bound JSON and its ParentKidDocInfo so a click
     * acts on the row's current document.
     */
    class ParentKidDocsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context context;

        private final View mRowLayout;

        private final ImageView mImage;
        private final TextView mName;
        private final TextView mCategory;
        private final View mSizeLayout;
        private final TextView mSizeDescription;
        private final View mDateLayout;
        private final TextView mDateDescription;
        private final View mLastUpdateLayout;
        private final TextView mLastUpdateDescription;

        /**
         * Replaced on every bind, because RecyclerView reuses holders; onClick reads kidDocInfo
         * from the latest bind.
         */
        private JSONObject kidDoc;
        private ParentKidDocInfo kidDocInfo;

        public ParentKidDocsViewHolder(@NonNull Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;

            mRowLayout = itemView.findViewById(R.id.row_layout);
            mImage = itemView.findViewById(R.id.identity_image);
            mName = itemView.findViewById(R.id.identity_title);
            mCategory = itemView.findViewById(R.id.identity_description);
            mSizeLayout = itemView.findViewById(R.id.size_layout);
            mSizeDescription = itemView.findViewById(R.id.size_description);
            mDateLayout = itemView.findViewById(R.id.date_layout);
            mDateDescription = itemView.findViewById(R.id.date_description);
            mLastUpdateLayout = itemView.findViewById(R.id.last_update_layout);
            mLastUpdateDescription = itemView.findViewById(R.id.last_update_description);

            mRowLayout.setOnClickListener(this);
        }

        public void bindKidDoc(JSONObject kidDoc) {

            this.kidDoc = kidDoc;
            this.kidDocInfo = new ParentKidDocInfo(kidDoc);

            // An OutOfMemoryError while loading the thumbnail is caught, so the text fields below
            // are still set.
            try {
                mImage.setImageDrawable(ContextCompat.getDrawable(context, FileUtils.getFileThumbnailDrawable(kidDocInfo.getExt())));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            mName.setText(kidDocInfo.printName());
            mCategory.setText(kidDocInfo.printCategory());
            mCategory.setVisibility(View.VISIBLE);
            mSizeDescription.setText(kidDocInfo.printSize());
            mDateDescription.setText(kidDocInfo.printDateAndTimeFriendly());

            mLastUpdateDescription.setText(kidDocInfo.printLastUpdate_DateAndTimeFriendly());

            // The last-update line is hidden when its string equals the document's date string,
            // that is, when the document was never changed after it was added.
            if (kidDocInfo.getDateString().compareTo(kidDocInfo.getLastUpdateString())==0) {
                mLastUpdateLayout.setVisibility(View.GONE);
            } else {
                mLastUpdateLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Hands the file reference and extension to FileUtils to open the remote document,
            // with a chooser title, then records a download event.
            FileUtils.openRemoteDocument(kidDocInfo.getFile(), kidDocInfo.getExt(), getString(R.string.parent_download_document_chooser_title));
            GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.KID_DOCS_DOWNLOAD, GoogleAnalyticsUtils.Action.GET);
        }
    }
}
