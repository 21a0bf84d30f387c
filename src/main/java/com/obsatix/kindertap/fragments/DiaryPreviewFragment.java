/*
 * Shows one child's diary for a chosen date. It fetches the diary as JSON from a server in the
 * background and renders attendances and posts in nested lists, or shows an error or notice panel
 * in their place. onCreate restores the kid id, date and mode from saved state or from the factory
 * arguments, and onViewCreated starts the first load through updateKidPreview.
 * RequestKidPreviewTask then hands its result to drawDiary on success or to showError on failure.
 * The attendance and post adapters feed their view holders; each post holder drives its own
 * food-row adapter and horizontal media adapter, and tapping a media cell opens
 * ParentGalleryActivity. mRequestKidPreviewTask allows only one request at a time, mLastRequest
 * lets enableKidPreview skip reloads within five minutes, and formatString builds every templated
 * text with its inserted values in bold.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.ParentGalleryActivity;
import com.obsatix.kindertap.components.ParentMediaInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Either mPreviewLayout (spinner, texts and lists) or mErrorLayout (title, description and
 * optional retry button) is visible. updateKidPreview, showError and the two notice methods each
 * set both visibilities so that only one of them shows.
 */
public class DiaryPreviewFragment extends Fragment {
    private static final String TAG = "DiaryPreviewFragment";
    /**
     * Bundle keys for the factory arguments. onSaveInstanceState uses its own literal keys
     * ("kidId", "selectedDate", "previewMode") instead.
     */
    private static final String ARG_KID_ID = "ARG_KID_ID";
    private static final String ARG_SELECTED_DATE = "ARG_SELECTED_DATE";
    private static final String ARG_PREVIEW_MODE = "ARG_PREVIEW_MODE";
    private static final String ARG_KID_PREVIEW_ENABLED = "ARG_KID_PREVIEW_ENABLED";
    private static final String ARG_DOWNLOAD_ENABLED = "ARG_DOWNLOAD_ENABLED";

    /**
     * How old the last request must be before a plain enableKidPreview call reloads. It is
     * multiplied by 1000 to compare with millisecond timestamps, giving 300000 ms.
     */
    private static final int UPDATE_AFTER_INTERVAL_SECONDS = 300; // 5 minuti

    /**
     * Sizes in sp for PARENT and CUSTOMER modes. getTextSizeSpStandard and getTextSizeSpSmall pick
     * between these and the TIME_TRACKING pair.
     */
    private static final float TEXT_SIZE_SP_STANDARD_DEFAULT = 14;
    private static final float TEXT_SIZE_SP_SMALL_DEFAULT = 12;

    /**
     * Used only when mPreviewMode is TIME_TRACKING; both sizes are 6 sp above their defaults.
     */
    private static final float TEXT_SIZE_SP_STANDARD_TIME_TRACKING = 20;
    private static final float TEXT_SIZE_SP_SMALL_TIME_TRACKING = 18;

    /**
     * Set on the UI thread in RequestKidPreviewTask.onPreExecute when a request starts, not when
     * it ends. It is null until the first request, and a null value makes enableKidPreview reload.
     */
    private Date mLastRequest;

    /**
     * Non-null only while a request is in flight. attemptRequestKidPreview sets it and refuses to
     * start another; onPostExecute or onCancelled clears it.
     */
    private RequestKidPreviewTask mRequestKidPreviewTask = null;

    private DiaryAttendanceAdapter mDiaryAttendanceAdapter;
    private DiaryPostAdapter mDiaryPostAdapter;

    /**
     * Inputs of the diary request. doInBackground reads them when the task runs, so changes made
     * through the setters apply to the next request, not to one already running.
     */
    private String mKidId;
    private Date mSelectedDate;
    private PreviewMode mPreviewMode;

    /**
     * When false, updateKidPreview shows the temporarily-disabled notice instead of loading.
     * enableKidPreview switches it on and triggers a load.
     */
    private boolean mKidPreviewEnabled;
    /**
     * Passed to each media adapter and from there to the gallery intent. It is false when the
     * argument is absent.
     */
    private boolean mDownloadEnabled;

    /**
     * View references bound in onCreateView. They stay null until then, so every method that
     * writes to them needs the view to exist.
     */
    private View mPreviewLayout;
    private View mErrorLayout;
    private TextView mErrorTitle;
    private TextView mErrorDescription;
    private View mNoDataLayout;
    private TextView mNoDataText;
    private View mWelcomeLayout;
    private TextView mWelcomeText;
    private RecyclerView mAttendancesRecyclerView;
    private RecyclerView mPostsRecyclerView;
    private View mLastEditLayout;
    private TextView mLastEditText;
    private View mLastUpdateLayout;
    private TextView mLastUpdateText;
    private View mPreviewLoading;



    public DiaryPreviewFragment() {
        // Required empty public constructor
    }

    /**
     * Usa questa factory per creare istanze di questo fragment.
     *
     * @param kidId      id kid.
     * @return A new instance of fragment DiaryPreviewFragment.
     */
    public static DiaryPreviewFragment newInstance(String kidId, Date selectedDate, PreviewMode previewMode, boolean showPreviewButton, boolean downloadEnabled) {
        LogUtils.e(TAG, "newInstance");
        DiaryPreviewFragment fragment = new DiaryPreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KID_ID, kidId);
        // The date travels as an ISO 8601 string, and onCreate parses it back with
        // getDateTimeFromString.
        args.putString(ARG_SELECTED_DATE, FormatUtils.getISO8601(selectedDate));
        args.putSerializable(ARG_PREVIEW_MODE, previewMode);
        // The showPreviewButton flag is stored under the preview-enabled key and becomes
        // mKidPreviewEnabled in onCreate.
        args.putBoolean(ARG_KID_PREVIEW_ENABLED, showPreviewButton);
        args.putBoolean(ARG_DOWNLOAD_ENABLED, downloadEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");
        // Saved state takes precedence over the arguments for kid id, date and mode, so values
        // changed through the setters survive recreation.
        if (savedInstanceState != null) {
            setKidId(savedInstanceState.getString("kidId"));
            // onSaveInstanceState writes the date as yyyyMMdd, so after recreation only the day is
            // kept. The request path uses only the day.
            setSelectedDate(FormatUtils.getDateFromString_yyyyMMdd(savedInstanceState.getString("selectedDate")));
            // The enum round-trips through its name(), which onSaveInstanceState writes from
            // mPreviewMode.
            setPreviewMode(PreviewMode.valueOf(savedInstanceState.getString("previewMode")));
        } else if (getArguments() != null) {
            setKidId(getArguments().getString(ARG_KID_ID));
            setSelectedDate(FormatUtils.getDateTimeFromString(getArguments().getString(ARG_SELECTED_DATE)));
            setPreviewMode((PreviewMode) getArguments().getSerializable(ARG_PREVIEW_MODE));
        }
        // The two flags are read from the arguments on every creation, restored or not, because
        // onSaveInstanceState does not store them. A flag turned on by enableKidPreview therefore
        // returns to its argument value after recreation.
        if (getArguments() != null) {
            mKidPreviewEnabled = getArguments().getBoolean(ARG_KID_PREVIEW_ENABLED);
            // The containsKey check gives false for a missing key, which is the same result
            // getBoolean's default would give.
            mDownloadEnabled = (getArguments().containsKey(ARG_DOWNLOAD_ENABLED)) && (getArguments().getBoolean(ARG_DOWNLOAD_ENABLED));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("kidId", getKidId());
        // Only the day part of the selected date is saved; onCreate reads it back with the
        // matching yyyyMMdd parser.
        outState.putString("selectedDate", FormatUtils.getISO8601_yyyyMMdd(getSelectedDate()));
        outState.putString("previewMode", getPreviewMode().name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        LogUtils.e(TAG, "onCreateView");
        View viewRoot = inflater.inflate(R.layout.fragment_diary_preview, container, false);
        mPreviewLayout = viewRoot.findViewById(R.id.preview_layout);
        mNoDataLayout = viewRoot.findViewById(R.id.no_data_layout);
        mNoDataText = (TextView) viewRoot.findViewById(R.id.no_data_text);
        mWelcomeLayout = viewRoot.findViewById(R.id.welcome_layout);
        mWelcomeText = (TextView) viewRoot.findViewById(R.id.welcome_text);
        mAttendancesRecyclerView = (RecyclerView) viewRoot.findViewById(R.id.attendance_recycler_view);
        mPostsRecyclerView = (RecyclerView) viewRoot.findViewById(R.id.post_recycler_view);
        mLastEditLayout = viewRoot.findViewById(R.id.last_edit_layout);
        mLastEditText = (TextView) viewRoot.findViewById(R.id.last_edit_text);
        mLastUpdateLayout = viewRoot.findViewById(R.id.last_update_layout);
        mLastUpdateText = (TextView) viewRoot.findViewById(R.id.last_update_text);
        mPreviewLoading = viewRoot.findViewById(R.id.preview_loading);

        mErrorLayout = viewRoot.findViewById(R.id.error_layout);
        // The title, description and retry button are looked up inside mErrorLayout, not the whole
        // root.
        mErrorTitle = (TextView) mErrorLayout.findViewById(R.id.error_title);
        mErrorDescription = (TextView) mErrorLayout.findViewById(R.id.error_description);
        // The retry button simply reruns updateKidPreview. The two notice methods hide this
        // button, while showError shows it.
        mErrorLayout.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateKidPreview();
            }
        });

