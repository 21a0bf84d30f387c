/*
 * Shows the selected kid's photos and videos for a period chosen from a toolbar dialog as a paged
 * grid, with a full-width header whenever the section title changes. attemptRequestMedia starts
 * one RequestMediasTask at a time. The task builds the URL from the kid, the date range, the seek
 * token and the page size; onPostExecute stores the next seek token and end flag, appends the
 * parsed ParentMediaInfo entries to mMediaInfoList and calls updateMediaList to rebuild the
 * adapter's Items. Scrolling, retry, onResume and period changes trigger requests, and refreshes
 * and period changes call resetMediaListResults first so paging restarts from seek "0". Tapping a
 * cell opens the gallery.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.ParentGalleryActivity;
import com.obsatix.kindertap.components.ParentMediaInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;
import com.obsatix.kindertap.interfaces.EndlessRecyclerViewScrollListener;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentMediaMainFragment extends MainFragment {
    public static final String TAG = "ParentMediaMainFragment";

    private static final String ARG_SELECTED_DATE = "ARG_SELECTED_DATE";
    private static final String ARG_KID_ID = "ARG_KID_ID";

    /**
     * Stores the kid id, and the date as an ISO 8601 string, in the arguments; onCreate parses
     * that string back with FormatUtils.getDateTimeFromString when there is no saved state.
     */
    public static ParentMediaMainFragment newInstance(String kidId, Date selectedDate) {
        LogUtils.e(TAG, "newInstance");

        ParentMediaMainFragment fragment = new ParentMediaMainFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KID_ID, kidId);
        bundle.putString(ARG_SELECTED_DATE, FormatUtils.getISO8601(selectedDate));

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getTitle() {
        // Uses the period label, the same one listed in the interval dialog, while
        // searchIntervalIndex is a valid index into searchIntervals; otherwise it falls back to
        // the generic media section title.
        if(searchIntervalIndex >= 0 && searchIntervalIndex < searchIntervals.length) {
            return getIntervalTitle(searchIntervalIndex);
        }
        return this.getString(R.string.parent_title_section_media);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments. It holds the Date as a Serializable and the chosen
        // period, so a recreated fragment keeps the period the user picked, while a fresh one
        // starts at index 0 (last week).
        if(savedInstanceState != null) {
            setSelectedDate((Date) savedInstanceState.getSerializable(ARG_SELECTED_DATE));
            setKidId(savedInstanceState.getString(ARG_KID_ID));
            searchIntervalIndex = savedInstanceState.getInt("searchIntervalIndex");
        }
        else if (getArguments() != null) {
            setSelectedDate(FormatUtils.getDateTimeFromString(getArguments().getString(ARG_SELECTED_DATE)));
            setKidId(getArguments().getString(ARG_KID_ID));
            searchIntervalIndex = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.parent_fragment_media_main, container, false);

        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mErrorLayout = rootView.findViewById(R.id.error_layout);
        mMediaLayout = rootView.findViewById(R.id.media_layout);
        mPreviewLoading = rootView.findViewById(R.id.preview_loading);
        // The retry button just repeats the request. mRequestNextSeek changes only on success, so
        // a failed page is asked for again with the same seek token.
        mErrorLayout.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRequestMedia();
            }
        });

        hideTabLayout();
        hideFAB();
        setToolbarVisibility(View.VISIBLE); // Enable Toolbar
        setToolbarTitleClickable(true, ToolbarTitleClickFunction.CUSTOM);
        setToolbarSpinnerEnabled(true, ToolbarSpinnerClickFunction.CUSTOM);

        // Cells are about 120 dp wide on phones and 190 dp on tablets; for example, a 360 dp wide
        // phone screen gives 360 / 120 = 3 columns.
        int itemSizeDp = App.isTablet(getActivity()) ? 190 : 120;
        int mColumnCount = (int) Math.round(Math.ceil(App.getScreenWidthDp(getActivity()) / itemSizeDp));

        // RecyclerView
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), mColumnCount);
        // Section headers take the full span count, so each section starts on a new row, while
        // media cells take one column each.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mItemAdapter.getItem(position).isMedia() ? 1 : mLayoutManager.getSpanCount();
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starts with no items; updateMediaList later supplies the list built from mMediaInfoList.
        mItemAdapter = new ParentMediaAdapter(getContext(), null);
        mRecyclerView.setAdapter(mItemAdapter);

        // Load more
        mScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager,1) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if(!mRequestEnd) {
                    attemptRequestMedia();
                }
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate. The date is saved as a
        // Serializable here, unlike the ISO string used in the arguments.
        outState.putSerializable(ARG_SELECTED_DATE, getSelectedDate());
        outState.putString(ARG_KID_ID, getKidId());
        outState.putInt("searchIntervalIndex", searchIntervalIndex);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items left by other fragments out of the menu before the two menu
        // resources are merged.
        menu.clear();
        inflater.inflate(R.menu.parent_main, menu);
        inflater.inflate(R.menu.parent_media, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        LogUtils.e(TAG, "onResume");
        super.onResume();

        // Tutorial
        if(PreferenceUtils.getBooleanValue(R.string.preference_parent_tutorial_media_boolean, true)) {
            PreferenceUtils.setBooleanValue(R.string.preference_parent_tutorial_media_boolean, false);
            AppUtils.showAlertDialog(getContext(), getString(R.string.parent_media_tutorial_message), getString(R.string.parent_media_tutorial_title), R.drawable.ic_info);
        }

        // Controlla se e' necessario aggiornare la lista dei media
        Date currentTime = FormatUtils.getCurrentDateTime();
        // Refreshes when no request has been made yet, or when the last one started more than 180
        // seconds (180 * 1000 ms) ago. A pending notification that leads to the media section also
        // forces a refresh.
        boolean isTimeToUpdate = mLastUpdate == null | (mLastUpdate != null && (currentTime.getTime() - mLastUpdate.getTime() > UPDATE_MEDIA_LIST_ON_RESUME_AFTER_SEC * 1000));
        if(isTimeToUpdate | NotificationUtils.needGoToMedia()) {
            LogUtils.e(TAG, "onResume attemptRequestMedia");
            // Resets first, so the new request starts again from seek "0" and replaces the list
            // instead of appending to it; a request still running is cancelled.
            resetMediaListResults();
            attemptRequestMedia();
        }
    }

    @Override
    public void onPause() {
        LogUtils.e(TAG, "onPause");
        super.onPause();
    }

    /**
     * Implementazione del toolbar Interface Listener click su Title
     */
    @Override
    protected void onToolbarTitleClickCustom() {
        super.onToolbarTitleClickCustom();

        // Title taps and spinner taps both open the same period picker.
        onIntervalSelect();
    }

    /**
     * Implementazione del toolbar Interface Listener click su Spinner
     */
    @Override
    protected void onToolbarSpinnerClickCustom() {
        super.onToolbarSpinnerClickCustom();

        onIntervalSelect();
    }

    /**
     * Interval selection Popup
     */
    private String[] searchIntervals = new String[] { "lastWeek", "lastMonth", "lastYear", "oneYearAgo", "twoYearsAgo", "threeYearsAgo", "fourYearsAgo", "fiveYearsAgo", "sixYearsAgo"};
    private int searchIntervalIndex = 0;

    private void onIntervalSelect() {
        AlertDialog.Builder builder = AppUtils.createAlertDialog(getActivity(), null, getString(R.string.translate_select_period_title), -1);

        CharSequence[] intervalTitles = new CharSequence[searchIntervals.length];
        for(int i = 0; i < searchIntervals.length; i++) {
            intervalTitles[i] = getIntervalTitle(i);
        }

        // Set up the ListView
        builder.setItems(intervalTitles, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Choosing the period already shown does nothing. A new choice updates the toolbar
                // title, drops the current results and requests the first page for the new range.
                if(which != searchIntervalIndex) {
                    searchIntervalIndex = which;
                    setToolbarTitle(getTitle());
                    resetMediaListResults();
                    attemptRequestMedia();
                }
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private String getIntervalTitle(int index) {

        String outputTitle = "";
        if(index == 0) {
            outputTitle = getString(R.string.translate_interval_last_week);
        } else if(index == 1) {
            outputTitle = getString(R.string.translate_interval_last_month);
        } else if(index == 2) {
            outputTitle = getString(R.string.translate_interval_last_year);
        } else if(index >= 3) {
            final String yearString = getString(R.string.translate_interval_year_n);
            final String year = String.valueOf(FormatUtils.getYear(FormatUtils.getCurrentDateTime()) - (index - 2));
            outputTitle = yearString.replace("{{value}}", year);
        }

        return outputTitle;
    }

    /**
     * Gives the first day of the request range: today minus 7, 30 or 365 days for indexes 0 to 2,
     * or 1 January of the chosen year for indexes 3 and up, the same year getIntervalDateStop
     * uses. Any other index, such as a negative one, returns today.
     */
    private Date getIntervalDateStart() {

        Date currentDate = FormatUtils.getCurrentDate();

        if(searchIntervalIndex == 0) {
            return new Date(currentDate.getTime() - 604800000); // 604800000 --> 7*24*60*60*1000 --> 7 days in ms
        } else if(searchIntervalIndex == 1) {
            return new Date(currentDate.getTime() - 2592000000l); // 2592000000 --> 30*24*60*60*1000 --> 30 days in ms
        } else if(searchIntervalIndex == 2) {
            return new Date(currentDate.getTime() - 31536000000l); // 31536000000 --> 365*24*60*60*1000 --> 1 year in ms
        } else if(searchIntervalIndex >= 3) {
            final int year = FormatUtils.getYear(currentDate) - (searchIntervalIndex - 2);
            return FormatUtils.getDate(year, 1, 1); // January | First
        }

        return FormatUtils.getCurrentDate();
    }

    private Date getIntervalDateStop() {

        Date currentDate = FormatUtils.getCurrentDateTime();

        // Year entries end on 31 December of the same year getIntervalDateStart computes, so the
        // two bounds span that calendar year; the rolling windows end today.
        if(searchIntervalIndex >= 3) {
            final int year = FormatUtils.getYear(currentDate) - (searchIntervalIndex - 2);
            return FormatUtils.getDate(year, 12, 31); // December | Last
        }

        return FormatUtils.getCurrentDate();
    }

    /**
     * Error layout
     */
    private void showError(String errorTitle, String errorDescription) {
        ((TextView) mErrorLayout.findViewById(R.id.error_title)).setText(errorTitle);
        ((TextView) mErrorLayout.findViewById(R.id.error_description)).setText(errorDescription);
        // Hides the loading indicator, the grid and the empty view so that the error layout is the
        // only one left visible.
        mPreviewLoading.setVisibility(View.GONE);
        mMediaLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Views
     */
    private View mPreviewLoading;
    private View mMediaLayout;
    private View mEmptyLayout;
    private View mErrorLayout;
    private RecyclerView mRecyclerView;
    /**
     * Stays null until a page returns at least one media. After that it is cleared in place on
     * reset rather than set back to null, and later pages are appended to it.
     */
    private List<ParentMediaInfo> mMediaInfoList = null;
    /**
     * Non-null while a request is in flight. attemptRequestMedia uses it as the busy flag, and the
     * task clears it when it finishes or is cancelled.
     */
    private RequestMediasTask mRequestMediasTask = null;
    /**
     * Paging cursor sent as (nextSeek) in the URL. "0" asks for the first page, and each
     * successful response replaces it with the server's next value.
     */
    private String mRequestNextSeek = "0";
    /**
     * Becomes true once the server answers with end set. It stops the scroll listener from asking
     * for more and hides the media layout at the start of any further request.
     */
    private boolean mRequestEnd = false;
    private ParentMediaAdapter mItemAdapter;
    private EndlessRecyclerViewScrollListener mScrollListener;
    /**
     * Time the latest request started; onResume compares it with the current time to decide on a
     * refresh.
     */
    private Date mLastUpdate;

    /**
     * Parametri
     */
    private static final int UPDATE_MEDIA_LIST_ON_RESUME_AFTER_SEC = 180; // Seconds required before update mMediaInfoList on resume
    /**
     * Page size sent as (limit). MediaViewHolder also uses it as the number of media to pass to
     * the gallery on each side of the tapped one.
     */
    private static final int MEDIA_REQUEST_LIMIT = 50; // Medias in a single request

    /**
     * Aggiorna la MediaList
     */
    private void resetMediaListResults() {
        // Empties the list without dropping it, so the next successful page is added through
        // addAll.
        if (mMediaInfoList != null) {
            mMediaInfoList.clear();
        }
        if (mRequestMediasTask != null) {
            // With cancel(false), AsyncTask lets the background request finish but runs
            // onCancelled in place of onPostExecute, so its results are discarded. The reference
            // is cleared here so a new request can start at once; onCancelled then leaves the new
            // task alone because it is no longer the current one.
            mRequestMediasTask.cancel(false);
            mRequestMediasTask = null;
        }
        mRequestNextSeek = "0";
        mRequestEnd = false;
        // Redraws the now empty grid, which shows the empty layout, and resets the endless scroll
        // listener so loading more works again from the top.
        updateMediaList();
        mScrollListener.resetState();
    }

    /**
     * Aggiorna la tabella con i nuovi dati
     */
    private void updateMediaList() {

        // Create new Items
        ArrayList<Item> itemList = new ArrayList<>();
        // Walks the media in server order and inserts a header Item whenever the section title
        // differs, ignoring case, from the previous one. For titles "May", "may", "June" this
        // gives header May, media, media, header June, media. A null title counts as empty; since
        // the running title also starts empty, untitled media placed before any titled one get no
        // header.
        if (mMediaInfoList != null) {
            String currentSectionTitle = "";
            for (ParentMediaInfo mediaInfo : mMediaInfoList) {

                String sectionTitle = mediaInfo.getSectionTitle() != null ? mediaInfo.getSectionTitle() : "";
                if(sectionTitle.compareToIgnoreCase(currentSectionTitle) != 0) {
                    itemList.add(Item.createSection(sectionTitle));
                    LogUtils.e("createSection", sectionTitle);
                    currentSectionTitle = sectionTitle;
                }

                itemList.add(Item.createMedia(mediaInfo));
            }
        }

        // Adapters
        if (mItemAdapter != null) {
            mItemAdapter.setItemList(itemList);
            // With no items, shows the empty layout with the media title and hint in place of the
            // grid.
            if (mItemAdapter.getItemCount() <= 0) {
                mMediaLayout.setVisibility(View.GONE);
                ((TextView) mEmptyLayout.findViewById(R.id.empty_title)).setText(App.getContext().getString(R.string.parent_title_section_media));
                ((TextView) mEmptyLayout.findViewById(R.id.empty_description)).setText(App.getContext().getString(R.string.parent_media_empty_info));
                mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mMediaLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attempts to request the MediaList from the server
     */
    private synchronized void attemptRequestMedia() {

        // Only one request runs at a time; a call made while busy is dropped, not queued.
        if (mRequestMediasTask != null) {
            LogUtils.e("attemptRequestMedia", "BUSY");
            return;
        }

        // Recorded when the request starts, not when it succeeds, so a failed request also pushes
        // back the next onResume refresh by 180 seconds.
        mLastUpdate = FormatUtils.getCurrentDateTime();
        // Keeps the grid visible while more pages may come, so existing cells stay on screen
        // during a load.
        mMediaLayout.setVisibility(mRequestEnd ? View.GONE : View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        LogUtils.e(TAG, "attemptRequestMedia - START REQUEST");
        mRequestMediasTask = new RequestMediasTask(getActivity());
        mRequestMediasTask.execute((Void) null);
    }

    /**
     * Represents an asynchronous task used to request MediaList from the server.
     */
    private class RequestMediasTask extends AsyncTask<Void, Void, Boolean> {

        private final Context tContext;
        /**
         * Page results are collected off the UI thread and copied to the fragment only in
         * onPostExecute, after a successful request.
         */
        private JSONArray tResultMedias;
        private boolean tRequestEnd = false;
        private String tRequestNextSeek = "0";

        // Outputs
        private RequestResult tConnResult;

        RequestMediasTask(Context c) {
            tContext = c;
            tResultMedias = null;
        }

        @Override
        protected void onPreExecute() {
            mPreviewLoading.setVisibility(View.VISIBLE);
        }

        /**
         * Builds the URL by replacing the placeholders in the request_path_mediasDocs template
         * with the customer code, the kid id, the period's start and stop dates as yyyyMMdd, the
         * current seek token and the page size, then sends a GET. Returns true only for HTTP 200
         * with a parsed JSON body; anything else leaves tConnResult describing the error for
         * onPostExecute.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            String sUrl = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_mediasDocs)
                                                                .replace ("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode())
                                                                .replace ("(kid)", getKidId())
                                                                .replace ("(dateStart)", FormatUtils.getISO8601_yyyyMMdd(getIntervalDateStart()))
                                                                .replace ("(dateStop)", FormatUtils.getISO8601_yyyyMMdd(getIntervalDateStop()))
                                                                .replace ("(nextSeek)", mRequestNextSeek)
                                                                .replace ("(limit)", String.valueOf(MEDIA_REQUEST_LIMIT));
            // Request GET to the Server
            tConnResult = RequestUtils.makeRequest(tContext, "GET", sUrl, "application/x-www-form-urlencoded", null);

            // Parse the response.
            if (tConnResult.responseCode == HttpURLConnection.HTTP_OK && tConnResult.responseJSONObject != null) {

                // Multiple medias
                tResultMedias = tConnResult.responseJSONObject.optJSONArray("medias");
                // Paging state is read here and applied in onPostExecute. A missing "end" means
                // more pages may follow; a missing "nextSeek" restarts from "0".
                tRequestEnd = tConnResult.responseJSONObject.optBoolean("end", false);
                tRequestNextSeek = tConnResult.responseJSONObject.optString("nextSeek","0");

                // Google Analytics
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MEDIA, GoogleAnalyticsUtils.Action.GET);

                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, on success and failure alike, so the next attemptRequestMedia is no
            // longer blocked.
            mRequestMediasTask = null;
            if (success) {
                mRequestEnd = tRequestEnd;
                mRequestNextSeek = tRequestNextSeek;

                // Salva i risultati su una lista di MediaInfo
                List<ParentMediaInfo> inputList = new ArrayList<>();
                // Entries that are not JSON objects are skipped.
                if (tResultMedias != null) {
                    for(int i = 0; i < tResultMedias.length(); i++) {
                        JSONObject fileJSONObj = tResultMedias.optJSONObject(i);
                        if(fileJSONObj != null) {
                            inputList.add(new ParentMediaInfo(fileJSONObj));
                        }
                    }
                }

                // Inizializza lista Output se e' la prima chiamata o altrimenti la incrementa con i dati nuovi
                if(mMediaInfoList == null) {
                    // An empty first page keeps the list null, so updateMediaList shows the empty
                    // layout and the next page with results creates the list.
                    mMediaInfoList = inputList.size() > 0 ? inputList : null;
                } else {
                    mMediaInfoList.addAll(inputList);
                }

                // Aggiorna la tabella dei media
                updateMediaList();
            } else {

                // Server connection error
                ParentMediaMainFragment.this.showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());

                // Google Analytics
                if (tConnResult.error == RequestResult.RequestError.NOT_REACHABLE) {
                    // Only unreachable and timeout failures get their own analytics event; other
                    // errors just show the error layout.
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MEDIA_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                } else if (tConnResult.error == RequestResult.RequestError.TIMEOUT) {
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MEDIA_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
                }
            }
            // The loader is hidden in both cases. onCancelled hides it itself, because this method
            // is not called for a cancelled task.
            mPreviewLoading.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // A reset may already have started a newer task; this check stops the cancelled one
            // from clearing that task's reference or hiding its loader.
            if (mRequestMediasTask == this) {
                mRequestMediasTask = null;
                mPreviewLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter
     */
    public class ParentMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Must be an Activity, because setItemList casts it to post the refresh on the UI thread.
         */
        private Context mContext = null;
        private List<Item> mItemList = null;

        public ParentMediaAdapter(Context context, List<Item> itemList) {
            mContext = context;
            mItemList = itemList;
        }

        /**
         * Replaces the whole list and redraws every row through notifyDataSetChanged, posted with
         * runOnUiThread.
         */
        public void setItemList(final ArrayList<Item> itemList) {
            mItemList = itemList;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null, instead of throwing, for an index past the end or when no list is set.
         */
        public Item getItem(int index) {
            if(mItemList != null && mItemList.size() > index) {
                return mItemList.get(index);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            super.getItemViewType(position);

            // Type 0 is a section header and type 1 a media cell; onCreateViewHolder and
            // onBindViewHolder rely on the same mapping to cast the holder.
            if(!mItemList.get(position).isMedia()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_fragment_media_header, parent, false);
                return new SectionTitleViewHolder(mContext, v);
            }

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_fragment_media_cell, parent, false);
            return new MediaViewHolder(mContext, v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Item item = getItem(position);
            if(!item.isMedia()) {
                SectionTitleViewHolder viewHolder = (SectionTitleViewHolder) holder;
                viewHolder.bindSection(item.getSectionTitle());
            } else {
                MediaViewHolder viewHolder = (MediaViewHolder) holder;
                viewHolder.bindMedia(item.getMediaInfo(), this);
            }
        }

        @Override
        public int getItemCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        /**
         * Collects the JSON of every media Item in grid order, leaving out headers.
         */
        public JSONArray getMediaJSONArray() {

            JSONArray mediaJsonArray = new JSONArray();
            for(int i = 0; i < mItemList.size(); i++) {
                if(mItemList.get(i).isMedia()) {
                    mediaJsonArray.put(mItemList.get(i).getMediaInfo().getMediaJSON());
                }
            }
            return mediaJsonArray;
        }

        /**
         * Flattens the media Items, skipping headers, into one array and remembers where the media
         * with the given id sits; if the id appears twice, the last match wins. It keeps that
         * entry plus up to rangeBefore entries before and rangeAfter after it. For 200 media with
         * the target at 120 and both ranges 50, indexes 70 to 170 are kept, 101 entries. If the id
         * is not found, the target stays 0 and the first rangeAfter + 1 entries are returned.
         */
        public JSONArray getMediaJSONArrayNearId(String currentMediaId, int rangeBefore, int rangeAfter) {

            JSONArray mediaSourceJsonArray = new JSONArray();

            int targetMediaIndex = 0;
            for(int i = 0; i < mItemList.size(); i++) {
                if(mItemList.get(i).isMedia()) {
                    mediaSourceJsonArray.put(mItemList.get(i).getMediaInfo().getMediaJSON());
                    if(mItemList.get(i).getMediaInfo().getId().compareTo(currentMediaId) == 0) {
                        targetMediaIndex = mediaSourceJsonArray.length() - 1;
                    }
                }
            }

            JSONArray mediaJsonArray = new JSONArray();
            for(int i = 0; i < mediaSourceJsonArray.length(); i++) {
                if((i <= targetMediaIndex && i >= (targetMediaIndex - rangeBefore)) || (i > targetMediaIndex && i <= targetMediaIndex + rangeAfter)) {
                    try { mediaJsonArray.put(mediaSourceJsonArray.getJSONObject(i)); } catch (JSONException e) { e.printStackTrace(); }
                }
            }
            return mediaJsonArray;
        }
    }

    /**
     * ViewHolder
     */
    public static class SectionTitleViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener {
        private String mSectionTitle;
        private final TextView mTextView;
        private final View mItemLayout;

        public SectionTitleViewHolder(Context context, View itemView) {
            super(context, itemView);

            mTextView = (TextView) itemView.findViewById(R.id.section_title);
            mItemLayout = itemView.findViewById(R.id.header_layout);
            mItemLayout.setOnClickListener(this);
        }

        /**
         * Called by the adapter each time the holder is reused for a header row.
         */
        public void bindSection(String sectionTitle) {
            mSectionTitle = sectionTitle;
            mTextView.setText(sectionTitle);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * ViewHolder
     */
    public class MediaViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener {

        private ParentMediaAdapter mItemAdapter;
        private ParentMediaInfo mMediaInfo;
        private final ImageView mImage;
        private final View mItemLayout;
        private final TextView mDuration;

        public MediaViewHolder(Context context, View itemView) {
            super(context, itemView);

            mImage = (ImageView) itemView.findViewById(R.id.media_image);
            mItemLayout = itemView.findViewById(R.id.cell_layout);
            mDuration = (TextView) itemView.findViewById(R.id.duration);
            mItemLayout.setOnClickListener(this);
        }

        /**
         * Loads a square image, from the photo file for photos or from the thumbnail for videos,
         * sized from that file's width and height; other media types load nothing. The duration
         * label is filled for every item but shown only for videos.
         */
        public void bindMedia(ParentMediaInfo mediaInfo, ParentMediaAdapter itemAdapter) {
            mMediaInfo = mediaInfo;
            mItemAdapter = itemAdapter;
            if(mMediaInfo.getMediaType() == ParentMediaInfo.MediaType.PHOTO) {
                MediaUtils.loadMediaSquare(getHolderContext(), mImage, MediaUtils.getMediaSizeStandard(mMediaInfo.getWidth(), mMediaInfo.getHeight()), mMediaInfo.getPhotoFileUrl(), R.drawable.ic_placeholder_transparent);
            } else if (mMediaInfo.getMediaType() == ParentMediaInfo.MediaType.VIDEO){
                MediaUtils.loadMediaSquare(getHolderContext(), mImage, MediaUtils.getMediaSizeStandard(mMediaInfo.getVideoThumbnailWidth(), mMediaInfo.getVideoThumbnailHeight()), mMediaInfo.getVideoThumbnailFileUrl(), R.drawable.ic_placeholder_transparent);
            }

            mDuration.setText(mMediaInfo.printVideoDuration());
            mDuration.setVisibility(mMediaInfo.getMediaType() == ParentMediaInfo.MediaType.VIDEO ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {

            if (mMediaInfo != null) {

                // Intent
                Intent intent = new Intent(getHolderContext(), ParentGalleryActivity.class);
                // With SINGLE_TOP, a gallery instance already on top of the stack is reused
                // instead of a second one being opened.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Extras
                intent.putExtra("EXTRA_SELECTED_MEDIA", mMediaInfo.getId());
                // Passes the tapped media's id and, as a JSON string, only the media around it, up
                // to MEDIA_REQUEST_LIMIT on each side, rather than the full list.
                intent.putExtra("EXTRA_MEDIA_JSON_ARRAY", mItemAdapter.getMediaJSONArrayNearId(mMediaInfo.getId(), MEDIA_REQUEST_LIMIT, MEDIA_REQUEST_LIMIT).toString());
                intent.putExtra("EXTRA_DOWNLOAD_ENABLED", true);
                getHolderContext().startActivity(intent);
            }
        }
    }

    /**
     * Item which can be a media detail or a section title
     */
    public static class Item {
        /**
         * Only one of mediaInfo and sectionTitle is set, depending on the factory used. isMedia
         * tells which, and the adapter checks it before reading either.
         */
        private ParentMediaInfo mediaInfo;
        private String sectionTitle;
        private boolean isMedia;

        public static Item createMedia(ParentMediaInfo mediaInfo) {
            Item item = new Item();
            item.mediaInfo = mediaInfo;
            item.isMedia = true;
            return item;
        }

        public static Item createSection(String sectionTitle) {
            Item item = new Item();
            item.sectionTitle = sectionTitle;
            item.isMedia = false;
            return item;
        }

        public ParentMediaInfo getMediaInfo() { return mediaInfo; }
        public String getSectionTitle() { return sectionTitle; }
        public boolean isMedia() { return isMedia; }
    }
}
