/*
 * Shows the signed-in user's messaging groups, each with its latest message, as a paged list in
 * either active or archived mode. Every load goes through checkWSAndAttemptRequestLastMessages,
 * which first waits for the websocket service to be active and then runs RequestLastMessagesTask
 * to fetch one page by offset and limit and merge it into mGroupInfoList. updateLastMessagesList
 * then hands that same list to GroupAdapter and switches between the list, empty and error panels.
 * Websocket events arriving through handleWSMessage change that list in place, for new messages,
 * group changes and deletions. The selected group lives in mSelectedGroupId, is highlighted by
 * GroupsViewHolder and is reported to the OnEventListener resolved in onAttach; list, paging state
 * and panel contents survive recreation through the saved-state bundle.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.MessagingGroupInsertActivity;
import com.obsatix.kindertap.components.AdultInfo;
import com.obsatix.kindertap.components.MessagingGroupInfo;
import com.obsatix.kindertap.components.MessagingMessageInfo;
import com.obsatix.kindertap.components.PrefsInfo;
import com.obsatix.kindertap.components.WSMessageInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.EndlessRecyclerViewScrollListener;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.services.WSService;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.MessagingUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection FieldCanBeLocal, MismatchedReadAndWriteOfArray, MismatchedQueryAndUpdateOfCollection */
public class MessagingChatListFragment extends Fragment {
    public static final String TAG = "MessagingChatListFragment";

    /**
     * Request code passed to startActivityForResult for the group insert screen and matched again
     * in onActivityResult.
     */
    private static final int INSERT_GROUP = 1;

    /**
     * Page size of the first request on tablets; it applies only while mRequestOffset is null or
     * empty.
     */
    private static final int LAST_MESSAGES_FIRST_TABLET_REQUEST_LIMIT = 25;
    /**
     * Page size of the first request on phones, chosen over the tablet size when App.isPhone is
     * true.
     */
    private static final int LAST_MESSAGES_FIRST_PHONE_REQUEST_LIMIT = 15;
    /**
     * Page size of every follow-up request, used once the server has returned a non-empty offset.
     */
    private static final int LAST_MESSAGES_MORE_REQUEST_LIMIT = 50;
    /**
     * The value is in seconds, and onResume multiplies it by 1000 to compare it with millisecond
     * timestamps; 86,400 × 1000 = 86,400,000, which still fits in an int.
     */
    private static final int UPDATE_LAST_MESSAGES_LIST_ON_RESUME_AFTER_SEC = 60 * 60 * 24; // 24 h

    /**
     * Chooses the "active" or "archived" status sent to the server. It also shows the archived
     * info banner and hides the insert button when ARCHIVED.
     */
    public enum Mode {
        ACTIVE,
        ARCHIVED
    }

    // Views
    private View mLastMessagesLayout;
    private View mArchivedInfoLayout;
    private View mEmptyLayout;
    private View mErrorLayout;
    private View mLoadingLayout;
    private View mFabLayout;
    private RecyclerView mRecyclerView;

    // Adapters
    private GroupAdapter mGroupAdapter;

    // Data
    private OnEventListener mListener;
    /**
     * Stays null until a load returns at least one group; updateLastMessagesList turns null into
     * an empty list. The adapter holds this same instance, so edits made here appear after a
     * redraw.
     */
    private ArrayList<MessagingGroupInfo> mGroupInfoList = null;
    /**
     * When true, the next onResume reloads from the first page and clears the flag; it is also
     * kept in saved state.
     */
    private boolean mRefreshNeeded = false;
    /**
     * Id of the highlighted row. bindRow compares it case-sensitively, while the websocket
     * handlers match ids ignoring case.
     */
    private String mSelectedGroupId;
    private Mode mMode = Mode.ACTIVE;
    /**
     * Recomputed by updatePreferences; together with the mode it decides whether the insert button
     * is visible.
     */
    private boolean mInsertEnabled = false;
    /**
     * Set when a request is launched, not when it finishes. onResume compares it with the current
     * time and with the websocket's last disconnection.
     */
    private Date mLastMessagesLastUpdate;

    // Request state
    private RequestLastMessagesTask mRequestLastMessagesTask = null;
    /**
     * Paging cursor returned by the server. Null or empty means the next request is a first page
     * with the smaller limit.
     */
    private String mRequestOffset = "";
    /**
     * True once the server answers with an empty offset; from then on onLoadMore requests nothing.
     */
    private boolean mRequestEnd = false;

    // Other
    private EndlessRecyclerViewScrollListener mScrollListener;
    /**
     * Holds at most one pending websocket check; each new load cancels the previous timer before
     * scheduling another.
     */
    private Timer mCheckWSConnectionTimer;

    /** @noinspection RedundantSuppression */
    public interface OnEventListener {
        void onGroupSelected(String groupId);
        void onGroupClearSelection();
        void onGroupInserted(String groupId);
    }

