/*
 * Lets the user pick messaging recipients (classes or adults) from a server list that is fetched
 * 25 rows per page, filtered by search text, and extended as the list scrolls. Each kind of
 * request runs as an AsyncTask, and its field doubles as an in-flight guard that onPostExecute or
 * onCancelled clears. Every confirmed pick is first written to the static
 * MessagingGroupInsertActivity.mNewRecipients. In parent mode a single pick creates the group at
 * once. Otherwise an O2O pick first asks the server whether the adult replies, and any other group
 * type returns the row to the caller.
 */
package com.obsatix.kindertap.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MessagingGroupInfo;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.SelectionActivity;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.MessagingUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingGroupRecipientsSelectionActivity extends SelectionActivity {

    /**
     * Each task field is non-null only while that request runs, and the attempt methods return
     * early when it is set, so at most one request of each kind is in flight.
     */
    private RequestRecipientsTask mRequestRecipientsTask = null;
    private RequestUsersReplyTask mRequestUsersReplyTask = null;
    private RequestInsertGroupTask mRequestInsertGroupTask = null;

    /**
     * mSearchText is the latest text typed, and mRequestSearchText is the text the loaded rows
     * were fetched for; attemptRequestRecipients compares them by reference with != to decide
     * whether to restart.
     */
    private CharSequence mSearchText = null;
    private CharSequence mRequestSearchText = null;

    /**
     * mRequestNextPage comes from the server's echoed "page" plus one, and mRequestEnd turns true
     * once a page returns fewer than 25 rows, which stops onAttemptLoadMore.
     */
    private static final int REQUEST_ROWS_PER_PAGE = 25;
    private int mRequestNextPage = 0;
    private boolean mRequestEnd = false;

    /**
     * Both extras are read while building the recipients request: the type string goes into the
     * query, and a case-insensitive "classes" makes rows of class type instead of adult type.
     */
    public static final String EXTRA_RECIPIENTS_TYPE = "EXTRA_RECIPIENTS_TYPE";
    public static final String EXTRA_ONLY_EMPLOYEE = "EXTRA_ONLY_EMPLOYEE";

    /**
     * RequestInsertGroupTask returns the created group under this key with RESULT_OK; the value is
     * null when the response held no usable "group" map.
     */
    public static final String RETURN_NEW_GROUP_INFO = "RETURN_NEW_GROUP_INFO";

    /**
     * Rows from every loaded page are kept here; the field stays null until a non-empty page
     * arrives and is cleared in place on a restart.
     */
    private List<SelectionRowInfo> mRecipientsInfoList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layout_to_inflate = R.layout.content_selection_fixed_card_without_add;

        super.onCreate(savedInstanceState);

        showMenuMoreButton = false;

        setCancelOnPause(false);

        // The first page is fetched with a forced restart, so paging starts at page 0.
        attemptRequestRecipients(true);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    /**
     * Fetches the next page, appending to the list unless a restart is forced or the search text
     * changed. A search change that arrives while a fetch runs is dropped here and only picked up
     * by the next call, when the two texts differ.
     */
    private void attemptRequestRecipients(boolean pForceRestart) {
        if (mRequestRecipientsTask != null) {
            return;
        }

        if (pForceRestart || mRequestSearchText != mSearchText) {
            if (mRecipientsInfoList != null) {
                mRecipientsInfoList.clear();
            }
            // The list object is emptied rather than replaced, so the base class is handed the
            // same (now empty) list, or null if nothing was ever loaded.
            setSelectionRowInfoList(mRecipientsInfoList);

            mRequestNextPage = 0;
            mRequestEnd = false;

            mRecyclerView.scrollToPosition(0);
            // Scroll position and the scroll listener are reset together with the page counter so
            // load-more starts counting from the top again.
            mScrollListener.resetState();
        }

        mRequestSearchText = mSearchText;
        mRequestRecipientsTask = new RequestRecipientsTask(this, mRequestSearchText);
        mRequestRecipientsTask.execute((Void) null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // In multiple-choice mode the current selection is published before leaving, so going up
        // keeps the picks without an explicit confirm.
        if (getIntent().getBooleanExtra("EXTRA_OPT_MULTIPLE_CHOICE", false)) {
            MessagingGroupInsertActivity.mNewRecipients = mSelectedList;
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onAttemptLoadMore(int page, int totalItemsCount, RecyclerView view) {
        // The page, count and view arguments are ignored; paging relies on mRequestNextPage and
        // stops once mRequestEnd is set.
        if (!mRequestEnd) {
            attemptRequestRecipients(false);
        }
    }

    @Override
    protected void onSearchTextChanged(CharSequence pSearchText) {
        super.onSearchTextChanged(pSearchText);
        mSearchText = pSearchText;
        // Every search change restarts paging from page 0 with the new text.
        attemptRequestRecipients(true);
    }

    @Override
    protected void onUpdateSearch() {
        super.onUpdateSearch();
        attemptRequestRecipients(true);
    }

    @Override
    protected void onConfirmSingleSelection(SelectionRowInfo pSelectionRowInfo) {
        // The pick is stored as a one-element list before any insert, so the group request carries
        // this recipient. Example: outside parent mode with group type O2O, the users-reply check
        // runs; with any other type the row is returned without a request.
        MessagingGroupInsertActivity.mNewRecipients = new ArrayList<>(Arrays.asList(pSelectionRowInfo));

        if (App.getAppState() == App.AppState.PARENT) {
            attemptInsert();
        } else {
            MessagingUtils.GroupType groupType = MessagingGroupInsertActivity.mNewGroupType;
            if (groupType == MessagingUtils.GroupType.O2O) {
                // Repeated confirms are ignored while the users-reply check is still running.
                if (mRequestUsersReplyTask != null)
                    return;

                mRequestUsersReplyTask = new RequestUsersReplyTask(this, pSelectionRowInfo);
                mRequestUsersReplyTask.execute((Void) null);
            } else {
                returnIntentWithSingleSelectionAndFinish(pSelectionRowInfo);
            }
        }
    }

    @Override
    protected void onConfirmMultipleSelection(ArrayList<SelectionRowInfo> pSelectedList) {
        MessagingGroupInsertActivity.mNewRecipients = pSelectedList;
        super.onConfirmMultipleSelection(pSelectedList);
    }

    private void updateRecipientsList() {
        // The sort flag is set on the intent each time before the list is passed on, so rows stay
        // in the order the server pages returned them.
        getIntent().putExtra("EXTRA_SORT_DISABLED", true);
        setSelectionRowInfoList(mRecipientsInfoList);
    }

    private void attemptInsert() {
        if (mRequestInsertGroupTask != null) {
            return;
        }

        mRequestInsertGroupTask = new RequestInsertGroupTask(this);
        // The body is whatever MessagingGroupInsertActivity.getNewGroupData() returns at this
        // moment; repeated calls are ignored until the running insert ends.
        mRequestInsertGroupTask.execute(MessagingGroupInsertActivity.getNewGroupData());
    }

    /**
     * Asks the server about the picked adult; it succeeds only on HTTP 200 with a JSON object
     * body.
     */
    private class RequestUsersReplyTask extends AsyncTask<Void, Void, Boolean> {

        private final Context tContext;
        private final SelectionRowInfo tRow;
        private RequestResult tConnResult;

        RequestUsersReplyTask(Context pContext, SelectionRowInfo pRow) {
            tContext = pContext;
            tRow = pRow;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The adult's id replaces the "(adult)" placeholder and the current customer code
            // replaces "$CUSTOMER" in the path template.
            final String requestUrl = RequestUtils.REQUEST_URL_API_BASE +
                    getString(R.string.request_path_messaging_usersReplyOfAdult)
                            .replace("$CUSTOMER", App.getCurrentCustomerCode())
                            .replace("(adult)", tRow.id);
            tConnResult = RequestUtils.makeRequest(tContext, "GET", requestUrl, "application/x-www-form-urlencoded", null);
            return tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestUsersReplyTask = null;

            if (success) {
                // A true "usersReply" creates the group now; false or a missing key returns the
                // row to the caller instead.
                if (tConnResult.responseJSONObject.optBoolean("usersReply", false)) {
                    attemptInsert();
                } else {
                    returnIntentWithSingleSelectionAndFinish(tRow);
                }
            } else {
                // On failure only a dialog is shown and the screen stays open, so the user can
                // pick again.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(tContext);
                alertDialog
                        .setCancelable(false)
                        .setTitle(getString(R.string.msg_an_error_occurred))
                        .setMessage(getString(R.string.msg_check_connection_and_try_again))
                        .setPositiveButton(getString(R.string.action_ok), null)
                        .show();
            }
            hideLoading();
        }

        @Override
        protected void onCancelled() {
            mRequestUsersReplyTask = null;
            hideLoading();
        }
    }

    private class RequestRecipientsTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private final CharSequence tQuery;
        private RequestResult tConnResult;
        private JSONArray tResultRows;

        RequestRecipientsTask(Context pContext, CharSequence pQuery) {
            tContext = pContext;
            tResultRows = null;
            tQuery = pQuery;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Placeholders in the path template are filled in; the query is URL-encoded, or empty
            // when null. Example: the third fetch sends page "2" with rowsPerPage "25".
            String requestUrl =
                    RequestUtils.REQUEST_URL_API_BASE +
                            getString(R.string.request_path_messaging_recipients)
                                    .replace("$CUSTOMER", App.getCurrentCustomerCode())
                                    .replace("(query)", tQuery != null ? Uri.encode(tQuery.toString()) : "")
                                    .replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer")
                                    .replace("(page)", String.valueOf(mRequestNextPage))
                                    .replace("(rowsPerPage)", String.valueOf(REQUEST_ROWS_PER_PAGE));
            if (App.getAppState() != App.AppState.PARENT) {
                // Outside parent mode, location and type are always appended, onlyEmployee=yes
                // only when the extra is true, and query again only when the text is non-empty.
                requestUrl += "&location=" + App.getCurrentLocationId()
                        + "&type=" + getIntent().getStringExtra(EXTRA_RECIPIENTS_TYPE)
                        + (getIntent().getBooleanExtra(EXTRA_ONLY_EMPLOYEE, false) ? "&onlyEmployee=yes" : "")
                        + (tQuery != null && tQuery.length() > 0 ? "&query=" + Uri.encode(tQuery.toString()) : "");
            }

            tConnResult = RequestUtils.makeRequest(tContext, "GET", requestUrl, "application/x-www-form-urlencoded", null);

            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                // A missing "rows" array counts as an empty page, and since 0 < 25 it also ends
                // paging.
                tResultRows = tConnResult.responseJSONObject.optJSONArray("rows");

                if (tResultRows == null) {
                    tResultRows = new JSONArray();
                }

                // Paging state is set here on the background thread before onPostExecute appends
                // rows. Example: 25 rows with "page" 0 give next page 1 and no end; 7 rows set
                // mRequestEnd; a missing "page" falls back to 0, giving next page 1.
                mRequestEnd = tResultRows.length() < REQUEST_ROWS_PER_PAGE;
                mRequestNextPage = tConnResult.responseJSONObject.optInt("page", 0) + 1;

                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestRecipientsTask = null;

            if (success) {
                List<SelectionRowInfo> tmpList = new ArrayList<>();

                // Entries that are not JSON objects, or that fail map conversion, are skipped, so
                // a page can add fewer rows than it returned.
                for (int index = 0; index < tResultRows.length(); index++) {
                    JSONObject jsonRow = tResultRows.optJSONObject(index);
                    if (jsonRow == null) {
                        continue;
                    }

                    try {
                        HashMap<String, Object> row = JsonUtils.jsonToHashMap(jsonRow);
                        tmpList.add(new SelectionRowInfo(getIntent().getStringExtra(EXTRA_RECIPIENTS_TYPE)
                                .equalsIgnoreCase("classes") ?
                                SelectionRowInfo.SelectionType.MESSAGING_RECIPIENT_CLASS :
                                SelectionRowInfo.SelectionType.MESSAGING_RECIPIENT_ADULT, row));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On the first page the list is kept only if it has rows, so an empty first result
                // leaves the field null; later pages are appended to the same list.
                if (mRecipientsInfoList == null) {
                    mRecipientsInfoList = tmpList.size() > 0 ? tmpList : null;
                } else {
                    mRecipientsInfoList.addAll(tmpList);
                }

                updateRecipientsList();
            } else {
                // Every failure shows the error; only the not-reachable and timeout cases also
                // send an analytics event.
                showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());

                if (tConnResult.error == RequestResult.RequestError.NOT_REACHABLE) {
                    GoogleAnalyticsUtils.sendEventParent(
                            GoogleAnalyticsUtils.CategoryParent.ANAMNESIS_UNREACHABLE,
                            GoogleAnalyticsUtils.Action.GET);
                } else if (tConnResult.error == RequestResult.RequestError.TIMEOUT) {
                    GoogleAnalyticsUtils.sendEventParent(
                            GoogleAnalyticsUtils.CategoryParent.ANAMNESIS_TIMEOUT,
                            GoogleAnalyticsUtils.Action.GET);
                }
            }
            hideLoading();
        }

        @Override
        protected void onCancelled() {
            mRequestRecipientsTask = null;
            hideLoading();
        }
    }

    /**
     * Posts the new group as JSON with 60000 passed as the request's last argument, and on success
     * records an insert event for parent or customer mode.
     */
    private class RequestInsertGroupTask extends AsyncTask<HashMap<String, Object>, Void, Boolean> {

        private final Context tContext;
        private RequestResult tConnResult;

        RequestInsertGroupTask(Context pContext) {
            tContext = pContext;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Boolean doInBackground(HashMap<String, Object>... params) {
            // params[0] is the map passed by attemptInsert; it is converted to a JSON body string.
            String bodyData = RequestUtils.buildPostParameters(params[0], RequestUtils.MimeType.JSON);
            final String requestUrl = RequestUtils.REQUEST_URL_API_BASE +
                    App.getContext().getString(R.string.request_path_messaging_groups_post).replace("$CUSTOMER", App.getCurrentCustomerCode())
                            .replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");
            tConnResult = RequestUtils.makeRequest(tContext, "POST", requestUrl, "application/json; charset=utf-8", bodyData, 60000);
            // The analytics event is sent from the background thread only after a 200 response
            // with a JSON object.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                if (App.getAppState() == App.AppState.PARENT) {
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_GROUP, GoogleAnalyticsUtils.Action.INSERT);
                } else {
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_GROUP, GoogleAnalyticsUtils.Action.INSERT);
                }
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestInsertGroupTask = null;

            MessagingGroupInfo groupInfo = null;
            boolean isExistingO2O = false;

            // The response's "group" map becomes a MessagingGroupInfo, and an "action" of
            // "existing" (any case) marks a one-to-one group that was already there.
            if (success && tConnResult.responseJSONObject != null) {
                try {
                    HashMap<String, Object> responseMap = JsonUtils.jsonToHashMap(tConnResult.responseJSONObject);
                    if (responseMap.containsKey("group")) {
                        Object mapObj = responseMap.get("group");
                        if (mapObj instanceof HashMap) {
                            groupInfo = new MessagingGroupInfo((HashMap<String, Object>) mapObj);
                        }
                    }
                    if (responseMap.containsKey("action") && responseMap.get("action") instanceof String) {
                        isExistingO2O = "existing".equalsIgnoreCase((String) responseMap.get("action"));
                    }

                    // For an existing O2O group, a last-message map with the current date and
                    // readSelf true is attached to the returned group.
                    if (groupInfo != null && groupInfo.getGroupType() == MessagingUtils.GroupType.O2O && isExistingO2O) {
                        HashMap<String, Object> lastMessageMap = new HashMap<>();
                        lastMessageMap.put("createdDate", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
                        lastMessageMap.put("readSelf", true);
                        groupInfo.setLastMessageMap(lastMessageMap);
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged; the screen still returns RESULT_OK below, with
                    // groupInfo possibly null.
                    e.printStackTrace();
                }

                Intent returnIntent = new Intent();
                returnIntent.putExtra(RETURN_NEW_GROUP_INFO, groupInfo);

                setResult(RESULT_OK, returnIntent);

                finish();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(tContext);
                alertDialog
                        .setCancelable(false)
                        .setTitle(App.getContext().getString(R.string.msg_an_error_occurred))
                        .setMessage(App.getContext().getString(R.string.msg_check_connection_and_try_again))
                        .setPositiveButton(App.getContext().getString(R.string.action_ok), null)
                        .show();
            }
            hideLoading();
        }

        @Override
        protected void onCancelled() {
            mRequestInsertGroupTask = null;
            hideLoading();
        }
    }
}