        // Both lists use a vertical LinearLayoutManager. Nested scrolling is turned off on each,
        // so neither takes part in nested scrolling with an enclosing scrolling parent.
        LinearLayoutManager diaryAttendanceLinearLayoutManager = new LinearLayoutManager(getContext());
        mAttendancesRecyclerView.setLayoutManager(diaryAttendanceLinearLayoutManager);
        ViewCompat.setNestedScrollingEnabled(mAttendancesRecyclerView, false);
        // The adapters start with null arrays and report zero items until drawDiary supplies data.
        // They keep the Context from this call and cast it to Activity to post updates.
        mDiaryAttendanceAdapter = new DiaryAttendanceAdapter(getContext(), null, null);
        mAttendancesRecyclerView.setAdapter(mDiaryAttendanceAdapter);

        LinearLayoutManager diaryPostLinearLayoutManager = new LinearLayoutManager(getContext());
        mPostsRecyclerView.setLayoutManager(diaryPostLinearLayoutManager);
        ViewCompat.setNestedScrollingEnabled(mPostsRecyclerView, false);
        mDiaryPostAdapter = new DiaryPostAdapter(getContext(), null, null);
        mPostsRecyclerView.setAdapter(mDiaryPostAdapter);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here, not in onCreate, because updateKidPreview writes to the view
        // fields bound in onCreateView.
        updateKidPreview();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Shows the loading state and starts a request, or shows a notice when the preview is disabled
     * or no kid id is set.
     */
    public void updateKidPreview() {
        // The disabled check runs first, so no request starts while the flag is false, even when a
        // kid id is set.
        if (!mKidPreviewEnabled) {
            showInfoKidPreviewTemporaryDisabled();
            return;
        }
        try {
            if (mKidId != null) {
                // The request starts before the visibility changes. attemptRequestKidPreview
                // returns early if a request is already running; that request's onPostExecute then
                // ends this loading state.
                attemptRequestKidPreview();
                // Inside the preview panel only the spinner stays visible, and the error panel is
                // hidden. onPostExecute later hides the spinner, and drawDiary shows the parts
                // that have data.
                mPreviewLoading.setVisibility(View.VISIBLE);
                mNoDataLayout.setVisibility(View.GONE);
                mWelcomeLayout.setVisibility(View.GONE);
                mAttendancesRecyclerView.setVisibility(View.GONE);
                mPostsRecyclerView.setVisibility(View.GONE);
                mLastEditLayout.setVisibility(View.GONE);
                mLastUpdateLayout.setVisibility(View.GONE);
                mPreviewLayout.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
            } else {
                // With no kid id, the notice is shown and no request is made.
                showInfoNoKidSelectedForPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the preview on or refreshes it. If the preview was disabled, it is enabled and loaded;
     * isRefresh forces a load. Otherwise a load happens only when no request was made yet, or the
     * last one started more than UPDATE_AFTER_INTERVAL_SECONDS ago.
     */
    public void enableKidPreview(boolean isRefresh) {
        if (!mKidPreviewEnabled) {
            mKidPreviewEnabled = true;
            updateKidPreview();
        } else if (isRefresh) {
            LogUtils.e(TAG, "updateKidPreview for FORCE UPDATE");
            updateKidPreview();
        } else {
            // Example: a request started at 10:00:00. A call at 10:04:59 gives 299000 ms, which is
            // not above 300000, so nothing happens. A call at 10:05:01 gives 301000 ms and
            // reloads.
            if (mLastRequest == null ||
                    (FormatUtils.getCurrentDateTime().getTime() - mLastRequest.getTime()) > (UPDATE_AFTER_INTERVAL_SECONDS * 1000)) {
                LogUtils.e(TAG, "updateKidPreview after UPDATE_AFTER_INTERVAL_SECONDS");
                updateKidPreview();
            }
        }
    }

    /**
     * Starts the background request unless one is already running. The task reference is the only
     * guard, and it is cleared when the task finishes or is cancelled.
     */
    public void attemptRequestKidPreview() {
        LogUtils.e(TAG, "attemptRequestKidPreview");
        if (mRequestKidPreviewTask != null) {
            return;
        }
        LogUtils.e(TAG, "attemptRequestKidPreview - START REQUEST");
        // The task gets the fragment's current Context for RequestUtils.makeRequest. execute runs
        // onPreExecute at once, which stamps mLastRequest and captures the customer code.
        mRequestKidPreviewTask = new RequestKidPreviewTask(getContext());
        mRequestKidPreviewTask.execute((Void) null);
    }

    /**
     * Shows a request error with the retry button visible. The texts come from the RequestResult
     * passed in from onPostExecute.
     */
    private void showError(String errorTitle, String errorDescription) {
        mErrorTitle.setText(errorTitle);
        mErrorDescription.setText(errorDescription);
        mPreviewLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mErrorLayout.findViewById(R.id.error_button).setVisibility(View.VISIBLE);
    }

    private void showInfoNoKidSelectedForPreview() {
        // Does nothing while the view is not yet bound, since mErrorTitle is set in onCreateView.
        if (mErrorTitle != null) {
            mErrorTitle.setText(App.getContext().getString(R.string.diary_preview_no_kid_info_title));
            mErrorDescription.setText(App.getContext().getString(R.string.diary_preview_no_kid_info_description));
            mPreviewLayout.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorLayout.findViewById(R.id.error_button).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the temporarily-disabled notice in the error panel with the retry button hidden.
     * enableKidPreview is the way out of this state.
     */
    private void showInfoKidPreviewTemporaryDisabled() {
        mErrorTitle.setText(App.getContext().getString(R.string.diary_preview_temporary_disabled_info_title));
        mErrorDescription.setText(App.getContext().getString(R.string.diary_preview_temporary_disabled_info_description));
        mPreviewLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mErrorLayout.findViewById(R.id.error_button).setVisibility(View.GONE);
    }

    /**
     * Takes effect on the next request. Call updateKidPreview, or enableKidPreview with isRefresh
     * true, to load the new kid.
     */
    public void setKidId(String kidId) {
        mKidId = kidId;
    }

    public String getKidId() {
        return mKidId;
    }

    /**
     * Like setKidId, the new date is used only by the next request.
     */
    public void setSelectedDate(Date selectedDate) {
        mSelectedDate = selectedDate;
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * The mode also chooses the device value sent in the request, the adult-name lookup in
     * drawDiary, the text sizes and the analytics category.
     */
    public void setPreviewMode(PreviewMode previewMode) {
        mPreviewMode = previewMode;
    }

    public PreviewMode getPreviewMode() {
        return mPreviewMode;
    }

    /**
     * Renders a successful diary response. It reads the optional kid, posts, attendances and dates
     * entries and greets the current adult by the friendly name from the kid's relations when one
     * matches. It then shows either the no-data text, or the welcome text with the non-empty
     * lists, followed by the last-edit and last-update lines.
     */
    private void drawDiary(JSONObject diaryResponse) {
        JSONObject kid = diaryResponse.optJSONObject("kid");
        JSONArray posts = diaryResponse.optJSONArray("posts");
        JSONArray attendances = diaryResponse.optJSONArray("attendances");
        JSONObject dates = diaryResponse.optJSONObject("dates");
        JSONArray kidRelations = kid != null ? kid.optJSONArray("relations") : null;

        // All optional parts are hidden first, so a second draw does not leave parts of the
        // previous response visible.
        mNoDataLayout.setVisibility(View.GONE);
        mWelcomeLayout.setVisibility(View.GONE);
        mAttendancesRecyclerView.setVisibility(View.GONE);
        mPostsRecyclerView.setVisibility(View.GONE);
        mLastEditLayout.setVisibility(View.GONE);
        mLastUpdateLayout.setVisibility(View.GONE);

        // Only PARENT mode looks up the logged-in adult. Other modes use the literal "---", so the
        // friendly name stays empty unless a relation's adult field equals that string.
        String currentAdultId = mPreviewMode == PreviewMode.PARENT ? ParentAppUtils.getCurrentAdultId() : "---";
        String currentAdultFriendlyName = "";
        // The first relation whose adult matches the id gives the friendly name. Relations that
        // are not JSON objects are skipped.
        if (kidRelations != null && currentAdultId != null) {
            for (int i = 0; i < kidRelations.length(); i++) {
                JSONObject relation = kidRelations.optJSONObject(i);
                if (relation != null && currentAdultId.equals(relation.optString("adult", ""))) {
                    currentAdultFriendlyName = relation.optString("friendly", "");
                    break;
                }
            }
        }
        // The no-data case needs both arrays to be missing or empty. Example: posts [] with
        // attendances absent gives the no-data text, while one attendance and no posts gives the
        // welcome text with only the attendance list.
        if ((posts == null || posts.length() == 0) && (attendances == null || attendances.length() == 0)) {
            if (currentAdultFriendlyName != null && currentAdultFriendlyName.length() > 0) {
                // The friendly name is capitalized through printCapitalize here and inserted as
                // the only bold value of the template.
                mNoDataText.setText(formatString(App.getContext().getString(R.string.diary_text_no_data_name), Arrays.asList(FormatUtils.printCapitalize(currentAdultFriendlyName))));
            } else {
                mNoDataText.setText(formatString(App.getContext().getString(R.string.diary_text_no_data), null));
            }
            mNoDataLayout.setVisibility(View.VISIBLE);
        } else {
            if (currentAdultFriendlyName != null && currentAdultFriendlyName.length() > 0) {
                // Here the friendly name is inserted as received, without printCapitalize.
                mWelcomeText.setText(formatString(App.getContext().getString(R.string.diary_text_welcome_name), Arrays.asList(currentAdultFriendlyName)));
            } else {
                mWelcomeText.setText(formatString(App.getContext().getString(R.string.diary_text_welcome), null));
            }
            mWelcomeLayout.setVisibility(View.VISIBLE);
            // Each list is filled and shown only when its array has entries. The kid object goes
            // to the adapters for gender wording and for the food rows.
            if (attendances != null && attendances.length() > 0) {
                mDiaryAttendanceAdapter.setDiaryAttendanceArray(attendances, kid);
                mAttendancesRecyclerView.setVisibility(View.VISIBLE);
            }
            if (posts != null && posts.length() > 0) {
                mDiaryPostAdapter.setDiaryPostArray(posts, kid);
                mPostsRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        // Without a dates object, neither date line appears.
        if (dates != null) {
            String lastEditDate = dates.optString("lastEdit", "");
            String lastEditDatePrint = dates.optString("lastEditPrint");
            String currentDatePrint = dates.optString("currDatePrint");
            // The raw lastEdit value decides whether the line appears, but the printed
            // lastEditPrint value is what is shown.
            if (lastEditDate.length() > 0) {
                mLastEditText.setText(formatString(App.getContext().getString(R.string.diary_text_last_edit), Arrays.asList(lastEditDatePrint)));
                mLastEditLayout.setVisibility(View.VISIBLE);
            }
            // The last-update line is shown whenever dates exists. It uses currDatePrint, which
            // becomes an empty string if that key is missing.
            mLastUpdateText.setText(formatString(App.getContext().getString(R.string.diary_text_last_update), Arrays.asList(currentDatePrint)));
            mLastUpdateLayout.setVisibility(View.VISIBLE);
        }

        // Sizes are set on every draw from the current mode: 14 and 12 sp by default, 20 and 18 sp
        // in TIME_TRACKING.
        mNoDataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
        mWelcomeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
        mLastEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpSmall());
        mLastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpSmall());
    }

    /**
     * The view holders call this too, so every list row follows the mode.
     */
    private float getTextSizeSpStandard() {
        if (mPreviewMode == PreviewMode.TIME_TRACKING) {
            return TEXT_SIZE_SP_STANDARD_TIME_TRACKING;
        }
        return TEXT_SIZE_SP_STANDARD_DEFAULT;
    }

    private float getTextSizeSpSmall() {
        if (mPreviewMode == PreviewMode.TIME_TRACKING) {
            return TEXT_SIZE_SP_SMALL_TIME_TRACKING;
        }
        return TEXT_SIZE_SP_SMALL_DEFAULT;
    }

    // Replaces each "{{value}}" placeholder with the matching value and makes the inserted values bold
    private SpannableStringBuilder formatString(String formattedText, List<String> newValues) {
        String originalValue = "{{value}}";
        String finalText = "";
        Map<Integer, Integer> newTagLocs = new ArrayMap<>();
        // The split keeps empty tokens, so a template that starts or ends with the placeholder
        // still yields a segment on that side. With k placeholders there are k + 1 segments, and
        // value i lines up with placeholder i.
        String[] formattedValues = StringUtils.splitByWholeSeparatorPreserveAllTokens(formattedText, originalValue);
        // Example: "Hi {{value}}, welcome {{value}}!" with ["Mum", "Dad"] splits into "Hi ", ",
        // welcome " and "!". After "Hi ", the span (3, 6) is recorded and Mum is added; after ",
        // welcome ", the span (16, 19) is recorded and Dad is added. "!" gets nothing because the
        // list has only two entries, giving "Hi Mum, welcome Dad!" with both words bold.
        for (int i = 0; i < formattedValues.length; i++) {
            finalText += formattedValues[i];
            // A value is added after segment i only when the list has a non-null entry at i. A
            // null list or null entry leaves that placeholder empty, and an entry at the last
            // segment's index would be appended after it.
            if (newValues != null && newValues.size() > i && newValues.get(i) != null) {
                newTagLocs.put(finalText.length(), finalText.length() + newValues.get(i).length());
                finalText += newValues.get(i);
            }
        }
        SpannableStringBuilder str = new SpannableStringBuilder(finalText);
        // Each span runs from the recorded start offset to its end offset. The exclusive flags
        // keep text inserted at either edge from becoming bold.
        for (int loc : newTagLocs.keySet()) {
            str.setSpan(new StyleSpan(Typeface.BOLD), loc, newTagLocs.get(loc), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    /**
     * Who is viewing. CUSTOMER selects the customer device value and analytics family; PARENT
     * selects the parent ones and the adult-name lookup; TIME_TRACKING uses the customer analytics
     * family, the parent device value and larger text.
     */
    public enum PreviewMode {
        PARENT, CUSTOMER, TIME_TRACKING
    }

    // ----------------------------
    // - - - - NETWORK TASKS - - -
    // ----------------------------

    /**
     * Represents an asynchronous update kid preview request
     */
    private class RequestKidPreviewTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * A non-static inner task: it reads and writes the fragment's fields and views directly.
         * It keeps the request result in its own fields between doInBackground and onPostExecute.
         */
        private final Context tContext;
        private RequestResult tConnResult;
        private JSONObject jsonResponse;
        private String tCustomerCode;

        RequestKidPreviewTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            // The timestamp marks the start of this request and drives the five-minute check in
            // enableKidPreview.
            mLastRequest = FormatUtils.getCurrentDateTime();
            // The customer code is captured here on the UI thread, before the background step
            // builds the path.
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The tokens of the resource path template are replaced literally with the customer
            // code, the kid id (empty if null), the day as yyyyMMdd, the app version name and a
            // device value. The device value is android-customer only in CUSTOMER mode.
            String requestPath = App.getContext().getString(R.string.request_path_diary).
                    replace("$CUSTOMER", tCustomerCode).
                    replace("(kid)", mKidId != null ? mKidId : "").
                    replace("(date)", FormatUtils.getISO8601_yyyyMMdd(mSelectedDate)).
                    replace("(device)", mPreviewMode == PreviewMode.CUSTOMER ? "android-customer" : "android-parent").
                    replace("(version)", App.getVersionName());
            // The path is appended to the base API URL. The request is a GET with a form content
            // type and no body.
            String requestUrl = RequestUtils.REQUEST_URL_API_BASE + requestPath;
            String requestContentType = "application/x-www-form-urlencoded";

            tConnResult = RequestUtils.makeRequest(tContext, "GET", requestUrl, requestContentType, null);
            // Success needs both HTTP 200 and a parsed JSON object. A 200 without one is marked as
            // a GENERAL error, so onPostExecute has an error to show.
            if (tConnResult.responseCode == HttpURLConnection.HTTP_OK) {
                // Abbiamo ricevuto una connessione stabile dal server
                if (tConnResult.responseJSONObject != null) {
                    jsonResponse = tConnResult.responseJSONObject;
                    return true;
                } else {
                    tConnResult.error = RequestResult.RequestError.GENERAL;
                }
            }
            // Any other response code returns false, with whatever error makeRequest recorded in
            // tConnResult.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so the retry button or another call can start a new request whatever
            // the outcome.
            mRequestKidPreviewTask = null;
            if (success) {
                // The spinner is hidden before drawing, leaving only the parts drawDiary makes
                // visible.
                mPreviewLoading.setVisibility(View.GONE);
                drawDiary(jsonResponse);
                if (mPreviewMode == PreviewMode.CUSTOMER) {
                    // Sends one analytics event per successful load. TIME_TRACKING is counted in
                    // the customer family under its own category.
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_VIEW, GoogleAnalyticsUtils.Action.GET);
                } else if (mPreviewMode == PreviewMode.PARENT) {
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.DIARY_VIEW, GoogleAnalyticsUtils.Action.GET);
                } else if (mPreviewMode == PreviewMode.TIME_TRACKING) {
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.TIME_TRACKING_DIARY_VIEW, GoogleAnalyticsUtils.Action.GET);
                }
            } else {
                // Any failure shows the error panel with the RequestResult texts. Only
                // NOT_REACHABLE and TIMEOUT also send an analytics event, chosen by mode as on
                // success.
                showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());
                if (tConnResult.error == RequestResult.RequestError.NOT_REACHABLE) {
                    if (mPreviewMode == PreviewMode.CUSTOMER) {
                        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_VIEW_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                    } else if (mPreviewMode == PreviewMode.PARENT) {
                        GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.DIARY_VIEW_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                    } else if (mPreviewMode == PreviewMode.TIME_TRACKING) {
                        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.TIME_TRACKING_DIARY_VIEW_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                    }
                } else if (tConnResult.error == RequestResult.RequestError.TIMEOUT) {
                    if (mPreviewMode == PreviewMode.CUSTOMER) {
                        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_VIEW_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
                    } else if (mPreviewMode == PreviewMode.PARENT) {
                        GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.DIARY_VIEW_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
                    } else if (mPreviewMode == PreviewMode.TIME_TRACKING) {
                        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.TIME_TRACKING_DIARY_VIEW_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the reference on cancel lets a later attemptRequestKidPreview start a fresh
            // task.
            mRequestKidPreviewTask = null;
        }
    }

    // ----------------------------
    // ---- DIARY ATTENDANCE ------
    // ----------------------------

    private class DiaryAttendanceAdapter extends RecyclerView.Adapter<DiaryAttendanceViewHolder> {

        /**
         * Holds the attendances array and kid object from the last response. context is the
         * fragment's Context from onCreateView and is cast to Activity to post updates.
         */
        private Context context = null;
        private JSONArray attendanceArray = null;
        private JSONObject kidJson = null;

        public DiaryAttendanceAdapter(Context context, JSONArray attendanceArray, JSONObject kidJson) {
            this.context = context;
            this.attendanceArray = attendanceArray;
            this.kidJson = kidJson;
        }

        /**
         * Replaces both references and requests a full redraw. runOnUiThread runs the notify at
         * once when already on the UI thread, as it is when drawDiary calls this from
         * onPostExecute.
         */
        public void setDiaryAttendanceArray(JSONArray attendanceArray, JSONObject kidJson) {
            this.attendanceArray = attendanceArray;
            this.kidJson = kidJson;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null for a missing array or an index at or past the end, instead of throwing.
         */
        public Object getItem(int index) {
            Object myItem = null;
            if (attendanceArray != null && attendanceArray.length() > index) {
                myItem = attendanceArray.opt(index);
            }
            return myItem;
        }

        @Override
        public DiaryAttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_diary_preview_attendance_row, parent, false);
            // The holder gets the kid object current at creation. onBindViewHolder refreshes it
            // because holders are reused across responses.
            return new DiaryAttendanceViewHolder(context, kidJson, v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(DiaryAttendanceViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            JSONObject myItem = ((JSONObject) getItem(position));
            // Reassigned on every bind, so a recycled holder reads gender from the latest kid, not
            // the one it was created with.
            holder.kidJson = kidJson;
            holder.bindDiaryAttendance(myItem);
        }

        // return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Zero items while no array is set, so the list is empty before the first response.
            if (attendanceArray != null) {
                return attendanceArray.length();
            }
            return 0;
        }
    }

    /**
     * One attendance row: an icon plus optional arrival and departure lines. The wording depends
     * on the kid's gender and on whether an adult is named.
     */
    class DiaryAttendanceViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private JSONObject kidJson;
        private JSONObject attendanceObject;
        private final ImageView mImage;
        private final TextView mInDescription;
        private final TextView mOutDescription;

        public DiaryAttendanceViewHolder(Context context, JSONObject kidJson, View view) {
            super(view);
            this.context = context;
            this.kidJson = kidJson;
            mImage = (ImageView) view.findViewById(R.id.attendance_image);
            mInDescription = (TextView) view.findViewById(R.id.in_description);
            mOutDescription = (TextView) view.findViewById(R.id.out_description);
        }

        /**
         * Builds the two lines from inDate, outDate, their printed forms and the adults. Each line
         * is shown only when its raw date is non-empty.
         */
        public void bindDiaryAttendance(JSONObject diaryAttendance) {
            attendanceObject = diaryAttendance;
            try {
                Drawable imageDrawable = null;
                // The icon is the same for every row. An OutOfMemoryError while loading it is
                // printed, and the row is drawn without the icon.
                imageDrawable = ContextCompat.getDrawable(context, R.drawable.ic_diary_attendance);
                mImage.setImageDrawable(imageDrawable);
            } catch (OutOfMemoryError e) {
                //log the exception
                e.printStackTrace();
            }
            // optString turns a JSON null into the text "null", and replace removes it, so a null
            // date counts as missing. Example: inDate null gives "", which hides the arrival line.
            String inDate = attendanceObject.optString("inDate", "").replace("null", "");
            String outDate = attendanceObject.optString("outDate", "").replace("null", "");
            String inDatePrint;
            String inAdult;
            String outDatePrint;
            String outAdult;
            if (inDate.length() > 0) {
                inAdult = attendanceObject.optString("inAdult", "");
                inDatePrint = attendanceObject.optString("inDatePrint", "");
                // With an adult name, the template gets two bold values, time then adult; without
                // one, only the time. Example: inDatePrint "08:30" and inAdult "Mum" fill the
                // adult template for the kid's gender.
                if (inAdult.length() > 0) {
                    if (isMale()) {
                        mInDescription.setText(formatString(App.getContext().getString(R.string.diary_text_attendances_in_adult_m), Arrays.asList(inDatePrint, inAdult)));
                    } else {
                        mInDescription.setText(formatString(App.getContext().getString(R.string.diary_text_attendances_in_adult_f), Arrays.asList(inDatePrint, inAdult)));
                    }
                } else {
                    if (isMale()) {
                        mInDescription.setText(formatString(App.getContext().getString(R.string.diary_text_attendances_in_m), Arrays.asList(inDatePrint)));
                    } else {
                        mInDescription.setText(formatString(App.getContext().getString(R.string.diary_text_attendances_in_f), Arrays.asList(inDatePrint)));
                    }
                }
                mInDescription.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly, so a recycled row does not keep the previous row's line.
                mInDescription.setVisibility(View.GONE);
            }
            if (outDate.length() > 0) {
                outAdult = attendanceObject.optString("outAdult", "");
                outDatePrint = attendanceObject.optString("outDatePrint", "");
                if (outAdult.length() > 0) {
                    if (isMale()) {
                        mOutDescription.setText(formatString(App.getContext().getString(R.string.diary_text_attendances_out_adult_m), Arrays.asList(outDatePrint, outAdult)));
                    } else {
                        mOutDescription.setText(formatString(App.getContext().getString(R.string.diary_text_attendances_out_adult_f), Arrays.asList(outDatePrint, outAdult)));
                    }
                } else {
                    if (isMale()) {
                        mOutDescription.setText(formatString(App.getContext().getString(R.string.diary_text_attendances_out_m), Arrays.asList(outDatePrint)));
                    } else {
                        mOutDescription.setText(formatString(App.getContext().getString(R.string.diary_text_attendances_out_f), Arrays.asList(outDatePrint)));
                    }
                }
                mOutDescription.setVisibility(View.VISIBLE);
            } else {
                mOutDescription.setVisibility(View.GONE);
            }
            // Sizes follow the fragment's mode on each bind.
            mInDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
            mOutDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
        }

        /**
         * Gender comes from the kid object, and the comparison ignores case. A missing gender
         * counts as male, and any value other than "m" picks the female wording.
         */
        private boolean isMale() {
            return kidJson.optString("gender", "m").toLowerCase().equals("m");
        }
    }

    // ----------------------------
    // ------- DIARY POST ---------
    // ----------------------------

    private class DiaryPostAdapter extends RecyclerView.Adapter<DiaryPostViewHolder> {
        /**
         * Works like the attendance adapter, but each of its holders builds its own nested food
         * and media lists.
         */
        private Context context = null;
        private JSONArray postArray = null;
        private JSONObject kidJson = null;

        DiaryPostAdapter(Context context, JSONArray postArray, JSONObject kidJson) {
            this.context = context;
            this.postArray = postArray;
            this.kidJson = kidJson;
        }

        /**
         * Stores the new posts and kid, then redraws through the UI thread as the attendance
         * adapter does.
         */
        void setDiaryPostArray(JSONArray postArray, JSONObject kid) {
            this.postArray = postArray;
            this.kidJson = kid;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public Object getItem(int index) {
            Object myItem = null;
            if (postArray != null && postArray.length() > index) {
                myItem = postArray.opt(index);
            }
            return myItem;
        }

        @Override
        public DiaryPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_diary_preview_post_row, parent, false);
            // The holder receives the fragment's download flag for its media list, and the kid as
            // it is when the holder is created.
            return new DiaryPostViewHolder(context, kidJson, v, mDownloadEnabled);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(DiaryPostViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            JSONObject myItem = ((JSONObject) getItem(position));
            // The holder's kid is left as set at creation and passed on to its food rows.
            holder.bindDiaryPost(myItem);
        }

        // return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            if (postArray != null) {
                return postArray.length();
            }
            return 0;
        }
    }

    /**
     * One post card: icon, title, optional body texts, edit note, hidden notice, and nested food
     * and media lists. bindDiaryPost resets and fills all of them for each post.
     */
    class DiaryPostViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private JSONObject kid;
        private JSONObject post;
        private final View mPostCard;
        private final View mPostCardContent;
        private final ImageView mImage;
        private final TextView mTitle;
        private final TextView mPostTextIntro;
        private final TextView mPostTextContent;
        private final TextView mKidTextIntro;
        private final TextView mKidTextContent;
        private final View mPostEditsLayout;
        private final TextView mPostEditsContent;
        private final View mHiddenLayout;
        private final TextView mHiddenNoAttendance;
        private final TextView mHiddenAtTime;

        /**
         * Each holder owns one food adapter and one media adapter, created once and refilled on
         * every bind.
         */
        private final RecyclerView mPostFoodRecyclerView;
        private final RecyclerView mPostMediaRecyclerView;
        private PostFoodAdapter mPostFoodAdapter;
        private PostMediaAdapter mPostMediaAdapter;

        DiaryPostViewHolder(Context context, JSONObject kid, View view, boolean downloadEnabled) {
            super(view);
            this.context = context;
            this.kid = kid;
            mPostCard = view.findViewById(R.id.post_card);
            mPostCardContent = view.findViewById(R.id.post_card_content);
            mImage = view.findViewById(R.id.post_image);
            mTitle = view.findViewById(R.id.post_title);
            mPostTextIntro = view.findViewById(R.id.post_text_intro);
            mPostTextContent = view.findViewById(R.id.post_text_content);
            mKidTextIntro = view.findViewById(R.id.post_kid_text_intro);
            mKidTextContent = view.findViewById(R.id.post_kid_text_content);
            mPostEditsLayout = view.findViewById(R.id.post_edits_layout);
            mPostEditsContent = view.findViewById(R.id.post_edits_content);
            mHiddenLayout = view.findViewById(R.id.post_hidden_layout);
            mHiddenNoAttendance = view.findViewById(R.id.post_hidden_no_attendance);
            mHiddenAtTime = view.findViewById(R.id.post_hidden_at_time);

            mPostFoodRecyclerView = (RecyclerView) view.findViewById(R.id.post_food_recycler_view);
            mPostMediaRecyclerView = (RecyclerView) view.findViewById(R.id.post_media_recycler_view);
            // Food rows stack vertically inside the card with nested scrolling off; media cells
            // scroll horizontally.
            mPostFoodRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            ViewCompat.setNestedScrollingEnabled(mPostFoodRecyclerView, false);
            mPostFoodAdapter = new PostFoodAdapter(context, null, null, null);
            mPostFoodRecyclerView.setAdapter(mPostFoodAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mPostMediaRecyclerView.setLayoutManager(layoutManager);
            // The media adapter needs an Activity to start the gallery and post its updates, so it
            // gets the fragment's activity.
            mPostMediaAdapter = new PostMediaAdapter(getActivity(), null, downloadEnabled);
            mPostMediaRecyclerView.setAdapter(mPostMediaAdapter);
        }

        /**
         * Fills the card from one post. It resets the hidden state and picks an icon and a title
         * by subtype. It then shows either food rows (meal subtypes) or text bodies, followed by
         * the latest edit note and any media.
         */
        void bindDiaryPost(JSONObject diaryPost) {
            post = diaryPost;
            // Alpha and hidden views are reset first, because a recycled card may have shown a
            // hidden post before.
            mPostCard.setAlpha(1f);
            mPostCardContent.setAlpha(1f);
            mHiddenLayout.setVisibility(View.GONE);
            mHiddenNoAttendance.setVisibility(View.GONE);
            mHiddenAtTime.setVisibility(View.GONE);
            // Each post is read as carrying a tempHide object. hidden dims the card (0.8) and its
            // content (0.5); noAttendance and atTime each add their own notice line under it.
            boolean isHidden = post.optJSONObject("tempHide").optBoolean("hidden", false);
            boolean hiddenNoAttendance = post.optJSONObject("tempHide").optBoolean("noAttendance", false);
            String hiddenAtTime = post.optJSONObject("tempHide").optString("atTime", "");
            if (isHidden) {
                mPostCard.setAlpha(0.8f);
                mPostCardContent.setAlpha(0.5f);
                mHiddenLayout.setVisibility(View.VISIBLE);
                if (hiddenNoAttendance) {
                    mHiddenNoAttendance.setText(formatString(App.getContext().getString(R.string.diary_text_post_hidden_no_attendance), null));
                    mHiddenNoAttendance.setVisibility(View.VISIBLE);
                }
                if (hiddenAtTime.length() > 0) {
                    mHiddenAtTime.setText(formatString(App.getContext().getString(R.string.diary_text_post_hidden_at_time), Arrays.asList(hiddenAtTime)));
                    mHiddenAtTime.setVisibility(View.VISIBLE);
                }
            }

            // Eleven subtypes have an icon. Any other subtype clears the image, so a recycled card
            // does not keep an old icon.
            String subtype = post.optString("subtype", "");
            try {
                if ("notice".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_notice));
                } else if ("generic".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_generic));
                } else if ("snackMorning".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_snack_morning));
                } else if ("activity".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_activity));
                } else if ("lunch".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_lunch));
                } else if ("nap".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_nap));
                } else if ("pee".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_pee));
                } else if ("poo".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_poo));
                } else if ("snackAfternoon".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_snack_afternoon));
                } else if ("dinner".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_dinner));
                } else if ("medias".equals(subtype)) {
                    mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_diary_medias));
                }  else {
                    mImage.setImageDrawable(null);
                }
            } catch (OutOfMemoryError e) {
                //log the exception
                e.printStackTrace();
                // On OutOfMemoryError the image is cleared instead of keeping a stale icon.
                mImage.setImageDrawable(null);
            }

            String datePrint = post.optString("datePrint", "");
            String dateStopPrint = post.optString("dateStopPrint", "");
            // nameLong falls back to name, then to an empty string; the place name uses the same
            // fallback.
            String nameLong = post.optString("nameLong", post.optString("name", ""));
            JSONObject place = post.optJSONObject("place");
            String placeName = "";
            if (place != null) {
                placeName = place.optString("nameLong", place.optString("name", ""));
            }
            // Starts empty, so a subtype with no title branch shows a blank title.
            SpannableStringBuilder title = new SpannableStringBuilder("");
            if ("notice".equals(subtype)) {
                title = formatString(App.getContext().getString(R.string.diary_text_header_notice), null);
            } else if ("generic".equals(subtype)) {
                title = formatString(App.getContext().getString(R.string.diary_text_header_generic), null);
            } else if ("activity".equals(subtype)) {
                // Activities have four header variants, chosen by whether a stop time and a place
                // are present. Example: datePrint 10:00, no stop time and place "Garden" pick the
                // start-time-and-place template with [10:00, name, Garden].
                if (dateStopPrint.length() > 0) {
                    if (placeName.length() > 0) {
                        title = formatString(App.getContext().getString(R.string.diary_text_header_activity_start_stop_time_and_place), Arrays.asList(datePrint, dateStopPrint, nameLong, placeName));
                    } else {
                        title = formatString(App.getContext().getString(R.string.diary_text_header_activity_start_stop_time), Arrays.asList(datePrint, dateStopPrint, nameLong));
                    }
                } else {
                    if (placeName.length() > 0) {
                        title = formatString(App.getContext().getString(R.string.diary_text_header_activity_start_time_and_place), Arrays.asList(datePrint, nameLong, placeName));
                    } else {
                        title = formatString(App.getContext().getString(R.string.diary_text_header_activity_start_time), Arrays.asList(datePrint, nameLong));
                    }
                }
            } else if ("snackMorning".equals(subtype)) {
                // Each of the four meal subtypes picks a start-only or a start-stop template,
                // depending on whether dateStopPrint is empty.
                if (dateStopPrint.length() > 0) {
                    title = formatString(App.getContext().getString(R.string.diary_text_header_snack_morning_start_stop_time), Arrays.asList(datePrint, dateStopPrint));
                } else {
                    title = formatString(App.getContext().getString(R.string.diary_text_header_snack_morning_start_time), Arrays.asList(datePrint));
                }
            } else if ("lunch".equals(subtype)) {
                if (dateStopPrint.length() > 0) {
                    title = formatString(App.getContext().getString(R.string.diary_text_header_lunch_start_stop_time), Arrays.asList(datePrint, dateStopPrint));
                } else {
                    title = formatString(App.getContext().getString(R.string.diary_text_header_lunch_start_time), Arrays.asList(datePrint));
                }
            } else if ("snackAfternoon".equals(subtype)) {
                if (dateStopPrint.length() > 0) {
                    title = formatString(App.getContext().getString(R.string.diary_text_header_snack_afternoon_start_stop_time), Arrays.asList(datePrint, dateStopPrint));
                } else {
                    title = formatString(App.getContext().getString(R.string.diary_text_header_snack_afternoon_start_time), Arrays.asList(datePrint));
                }
            } else if ("dinner".equals(subtype)) {
                if (dateStopPrint.length() > 0) {
                    title = formatString(App.getContext().getString(R.string.diary_text_header_dinner_start_stop_time), Arrays.asList(datePrint, dateStopPrint));
                } else {
                    title = formatString(App.getContext().getString(R.string.diary_text_header_dinner_start_time), Arrays.asList(datePrint));
                }
            } else if ("nap".equals(subtype)) {
                // For naps, the stop time comes from the post's kid object, replacing the value
                // read from the post above; that kid object is expected to be present.
                dateStopPrint = post.optJSONObject("kid").optString("dateStopPrint", "");
                if (dateStopPrint.length() > 0) {
                    title = formatString(App.getContext().getString(R.string.diary_text_header_nap_start_stop_time), Arrays.asList(datePrint, dateStopPrint));
                } else {
                    title = formatString(App.getContext().getString(R.string.diary_text_header_nap_start_time), Arrays.asList(datePrint));
                }
            } else if ("pee".equals(subtype)) {
                String completion = App.getContext().getString(R.string.diary_text_header_pee_name_completion);
                // Pee and poo titles combine a fixed completion word from resources with the
                // quantity text from the post's kid.qty object.
                String qty = post.optJSONObject("kid").optJSONObject("qty").optString("text");
                title = formatString(App.getContext().getString(R.string.diary_text_header_pee), Arrays.asList(completion, qty));
            } else if ("poo".equals(subtype)) {
                String completion = App.getContext().getString(R.string.diary_text_header_poo_name_completion);
                String qty = post.optJSONObject("kid").optJSONObject("qty").optString("text");
                title = formatString(App.getContext().getString(R.string.diary_text_header_poo), Arrays.asList(completion, qty));
            } else if ("medias".equals(subtype)) {
                title = formatString(App.getContext().getString(R.string.diary_text_header_medias), null);
            }
            mTitle.setText(title);
            // All body parts are hidden before deciding which to show, for the same recycling
            // reason as the hidden state.
            mPostTextIntro.setVisibility(View.GONE);
            mPostTextContent.setVisibility(View.GONE);
            mKidTextIntro.setVisibility(View.GONE);
            mKidTextContent.setVisibility(View.GONE);
            mPostFoodRecyclerView.setVisibility(View.GONE);
            // Meal subtypes list their subposts as food rows and show no text bodies. A missing
            // subposts array leaves the food list hidden.
            if ("snackMorning".equals(subtype)
                    || "lunch".equals(subtype)
                    || "snackAfternoon".equals(subtype)
                    || "dinner".equals(subtype)) {
                JSONArray subposts = post.optJSONArray("subposts");
                if (subposts != null) {
                    mPostFoodAdapter.setPostFoodArray(subposts, kid, post);
                    mPostFoodRecyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                String postText = post.optString("text", "");
                // The kid-specific text is read only when the post has a kid object; otherwise it
                // counts as empty.
                String kidPostText = post.optJSONObject("kid") != null ? post.optJSONObject("kid").optString("text", "") : "";
                if (postText.length() > 0) {
                    // The intro label before the post text is skipped for generic and notice
                    // posts.
                    if (!("generic".equals(subtype)) && !("notice".equals(subtype))) {
                        mPostTextIntro.setText(formatString(App.getContext().getString(R.string.diary_text_body_text), null));
                        mPostTextIntro.setVisibility(View.VISIBLE);
                    }
                    mPostTextContent.setText(postText);
                    mPostTextContent.setVisibility(View.VISIBLE);
                }
                if (kidPostText.length() > 0) {
                    mKidTextIntro.setText(formatString(App.getContext().getString(R.string.diary_text_body_kid_text), null));
                    mKidTextIntro.setVisibility(View.VISIBLE);
                    mKidTextContent.setText(kidPostText);
                    mKidTextContent.setVisibility(View.VISIBLE);
                }
            }
            mPostEditsLayout.setVisibility(View.GONE);
            JSONArray edits = post.optJSONArray("edits");
            if (edits != null && edits.length() > 0) {
                // Only the first edit entry is shown. op defaults to "m", and an op other than c,
                // m, d or r leaves an empty text while the edit layout is still shown.
                String operation = edits.optJSONObject(0).optString("op", "m");
                String editText = "";
                if ("c".equals(operation)) {
                    editText = App.getContext().getString(R.string.diary_text_edits_c);
                } else if ("m".equals(operation)) {
                    editText = App.getContext().getString(R.string.diary_text_edits_m);
                } else if ("d".equals(operation)) {
                    editText = App.getContext().getString(R.string.diary_text_edits_d);
                } else if ("r".equals(operation)) {
                    editText = App.getContext().getString(R.string.diary_text_edits_r);
                }
                // The adult name and date fill the template by plain replacement, so, unlike
                // formatString, nothing is made bold.
                editText = editText.
                        replace("{{adult}}", edits.optJSONObject(0).optJSONObject("adult").optString("name", "")).
                        replace("{{date}}", edits.optJSONObject(0).optString("datePrint", ""));
                mPostEditsContent.setText(editText);
                mPostEditsLayout.setVisibility(View.VISIBLE);
            }
            mPostMediaRecyclerView.setVisibility(View.GONE);
            // Media come from tempMedias, and the list appears only with at least one entry.
            JSONArray medias = post.optJSONArray("tempMedias");
            if (medias != null && medias.length() > 0) {
                mPostMediaAdapter.setItemList(medias);
                mPostMediaRecyclerView.setVisibility(View.VISIBLE);
            }

            // Text sizes are reapplied on each bind from the fragment's mode.
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
            mPostTextIntro.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
            mPostTextContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
            mKidTextIntro.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
            mKidTextContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
        }
    }

    // ----------------------------
    // ---- DIARY POST -> FOOD ----
    // ----------------------------

    private class PostFoodAdapter extends RecyclerView.Adapter<PostFoodViewHolder> {

        /**
         * Food rows of one meal post. It holds the subposts, the kid and the parent post, which
         * each row needs to decide its hidden notice.
         */
        private Context context = null;
        private JSONArray foodArray = null;
        private JSONObject kid = null;
        private JSONObject post = null;

        PostFoodAdapter(Context context, JSONArray foodArray, JSONObject kid, JSONObject post) {
            this.context = context;
            this.foodArray = foodArray;
            this.kid = kid;
            this.post = post;
        }

        /**
         * Replaces the data and posts a full redraw. The log call reads foodArray.length(), so the
         * array must be non-null, which bindDiaryPost checks before calling.
         */
        void setPostFoodArray(JSONArray foodArray, JSONObject kid, JSONObject post) {
            this.foodArray = foodArray;
            this.kid = kid;
            this.post = post;
            LogUtils.e("FOOD_ON_SET", "PhotoSize: " + this.foodArray.length());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public Object getItem(int index) {
            Object myItem = null;
            if (foodArray != null && foodArray.length() > index) {
                myItem = foodArray.opt(index);
            }
            return myItem;
        }

        @Override
        public PostFoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_diary_preview_post_food_row, parent, false);
            // New holders start with the current kid and post; onBindViewHolder sets them again on
            // each bind.
            return new PostFoodViewHolder(context, kid, post, v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(PostFoodViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            JSONObject myItem = ((JSONObject) getItem(position));
            // The adapter is refilled for each post its card shows, so kid and post are refreshed
            // on the holder before every bind.
            holder.kid = kid;
            holder.post = post;
            holder.bindPostFood(myItem);
        }

        // return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            if (foodArray != null) {
                return foodArray.length();
            }
            return 0;
        }
    }

    /**
     * One food row: a hidden notice, the food line with name and quantity in bold, and an optional
     * kid note.
     */
    class PostFoodViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private JSONObject kid;
        private JSONObject post;
        private JSONObject food;
        private final View mRowLayout;
        private final TextView mHiddenDescription;
        private final TextView mFoodDescription;
        private final TextView mFoodKidDescription;

        PostFoodViewHolder(Context context, JSONObject kid, JSONObject post, View view) {
            super(view);
            this.context = context;
            this.kid = kid;
            this.post = post;
            mRowLayout = view.findViewById(R.id.food_row_layout);
            mHiddenDescription = (TextView) view.findViewById(R.id.hidden_description);
            mFoodDescription = (TextView) view.findViewById(R.id.food_description);
            mFoodKidDescription = (TextView) view.findViewById(R.id.food_kid_description);
        }

        void bindPostFood(JSONObject postFood) {
            food = postFood;
            // Everything starts hidden and fully opaque, so a recycled row does not carry over
            // state.
            mHiddenDescription.setVisibility(View.GONE);
            mFoodDescription.setVisibility(View.GONE);
            mFoodKidDescription.setVisibility(View.GONE);
            mRowLayout.setAlpha(1f);
            String hiddenAtTime = food.optJSONObject("tempHide").optString("atTime", "");
            boolean postHiddenNoAttendance = post.optJSONObject("tempHide").optBoolean("noAttendance", false);
            String postHiddenAtTime = post.optJSONObject("tempHide").optString("atTime", "");
            // The row's hidden-at-time note shows only when the subpost has an atTime and the
            // parent post has neither noAttendance nor its own atTime. In that case the row is
            // also dimmed to 0.4.
            if ((hiddenAtTime.length() > 0) && !postHiddenNoAttendance && (postHiddenAtTime.length() <= 0)) {
                mRowLayout.setAlpha(0.4f);
                mHiddenDescription.setText(formatString(App.getContext().getString(R.string.diary_text_post_subpost_hidden_at_time), Arrays.asList(hiddenAtTime)));
                mHiddenDescription.setVisibility(View.VISIBLE);
            }

            // The template depends on whether the food has a text. With one, {{text}} is replaced
            // plainly, and only name and quantity become bold through formatString.
            String text = App.getContext().getString(R.string.diary_text_body_food);
            String description = food.optString("text", "");
            if (description.length() > 0) {
                text = App.getContext().getString(R.string.diary_text_body_food_with_text);
                text = text.replace("{{text}}", food.optString("text", ""));
            }
            String qty = "";
            // optJSONObject returns null when kid or qty is missing, so the chained call throws.
            // The NullPointerException is caught, and qty stays empty.
            try {
                qty = food.optJSONObject("kid").optJSONObject("qty").optString("text", "");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Example: name "Pasta" with qty text "all" fills the two {{value}} slots in that
            // order, both bold.
            mFoodDescription.setText(formatString(text, Arrays.asList(
                    food.optString("name", ""),
                    qty)));
            mFoodDescription.setVisibility(View.VISIBLE);

            // The kid note appears only when the subpost's kid object has a non-empty text.
            if (food.optJSONObject("kid") != null && food.optJSONObject("kid").optString("text", "").length() > 0) {
                mFoodKidDescription.setText(food.optJSONObject("kid").optString("text", ""));
                mFoodKidDescription.setVisibility(View.VISIBLE);
            }

            mFoodDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
            mFoodKidDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSpStandard());
        }
    }

    // ----------------------------
    // ---- DIARY POST -> MEDIA ---
    // ----------------------------

    static class PostMediaAdapter extends RecyclerView.Adapter<PostMediaViewHolder> {

        /**
         * A static adapter with no link to the fragment, so the activity and download flag are
         * passed in explicitly.
         */
        private Activity mActivity = null;
        private JSONArray medias = null;
        private boolean mDownloadEnabled = false;

        public PostMediaAdapter(Activity activity, JSONArray medias, boolean downloadEnabled) {
            mActivity = activity;
            this.medias = medias;
            mDownloadEnabled = downloadEnabled;
        }

        /**
         * Stores the array and posts a full redraw through the activity's UI thread.
         */
        public void setItemList(JSONArray medias) {
            this.medias = medias;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * optJSONObject gives null for an entry that is not an object or an index past the end.
         */
        public JSONObject getItem(int index) {
            JSONObject myItem = null;
            if (medias != null && medias.length() > index) {
                myItem = medias.optJSONObject(index);
            }
            return myItem;
        }

        @Override
        public PostMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_diary_preview_post_media_cell, parent, false);
            // Every cell gets the same activity and download flag.
            return new PostMediaViewHolder(mActivity, mDownloadEnabled, v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(PostMediaViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            JSONObject myItem = getItem(position);
            // The holder receives the whole array along with its item, so a tap can open the
            // gallery on the full set.
            holder.bindMedia(myItem, medias);
        }

        // return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            if (medias != null) {
                return medias.length();
            }
            return 0;
        }
    }

    /**
     * One media cell: a square thumbnail, a duration for videos, and a click handler that opens
     * the gallery.
     */
    static class PostMediaViewHolder extends ContextRecyclerViewViewHolder
            implements View.OnClickListener {

        private final Activity mActivity;
        private boolean mDownloadEnabled;
        private JSONArray medias;
        private JSONObject media;
        private final ImageView mImage;
        private final ImageView mErrorState;
        private final View mItemLayout;
        private final TextView mDuration;

        public PostMediaViewHolder(Activity activity, boolean downloadEnabled, View view) {
            super(activity, view);
            mActivity = activity;
            mDownloadEnabled = downloadEnabled;
            mImage = (ImageView) view.findViewById(R.id.media_image);
            mErrorState = (ImageView) view.findViewById(R.id.error_image);
            mItemLayout = (View) view.findViewById(R.id.cell_layout);
            mDuration = (TextView) view.findViewById(R.id.duration);
            mItemLayout.setOnClickListener(this);
        }

        public void bindMedia(JSONObject media, JSONArray medias) {
            this.media = media;
            this.medias = medias;
            // ParentMediaInfo wraps the JSON item and supplies the type, sizes, URLs and printed
            // duration used below.
            ParentMediaInfo mediaInfo = new ParentMediaInfo(media);

            // Photos load the photo file and videos load their thumbnail, each at a size from
            // getMediaSizeStandard over the stored width and height. Other types start no load.
            if (mediaInfo.getMediaType() == ParentMediaInfo.MediaType.PHOTO) {
                MediaUtils.loadMediaSquare(getHolderContext(), mImage, MediaUtils.getMediaSizeStandard(mediaInfo.getWidth(), mediaInfo.getHeight()), mediaInfo.getPhotoFileUrl(), R.drawable.ic_placeholder_transparent);
            } else if (mediaInfo.getMediaType() == ParentMediaInfo.MediaType.VIDEO) {
                MediaUtils.loadMediaSquare(getHolderContext(), mImage, MediaUtils.getMediaSizeStandard(mediaInfo.getVideoThumbnailWidth(), mediaInfo.getVideoThumbnailHeight()), mediaInfo.getVideoThumbnailFileUrl(), R.drawable.ic_placeholder_transparent);
            }

            // The error image is hidden on every bind. The duration text is set for every type but
            // shown only for videos.
            mErrorState.setVisibility(View.GONE);
            mDuration.setText(mediaInfo.printVideoDuration());
            mDuration.setVisibility(mediaInfo.getMediaType() == ParentMediaInfo.MediaType.VIDEO ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Before the first bind, medias is null and a tap does nothing.
            if (medias != null) {
                Intent intent = new Intent(mActivity, ParentGalleryActivity.class);
                // With SINGLE_TOP, a gallery instance already at the top of the task receives this
                // intent instead of a new one being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The gallery gets the tapped item's id (null if missing), the whole array as a
                // JSON string, and the download flag.
                intent.putExtra("EXTRA_SELECTED_MEDIA", media.optString("id", null));
                intent.putExtra("EXTRA_MEDIA_JSON_ARRAY", medias.toString());
                intent.putExtra("EXTRA_DOWNLOAD_ENABLED", mDownloadEnabled);
                mActivity.startActivity(intent);
            }
        }
    }

}