    /**
     * Sets an empty arguments bundle; all state is built at runtime or restored from saved state.
     */
    public static MessagingChatListFragment newInstance() {
        MessagingChatListFragment fragment = new MessagingChatListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve state but allowed only if app is on background (configuration changed)
        if (savedInstanceState != null) {
            mSelectedGroupId = savedInstanceState.getString("mSelectedGroupId");
            // The unchecked cast reads back the ArrayList stored by onSaveInstanceState; a null
            // list stays null.
            mGroupInfoList = (ArrayList)savedInstanceState.getSerializable("mGroupInfoList");
            mRefreshNeeded = savedInstanceState.getBoolean("mRefreshNeeded");
            mMode = (Mode)savedInstanceState.getSerializable("mMode");
            mLastMessagesLastUpdate = (Date)savedInstanceState.getSerializable("mLastMessagesLastUpdate");
            // The offset may come back null if it was null when saved, which the request code
            // treats as a first page.
            mRequestOffset = savedInstanceState.getString("mRequestOffset");
            mRequestEnd = savedInstanceState.getBoolean("mRequestEnd");
        }
        else {
            mSelectedGroupId = null;
            mMode = Mode.ACTIVE;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mSelectedGroupId", mSelectedGroupId);
        outState.putSerializable("mGroupInfoList", mGroupInfoList);
        outState.putBoolean("mRefreshNeeded", mRefreshNeeded);
        outState.putSerializable("mMode", mMode);
        outState.putSerializable("mLastMessagesLastUpdate", mLastMessagesLastUpdate);
        outState.putString("mRequestOffset", mRequestOffset);
        outState.putBoolean("mRequestEnd", mRequestEnd);
        outState.putInt("mLastMessagesLayout", mLastMessagesLayout.getVisibility());
        outState.putInt("mEmptyLayout", mEmptyLayout.getVisibility());
        outState.putInt("mErrorLayout", mErrorLayout.getVisibility());
        outState.putString("empty_title", ((TextView)mEmptyLayout.findViewById(R.id.empty_title)).getText().toString());
        outState.putString("empty_description", ((TextView)mEmptyLayout.findViewById(R.id.empty_description)).getText().toString());
        outState.putString("error_title", ((TextView)mErrorLayout.findViewById(R.id.error_title)).getText().toString());
        outState.putString("error_description", ((TextView)mErrorLayout.findViewById(R.id.error_description)).getText().toString());
    }

    /** @noinspection MagicConstant*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_messaging_chat_list, container, false);

        // Views
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mErrorLayout = rootView.findViewById(R.id.error_layout);
        mLastMessagesLayout = rootView.findViewById(R.id.last_messages_layout);
        mArchivedInfoLayout = rootView.findViewById(R.id.archived_info_layout);
        mLoadingLayout = rootView.findViewById(R.id.loading_layout);
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        mFabLayout = rootView.findViewById(R.id.fab_layout);
        FloatingActionButton fabMessaging = (FloatingActionButton)rootView.findViewById(R.id.fab_messaging);
        // Loading starts hidden; only a load or a running request task shows it.
        mLoadingLayout.setVisibility(View.GONE);

        // Button listener
        rootView.findViewById(R.id.active_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to active always reloads from the first page; the selection is cleared
                // here and in the listener so no detail pane stays open on a group from the other
                // mode.
                checkWSAndAttemptRequestLastMessages(Mode.ACTIVE, true);
                clearSelection();
                if ( mListener != null ) mListener.onGroupClearSelection();
            }
        });
        mErrorLayout.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry keeps the current mode and starts again from the first page.
                checkWSAndAttemptRequestLastMessages(mMode, true);
            }
        });

        // Configure adapter, recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation()); // spazio tra blocchi
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter starts with a throwaway empty list; updateLastMessagesList replaces it with
        // mGroupInfoList.
        mGroupAdapter = new GroupAdapter(getContext(), new ArrayList<MessagingGroupInfo>());
        mRecyclerView.setAdapter(mGroupAdapter);

        // Scroll listener
        mScrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Each scroll-triggered load appends (pReset false) and stops once the server has
                // signalled the last page.
                if ( !mRequestEnd ) checkWSAndAttemptRequestLastMessages(mMode, false);
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);

        Animation animFab = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
        fabMessaging.startAnimation(animFab);
        fabMessaging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MessagingGroupInsertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The new group comes back through onActivityResult under INSERT_GROUP.
                startActivityForResult(intent, INSERT_GROUP);
            }
        });

        // Update
        updatePreferences();

        // Restore data
        if ( savedInstanceState != null ) {
            // Restores the raw visibility values saved in onSaveInstanceState; this is what the
            // MagicConstant suppression above the method refers to.
            mLastMessagesLayout.setVisibility(savedInstanceState.getInt("mLastMessagesLayout"));
            mEmptyLayout.setVisibility(savedInstanceState.getInt("mEmptyLayout"));
            mErrorLayout.setVisibility(savedInstanceState.getInt("mErrorLayout"));
            ((TextView)mEmptyLayout.findViewById(R.id.empty_title)).setText(savedInstanceState.getString("empty_title"));
            ((TextView)mEmptyLayout.findViewById(R.id.empty_description)).setText(savedInstanceState.getString("empty_description"));
            ((TextView)mErrorLayout.findViewById(R.id.error_title)).setText(savedInstanceState.getString("error_title"));
            ((TextView)mErrorLayout.findViewById(R.id.error_description)).setText(savedInstanceState.getString("error_description"));
        }

        return rootView;
    }

    /**
     * Preference changes can change the insert permission, so it is recomputed.
     */
    public void onPreferencesChanged(PrefsInfo pPrefsInfo) {
        updatePreferences();
    }

    /**
     * A user change can change the employee role or parent policy, so permissions are recomputed.
     */
    public void onCurrentUserChanged(AdultInfo pCurrentUser) {
        updatePreferences();
    }

    /** @noinspection ConstantConditions*/
    private void updatePreferences() {
        // Starts from false and only ORs grants in. In parent mode a "newGroup" value other than
        // "none" (case-insensitive, missing means "none") is enough. Otherwise every policy whose
        // employeeRole matches the user's role, ignoring case, can grant through any of three
        // Boolean flags; non-Boolean values count as no. The result is then ANDed with canWrite of
        // the adult group policy.
        mInsertEnabled = false;

        // Parent
        if ( App.getAppState() == App.AppState.PARENT ) {
            JSONObject groupPolicy = ParentAppUtils.getMessagingPermission();
            mInsertEnabled |= (groupPolicy != null && !groupPolicy.optString("newGroup", "none").equalsIgnoreCase("none"));
        }
        // Customer
        else {
            Map<String, Object> dbUser = DatabaseUtils.readDocument(App.getCurrentUserId());
            String employeeRole = null;
            if ( dbUser != null && dbUser.containsKey("employeeRole") ) {
                employeeRole = (String)dbUser.get("employeeRole");
            }

            List<Map<String, Object>> customerPolicies = MainActivity.sPrefsInfo.getMessagingEmployeePermission();
            if ( employeeRole != null && customerPolicies != null ) {
                for ( Map<String, Object> customerPolicy : customerPolicies ) {
                    if ( customerPolicy.containsKey("employeeRole") && employeeRole.equalsIgnoreCase((String)customerPolicy.get("employeeRole")) ) {
                        mInsertEnabled |= (customerPolicy.containsKey("newGroupEmployee") && customerPolicy.get("newGroupEmployee") instanceof Boolean && (Boolean)customerPolicy.get("newGroupEmployee"));
                        mInsertEnabled |= (customerPolicy.containsKey("newGroupParent") && customerPolicy.get("newGroupParent") instanceof Boolean && (Boolean)customerPolicy.get("newGroupParent"));
                        mInsertEnabled |= (customerPolicy.containsKey("newGroupAll") && customerPolicy.get("newGroupAll") instanceof Boolean && (Boolean)customerPolicy.get("newGroupAll"));
                    }
                }
            }

            // Example: role "teacher" matches a policy with newGroupParent true, but canWrite()
            // returns false, so insertion stays disabled.
            mInsertEnabled = mInsertEnabled && MainActivity.getAdultGroupPolicy() != null && MainActivity.getAdultGroupPolicy().policyMessaging.canWrite();
        }

        // The button stays hidden in archived mode even when insertion is allowed.
        mFabLayout.setVisibility(!mInsertEnabled || mMode == Mode.ARCHIVED? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A reload is needed on the first resume, after 24 hours or more since the last request,
        // or when the websocket disconnected after it. Example: last update 10:00 and
        // disconnection 10:05 gives a reload; a disconnection at 09:55 does not.
        Date currentDateTime = FormatUtils.getCurrentDateTime();
        boolean updateList = (mLastMessagesLastUpdate == null);
        updateList |= (mLastMessagesLastUpdate != null && currentDateTime.getTime() - mLastMessagesLastUpdate.getTime() >= UPDATE_LAST_MESSAGES_LIST_ON_RESUME_AFTER_SEC * 1000);

        WSService wsService = App.getWSService();
        if (wsService != null) {
            updateList |= (mLastMessagesLastUpdate != null && wsService.getLastDisconnectionDate() != null && wsService.getLastDisconnectionDate().getTime() > mLastMessagesLastUpdate.getTime());
        }

        // Notification for message insert
        if ( NotificationUtils.needGoToMessaging() ) {
            // Update mode to "active"
            mMode = Mode.ACTIVE;

            // A pending messaging notification forces active mode and a reload. The notified group
            // is preselected only when the host MessagingMainFragment shows list and chat side by
            // side.
            Activity activity = (Activity)getContext();
            String groupId = NotificationUtils.needGoToMessagingGroup();
            MainFragment mainFragment = (MainFragment)((AppCompatActivity)activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Select group only in dual view
            if ( groupId != null && mainFragment instanceof MessagingMainFragment && ((MessagingMainFragment)mainFragment).isDualView() ) mSelectedGroupId = groupId;
            updateList = true;
        }

        // Update list only if needed (restore from background, date changed)
        if ( mRefreshNeeded || updateList ) {
            mRefreshNeeded = false;
            checkWSAndAttemptRequestLastMessages(mMode, true);
        }
        // Revalidate to correct selection
        else {
            // With no reload, the visible rows are rebound so the highlight matches any selection
            // change made while paused.
            if (mLastMessagesLayout.getVisibility() == View.VISIBLE) updateLastMessagesList();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Get listener reference. Check is to implement interface by pFragment or activity
        Activity activity = (Activity)context;
        MainFragment mainFragment = (MainFragment)((AppCompatActivity)activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // MainFragment implements listener
        if ( mainFragment instanceof OnEventListener ) mListener = (OnEventListener)mainFragment;
        // Activity implements listener
        else if ( context instanceof OnEventListener ) mListener = (OnEventListener)context;
        // No listener is implemented
        else throw new RuntimeException(context.toString() + " must implement MessagingChatListFragment.OnEventListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks after detachment go nowhere; every call site checks for null.
        mListener = null;
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);

        // Insert group
        if (pRequestCode == INSERT_GROUP && pResultCode == Activity.RESULT_OK) {
            // Selects the new group and tells the listener. The group is put first only if it is
            // not already in the list, which a websocket event may have done first; the check
            // relies on MessagingGroupInfo equality.
            MessagingGroupInfo groupInfo = (MessagingGroupInfo)pData.getSerializableExtra("RETURN_NEW_GROUP_INFO");

            if (mListener != null) mListener.onGroupInserted(groupInfo.getId());

            mSelectedGroupId = groupInfo.getId();

            // Add if not already registered (pushed changes)
            if (!mGroupInfoList.contains(groupInfo)) {
                mGroupInfoList.add(0, groupInfo);
                updateLastMessagesList();
            }
        }
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Switches to archived mode from the first page and drops any selection, like the active
     * button does for the active mode.
     */
    public void onShowArchivedChat() {
        checkWSAndAttemptRequestLastMessages(Mode.ARCHIVED, true);
        clearSelection();
        if ( mListener != null ) mListener.onGroupClearSelection();
    }

    /**
     * After a reconnection the current mode reloads from the first page, because events may have
     * been missed.
     */
    public void handleConnectionUp() {
        checkWSAndAttemptRequestLastMessages(mMode, true);
    }

    /**
     * Does nothing, so the list keeps its current content while the connection is down.
     */
    public void handleConnectionDown() {

    }

    public void handleWSMessage(WSMessageInfo pWSMessageInfo) {
        // Events that arrive before any list has been built are ignored; the next load brings
        // fresh data anyway. Subtypes other than the three below are ignored.
        if (mGroupInfoList == null) {
            return;
        }

        if ( pWSMessageInfo.getSubtype() == WSMessageInfo.Subtype.MESSAGE_CHANGE ) {
            LogUtils.e(TAG, "CL - MESSAGE_CHANGE");
            handleMessage(pWSMessageInfo.getMessage());
        }
        else if ( pWSMessageInfo.getSubtype() == WSMessageInfo.Subtype.GROUP_CHANGE ) {
            LogUtils.e(TAG, "CL - GROUP_CHANGE");
            handleGroupChange(pWSMessageInfo.getGroup(), pWSMessageInfo.isEventData(), pWSMessageInfo.isEventAdultType(), pWSMessageInfo.isEventStatus());
        }
        else if ( pWSMessageInfo.getSubtype() == WSMessageInfo.Subtype.GROUP_DELETE ) {
            LogUtils.e(TAG, "CL - GROUP_DELETE");
            handleGroupDelete(pWSMessageInfo.getDataId());
        }
    }

    /**
     * Finds the group by id ignoring case. A stored last message is replaced when the incoming one
     * compares zero or less against it, which is the order the log lines call same or newer;
     * service messages never replace an existing last message. A message for a group not in the
     * list reloads everything in active mode and is dropped in archived mode. Needs a non-null
     * list, which handleWSMessage checks.
     */
    public synchronized void handleMessage(MessagingMessageInfo pMessageInfo) {
        for(int i = 0; i < mGroupInfoList.size(); i++) {
            MessagingGroupInfo groupInfo = mGroupInfoList.get(i);

            if (pMessageInfo != null && pMessageInfo.getGroupId() != null && pMessageInfo.getGroupId().equalsIgnoreCase(groupInfo.getId())) {
                MessagingMessageInfo lastMessage = groupInfo.getLastMessage();

                // Insert as last message if has not one or is newer
                if ( lastMessage != null ) {
                    // Ignore service message
                    if ( pMessageInfo.getMessageType() == MessagingUtils.MessageType.SERVICE ) {
                        LogUtils.e(TAG, "CL - service message ignored");
                        return;
                    }

                    // Check message date and insert only if newer or same
                    if ( pMessageInfo.compareTo(lastMessage) <= 0 ) {
                        LogUtils.e(TAG, "CL - message is same or newer");

                        // Local only
                        if ( pMessageInfo.compareTo(lastMessage) == 0 && lastMessage.isMessageReadSelf() && !pMessageInfo.isMessageReadSelf() ) {
                            pMessageInfo.setMessageReadSelf();
                        }

                        groupInfo.setLastMessageMap(pMessageInfo.getMapAllData());
                        // The list is re-sorted by MessagingGroupInfo's natural order after each
                        // update, so the changed group can move in the list.
                        Collections.sort(mGroupInfoList);
                        updateLastMessagesList();
                        LogUtils.e(TAG, "CL - message replaced");
                    }
                    else
                        LogUtils.e(TAG, "CL - message is older");
                }
                // Insert last message
                else {
                    // A group with no last message takes the incoming one as is, including service
                    // messages.
                    groupInfo.setLastMessageMap(pMessageInfo.getMapAllData());
                    Collections.sort(mGroupInfoList);
                    updateLastMessagesList();
                    LogUtils.e(TAG, "CL - message inserted as new one");
                }

                return;
            }
        }

        // Unknown group, reload groups info
        if ( mMode == Mode.ACTIVE ) {
            LogUtils.e(TAG, "CL - reload last messages list");
            checkWSAndAttemptRequestLastMessages(mMode, true);
        }
        else {
            LogUtils.e(TAG, "CL - ignore new message in \"archived\" mode");
        }
    }

    /**
     * Removes only the first entry whose id matches ignoring case; an unknown or null id leaves
     * the list and screen unchanged.
     */
    public synchronized void handleGroupDelete(String pGroupId) {
        if (pGroupId == null) {
            return;
        }

        for(int i = 0; i < mGroupInfoList.size(); i++) {
            MessagingGroupInfo groupInfo = mGroupInfoList.get(i);
            if (groupInfo.getId().equalsIgnoreCase(pGroupId)) {
                mGroupInfoList.remove(i);
                updateLastMessagesList();
                LogUtils.e(TAG, "CL - group removed");
                break;
            }
        }
    }

    /**
     * A status event wins over data changes sent in the same event. A group archived while the
     * list shows active groups is removed from it, and in archived mode the list is reloaded;
     * restored groups are handled the other way round. Data or adult-type changes are merged into
     * the matching entry, and groups not in the list are ignored.
     */
    public synchronized void handleGroupChange(MessagingGroupInfo pGroupInfo, boolean pEventData, boolean pEventAdultType, boolean pEventStatus) {
        // Status changed
        if (pEventStatus) {
            // Handle archive changed
            if (pGroupInfo.getGroupStatus() == MessagingUtils.GroupStatus.ARCHIVED) {
                if (mMode == Mode.ACTIVE) handleGroupDelete(pGroupInfo.getId());
                else checkWSAndAttemptRequestLastMessages(mMode, true);
            }

            // Handle restore changed
            if (pGroupInfo.getGroupStatus() == MessagingUtils.GroupStatus.ACTIVE) {
                if (mMode == Mode.ARCHIVED)  handleGroupDelete(pGroupInfo.getId());
                else checkWSAndAttemptRequestLastMessages(mMode, true);
            }
        }
        // Data or adult type changed
        else if (pEventData || pEventAdultType){
            for(int i = 0; i < mGroupInfoList.size(); i++) {
                MessagingGroupInfo groupInfo = mGroupInfoList.get(i);

                if ( groupInfo.getId().equalsIgnoreCase(pGroupInfo.getId()) ) {
                    groupInfo.updateData(pGroupInfo.getMapAllData());
                    updateLastMessagesList();
                    LogUtils.e(TAG, "CL - group data updated");
                    return;
                }
            }
        }
    }

    /**
     * doInBackground reads mMode and mRequestOffset and writes mRequestOffset and mRequestEnd off
     * the UI thread. The list and views are only touched in onPostExecute and onCancelled, which
     * run on the UI thread.
     */
    private class RequestLastMessagesTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private JSONArray tResultGroups;
        private RequestResult tConnResult;

        RequestLastMessagesTask(Context pContext) {
            this.tContext = pContext;
            this.tResultGroups = null;
        }

        @Override
        protected void onPreExecute() {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Fills the placeholders of the path resource. Example: a first phone request has a
            // null offset, so "(offset)" becomes empty and the limit is 15; once the server
            // returns a non-empty offset, the next page asks for 50.
            String requestUrl = RequestUtils.REQUEST_URL_API_BASE
                    + App.getContext().getString(R.string.request_path_messaging_lastMessages)
                    .replace("$CUSTOMER", App.getCurrentCustomerCode())
                    .replace("(device)", App.getAppState() == App.AppState.PARENT? "android-parent" : "android-customer")
                    .replace("(status)", mMode == Mode.ACTIVE? "active" : "archived")
                    .replace("(offset)", mRequestOffset != null? mRequestOffset : "")
                    .replace("(limit)", String.valueOf((mRequestOffset != null && mRequestOffset.length() != 0) ? LAST_MESSAGES_MORE_REQUEST_LIMIT : ((App.isPhone((Activity)tContext))? LAST_MESSAGES_FIRST_PHONE_REQUEST_LIMIT : LAST_MESSAGES_FIRST_TABLET_REQUEST_LIMIT)));

            // Do request
            tConnResult = RequestUtils.makeRequest(tContext, "GET", requestUrl, "application/x-www-form-urlencoded", null);

            // Success
            if ( tConnResult.responseCode == HttpsURLConnection.HTTP_OK && tConnResult.responseJSONObject != null ) {
                // Fill results
                tResultGroups = tConnResult.responseJSONObject.optJSONArray("groups");
                // A reply without a "groups" array counts as an empty page, not a failure.
                if ( tResultGroups == null ) tResultGroups = new JSONArray();

                // Save request offset (used from server to send missing groups to client)
                mRequestOffset = tConnResult.responseJSONObject.optString("offset", "");
                // An empty or missing offset marks the last page, which stops onLoadMore.
                mRequestEnd = mRequestOffset.isEmpty();

                // Analytics
                if (App.getAppState() == App.AppState.PARENT) GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING, GoogleAnalyticsUtils.Action.GET);
                else GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING, GoogleAnalyticsUtils.Action.GET);

                return true;
            }
            // Fails on any status other than 200 or a reply without a JSON body; tConnResult still
            // holds the error texts for the error panel.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so a new load can start even while this result is being applied.
            mRequestLastMessagesTask = null;

            if (success) {
                ArrayList<MessagingGroupInfo> newGroupInfoList = new ArrayList<>();

                // Entries that are not objects, or that fail to convert, are skipped and the rest
                // of the page is kept.
                for(int i = 0; i < tResultGroups.length(); i++) {
                    JSONObject group = tResultGroups.optJSONObject(i);
                    if ( group != null ) {
                        try {
                            HashMap<String, Object> groupInfo = JsonUtils.jsonToHashMap(group);
                            newGroupInfoList.add(new MessagingGroupInfo(groupInfo));
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Add to current list
                if ( mGroupInfoList == null ) {
                    // A first page with no groups leaves the list null; updateLastMessagesList
                    // then makes it empty and shows the empty panel.
                    mGroupInfoList = newGroupInfoList.size() > 0? newGroupInfoList : null;
                }
                else {
                    // Remove missing group already in list to prevent duplicates and add to current list
                    newGroupInfoList.removeAll(mGroupInfoList);
                    // New groups are appended after the existing ones in server order, without
                    // re-sorting.
                    mGroupInfoList.addAll(newGroupInfoList);
                }

                updateLastMessagesList();
            }
            else {
                // Shows the request's own error texts; unreachable and timeout failures also send
                // their own analytics event.
                showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());

                if (tConnResult.error == RequestResult.RequestError.NOT_REACHABLE) {
                    if (App.getAppState() == App.AppState.PARENT) GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                    else GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                }
                else if (tConnResult.error == RequestResult.RequestError.TIMEOUT) {
                    if (App.getAppState() == App.AppState.PARENT) GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
                    else GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
                }
            }
            // Loading is hidden on both success and failure.
            mLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also frees the guard, so loading can start again.
            mRequestLastMessagesTask = null;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds a reference to the list it is given, not a copy, so changes to mGroupInfoList show up
     * after redraw().
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupsViewHolder> {
        private List<MessagingGroupInfo> groupInfoList = null;
        private Context context = null;

        GroupAdapter(Context context, List<MessagingGroupInfo> pGroupInfoList) {
            this.context = context;
            this.groupInfoList = pGroupInfoList;
        }

        void setGroupInfoList(List<MessagingGroupInfo> pGroupList) {
            this.groupInfoList = pGroupList;
            redraw();
        }

        /**
         * Posts notifyDataSetChanged to the UI thread, so websocket handlers can call it from any
         * thread; this requires the context to be an Activity.
         */
        public void redraw() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null for positions past the end, and bindRow then shows a blank row.
         */
        public Object getItem(int pPosition){
            return groupInfoList != null && groupInfoList.size() > pPosition? groupInfoList.get(pPosition) : null;
        }

        @Override
        public GroupsViewHolder onCreateViewHolder(@NonNull ViewGroup pParent, int viewType) {
            View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.fragment_messaging_chat_list_row, pParent, false);
            // The adapter's context is passed on so rows can load images and resolve theme
            // attributes.
            return new GroupsViewHolder(context, view);
        }

        @Override
        public void onBindViewHolder(GroupsViewHolder holder, int position) {
            holder.bindRow((MessagingGroupInfo)getItem(position));
        }

        @Override
        public int getItemCount() {
            return groupInfoList != null?groupInfoList.size() : 0;
        }
    }

    /**
     * Inner class, so it reads and writes the fragment's mSelectedGroupId and calls its adapter
     * and listener directly.
     */
    private class GroupsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context mContext;
        private final ImageView mImage;
        private final TextView mTitle;
        private final TextView mDescription;
        private final TextView mDate;
        private final ImageView mUnreadImage;
        private final View mRowLayout;

        private MessagingGroupInfo mGroupInfo;

        GroupsViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;

            mImage = (ImageView)itemView.findViewById(R.id.identity_image);
            mTitle = (TextView)itemView.findViewById(R.id.identity_title);
            mDescription = (TextView)itemView.findViewById(R.id.identity_description);
            mDate = (TextView)itemView.findViewById(R.id.date_label);
            mUnreadImage = (ImageView)itemView.findViewById(R.id.unread_image);
            mRowLayout = itemView.findViewById(R.id.row_layout);

            itemView.setOnClickListener(this);
        }

        /**
         * Keeps the bound group for onClick. A null group blanks the texts, so a recycled view
         * shows nothing stale.
         */
        public void bindRow(MessagingGroupInfo pGroupInfo) {
            mGroupInfo = pGroupInfo;
            mImage.setVisibility(View.VISIBLE);

            if (pGroupInfo == null) {
                mTitle.setText("");
                mDescription.setText("");
                mDate.setText("");
                return;
            }

            MessagingMessageInfo lastMessageInfo = pGroupInfo.getLastMessage();

            // Image
            MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), pGroupInfo.getImage(), pGroupInfo.getPlaceholder());

            // Title
            mTitle.setText(pGroupInfo.printTitle());

            // Description
            mDescription.setText(lastMessageInfo != null? lastMessageInfo.printDescriptionForGroup(pGroupInfo.getGroupType(), pGroupInfo.getAdultType(), pGroupInfo.getOnlyAdmins()) : "");
            // An empty description hides the line, which happens for example when the group has no
            // last message.
            mDescription.setVisibility(mDescription.getText().length() > 0? View.VISIBLE : View.GONE);

            // Date
            mDate.setText(pGroupInfo.printDateOrTimeFriendly());

            // Unread
            if ( lastMessageInfo != null && lastMessageInfo.getMessageType() != MessagingUtils.MessageType.SERVICE && !lastMessageInfo.isMessageReadSelf() ) {
                // Counted as unread only when the last message is not a service message and has
                // not been read on this device; the date turns accent-colored and the dot is
                // shown.
                mDate.setTextColor(ContextCompat.getColor(App.getContext(), R.color.colorAccent));
                mUnreadImage.setVisibility(View.VISIBLE);
            }
            else {
                mDate.setTextColor(ContextCompat.getColor(App.getContext(), R.color.colorTextDescription));
                mUnreadImage.setVisibility(View.GONE);
            }

            // Selection
            if ( mSelectedGroupId != null && mSelectedGroupId.equals(pGroupInfo.getId()) ) {
                mRowLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorRowBackgroundSelected));
            }
            else {
                // Rows that are not selected get the theme's selectable background again, which
                // removes a highlight left over from a recycled view.
                TypedValue mTypedValue = new TypedValue();
                mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, mTypedValue, true);
                mRowLayout.setBackgroundResource(mTypedValue.resourceId);
            }
        }

