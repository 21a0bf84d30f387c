package com.obsatix.kindertap.services;

import android.os.AsyncTask;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MessagingGroupInfo;
import com.obsatix.kindertap.components.MessagingMessageInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MessagingUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the user has unread messages, for the badge of the messaging menu item. The status comes
 * from the last messages of the active groups (the same request and the same "unread" rule as the
 * chat list: a last message that is not a service message and is not read by the user) and is
 * kept up to date by the messages the open chat sends, reads or changes. Listeners are called on
 * the main thread when the status changes.
 */
public class MessagingReadStatus {

    private static final String TAG = "MESSAGING_READ_STATUS";

    /**
     * The status is asked to the API again after this time.
     */
    private static final long UPDATE_PERIOD_MS = 2 * 60 * 1000L;
    /**
     * Groups asked for (the most recent ones).
     */
    private static final int REQUEST_GROUPS_LIMIT = 50;

    /**
     * Called on the main thread when the unread status may have changed. forced is true when the
     * status was read again from the API.
     */
    public interface OnReadStatusChangeListener {
        void onReadStatusChanged(boolean forced);
    }

    private static MessagingReadStatus sInstance = null;

    private final List<OnReadStatusChangeListener> mListeners = new CopyOnWriteArrayList<>();
    // Group id -> its last message (id and whether it is unread)
    private final HashMap<String, GroupStatus> mGroupStatusMap = new HashMap<>();
    private Date mLastUpdate = null;
    private RequestStatusTask mRequestStatusTask = null;

    private MessagingReadStatus() {
    }

    public static synchronized MessagingReadStatus getInstance() {
        if (sInstance == null) {
            sInstance = new MessagingReadStatus();
        }
        return sInstance;
    }

    /***************************************************************************************************
     * Listeners
     **************************************************************************************************/
    public void addOnReadStatusChangeListener(OnReadStatusChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnReadStatusChangeListener(OnReadStatusChangeListener listener) {
        mListeners.remove(listener);
    }

    /***************************************************************************************************
     * Status
     **************************************************************************************************/

    /**
     * True when at least one active group has an unread last message.
     */
    public synchronized boolean checkForNewMessages() {
        for (GroupStatus groupStatus : mGroupStatusMap.values()) {
            if (groupStatus.unread) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the status was never read from the API, or not for UPDATE_PERIOD_MS, and no
     * request is running.
     */
    public synchronized boolean isUpdateStatusNeeded() {
        if (mRequestStatusTask != null) {
            return false;
        }
        return mLastUpdate == null || FormatUtils.getCurrentDateTime().getTime() - mLastUpdate.getTime() > UPDATE_PERIOD_MS;
    }

    /**
     * Reads the last messages of the active groups (request_path_messaging_lastMessages) in the
     * background. Can be called from any thread; does nothing while a request is running.
     */
    public synchronized void updateStatusFromApi() {
        if (mRequestStatusTask != null) {
            return;
        }
        mRequestStatusTask = new RequestStatusTask();
        mRequestStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes a message just sent, read or changed in a chat: when it is the last known message of
     * its group (or a newer one), the group's unread state follows it.
     */
    public void updateStatusWithMessage(MessagingMessageInfo messageInfo) {
        if (messageInfo == null || messageInfo.getId() == null || messageInfo.getGroupId() == null) {
            return;
        }
        boolean changed;
        synchronized (this) {
            boolean before = checkForNewMessages();
            GroupStatus groupStatus = mGroupStatusMap.get(messageInfo.getGroupId());
            // Message ids grow with time, as the chat compares them
            if (groupStatus == null || groupStatus.lastMessageId == null || groupStatus.lastMessageId.compareToIgnoreCase(messageInfo.getId()) <= 0) {
                mGroupStatusMap.put(messageInfo.getGroupId(), new GroupStatus(messageInfo.getId(), isUnread(messageInfo)));
            }
            changed = before != checkForNewMessages();
        }
        if (changed) {
            notifyListeners(false);
        }
    }

    /***************************************************************************************************
     * Private helpers
     **************************************************************************************************/
    private static boolean isUnread(MessagingMessageInfo messageInfo) {
        return messageInfo.getMessageType() != MessagingUtils.MessageType.SERVICE && !messageInfo.isMessageReadSelf();
    }

    private void notifyListeners(boolean forced) {
        for (OnReadStatusChangeListener listener : mListeners) {
            listener.onReadStatusChanged(forced);
        }
    }

    private synchronized void setStatusFromGroups(HashMap<String, GroupStatus> groupStatusMap) {
        mGroupStatusMap.clear();
        mGroupStatusMap.putAll(groupStatusMap);
        mLastUpdate = FormatUtils.getCurrentDateTime();
    }

    private synchronized void clearRequestTask() {
        mRequestStatusTask = null;
    }

    /**
     * Last message of one group.
     */
    private static class GroupStatus {
        final String lastMessageId;
        final boolean unread;

        GroupStatus(String lastMessageId, boolean unread) {
            this.lastMessageId = lastMessageId;
            this.unread = unread;
        }
    }

    /**
     * GET of the last messages of the active groups; on success the status is replaced and the
     * listeners are called (on the main thread).
     */
    private class RequestStatusTask extends AsyncTask<Void, Void, Boolean> {
        private RequestResult tConnResult;
        private final HashMap<String, GroupStatus> tGroupStatusMap = new HashMap<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            String customerCode = App.getCurrentCustomerCode();
            if (customerCode == null || customerCode.isEmpty()) {
                return false;
            }

            String requestUrl = RequestUtils.REQUEST_URL_API_BASE
                    + App.getContext().getString(R.string.request_path_messaging_lastMessages)
                    .replace("$CUSTOMER", customerCode)
                    .replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer")
                    .replace("(status)", "active")
                    .replace("(offset)", "")
                    .replace("(limit)", String.valueOf(REQUEST_GROUPS_LIMIT));

            tConnResult = RequestUtils.makeRequest(App.getContext(), "GET", requestUrl, "application/x-www-form-urlencoded", null);

            if (tConnResult.responseCode != HttpURLConnection.HTTP_OK || tConnResult.responseJSONObject == null) {
                LogUtils.w(TAG, "Request of the last messages failed: " + tConnResult.responseCode);
                return false;
            }

            JSONArray groups = tConnResult.responseJSONObject.optJSONArray("groups");
            if (groups != null) {
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.optJSONObject(i);
                    if (group == null) {
                        continue;
                    }
                    try {
                        MessagingGroupInfo groupInfo = new MessagingGroupInfo(JsonUtils.jsonToHashMap(group));
                        MessagingMessageInfo lastMessage = groupInfo.getLastMessage();
                        if (groupInfo.getId() != null && lastMessage != null) {
                            tGroupStatusMap.put(groupInfo.getId(), new GroupStatus(lastMessage.getId(), isUnread(lastMessage)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            clearRequestTask();
            if (success) {
                setStatusFromGroups(tGroupStatusMap);
                notifyListeners(true);
            }
        }

        @Override
        protected void onCancelled() {
            clearRequestTask();
        }
    }
}