        @Override
        public void onClick(View pView) {
            // Tapping the row that is already selected does nothing. Otherwise every row is
            // redrawn so the old highlight goes, and the listener gets the new id.
            if (mGroupInfo != null) {
                if (mSelectedGroupId == null || !mSelectedGroupId.equals(mGroupInfo.getId())) {
                    mSelectedGroupId = mGroupInfo.getId();
                    mGroupAdapter.redraw();

                    if ( mListener != null ) mListener.onGroupSelected(mGroupInfo.getId());
                }
            }
        }
    }

    /**
     * Both the active button and the archived switch call this before telling the listener.
     */
    public void clearSelection() {
        mSelectedGroupId = null;
        mGroupAdapter.redraw();
    }

    /**
     * The single place that pushes mGroupInfoList to the adapter and decides between the list and
     * the empty panel. It also refreshes the archived banner and the insert button for the current
     * mode.
     */
    private void updateLastMessagesList() {
        // Init
        if (mGroupInfoList == null) mGroupInfoList = new ArrayList<>();

        mArchivedInfoLayout.setVisibility(mMode == Mode.ARCHIVED? View.VISIBLE : View.GONE);
        mFabLayout.setVisibility(!mInsertEnabled || mMode == Mode.ARCHIVED? View.GONE : View.VISIBLE);

        if (mGroupAdapter != null) {
            mGroupAdapter.setGroupInfoList(mGroupInfoList);

            // Is empty
            if (mGroupAdapter.getItemCount() <= 0) {
                // The empty panel texts are rewritten here each time, replacing any texts restored
                // from saved state.
                mLastMessagesLayout.setVisibility(View.GONE);
                ((TextView) mEmptyLayout.findViewById(R.id.empty_title)).setText(App.getContext().getString(R.string.title_section_messaging));
                ((TextView) mEmptyLayout.findViewById(R.id.empty_description)).setText(App.getContext().getString(R.string.messaging_empty_info));
                mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mLastMessagesLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entry point for every load. While a request is running the call is ignored, including a
     * requested mode switch. A mode change always resets paging, and a reset clears the list and
     * scrolls to the top before anything is fetched. The actual request starts from a timer after
     * the websocket check.
     */
    private void checkWSAndAttemptRequestLastMessages(Mode pMode, boolean pReset) {
        // Prevent repeated task call
        if (mRequestLastMessagesTask != null) {
            return;
        }

        // Force reload when mode changed
        if ( mMode != pMode ) {
            // The options menu is invalidated because the mode has changed.
            pReset = true;
            mMode = pMode;
            getActivity().invalidateOptionsMenu();
        }

        // Remove all and reset offset
        if ( pReset ) {
            // The list is cleared in place, so the adapter's reference to it stays valid.
            if (mGroupInfoList != null) mGroupInfoList.clear();
            // A null offset makes the next request a first page with the smaller limit.
            mRequestOffset = null;
            mRequestEnd = false;
            updateLastMessagesList();
            mRecyclerView.scrollToPosition(0);
            // The scroll listener's paging state is reset together with the offset, so load-more
            // starts again from the first page.
            mScrollListener.resetState();
        }

        // On append the rows stay visible under the loading indicator; on reset they are hidden
        // until the first page arrives.
        mLastMessagesLayout.setVisibility(pReset || mRequestEnd?  View.GONE : View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);

        // Cancelling the previous timer means only the latest check ever fires.
        if (mCheckWSConnectionTimer != null) mCheckWSConnectionTimer.cancel();
        mCheckWSConnectionTimer = new Timer();

        // Check and try to start the ws connection
        boolean useDelay = (App.getWSService() == null) || !App.getWSService().checkIfActiveOrRestartConnection();

        // Waits WS_DELAY_ON_RESTART_SECONDS × 1000 ms when the service is missing or had to
        // restart its connection, otherwise runs at once. The timer thread returns if the fragment
        // is detached and otherwise moves to the UI thread. If no service exists at all, loading
        // is hidden and nothing else is shown.
        mCheckWSConnectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingLayout.setVisibility(View.GONE);

                        if (App.getWSService() != null) {
                            // Ok
                            if (App.getWSService().isActive()) {
                                // Checked again because another request may have started during
                                // the delay.
                                if (mRequestLastMessagesTask != null) {
                                    return;
                                }
                                // The timestamp is taken at launch, so onResume measures its 24
                                // hours from when the request started.
                                mLastMessagesLastUpdate = FormatUtils.getCurrentDateTime();
                                mRequestLastMessagesTask = new RequestLastMessagesTask(getActivity());
                                mRequestLastMessagesTask.execute((Void) null);
                            }
                            // Error, websocket connection failed in the time
                            else {
                                // The websocket is still not active after the wait, so no request
                                // is made and the error panel is shown.
                                showError(App.getContext().getString(R.string.msg_data_not_available), App.getContext().getString(R.string.msg_unauthorized));
                            }
                        }
                    }
                });
            }
        }, useDelay ? App.WS_DELAY_ON_RESTART_SECONDS * 1000 : 0);
    }

    /**
     * Used both for request failures and for a websocket that does not come up. It hides every
     * other panel, including loading, so only the error and its retry button remain.
     */
    private void showError(String pTitle, String pDescription) {
        ((TextView)mErrorLayout.findViewById(R.id.error_title)).setText(pTitle);
        ((TextView)mErrorLayout.findViewById(R.id.error_description)).setText(pDescription);

        mLoadingLayout.setVisibility(View.GONE);
        mLastMessagesLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }
}
