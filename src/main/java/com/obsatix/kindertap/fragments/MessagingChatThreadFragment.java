/*
 * Shows the chat thread of one messaging group. It loads the group header and then pages of
 * messages from the REST API, and lists them newest-first in a reversed RecyclerView. It also lets
 * the user compose a text message with an optional quoted reply and one attachment. Loading runs
 * from checkWSAndAttemptRequestGroup to RequestGroupTask, which calls updateGroupData and then
 * RequestMessagesTask, which fills the shared message list through updateMessagesList into
 * MessagesAdapter. Web-socket events and the results of the send, delete and read tasks are merged
 * into that same list through MessagesAdapter.addMessageInfo. An attachment is captured or copied
 * into a local file whose absolute path doubles as its UploadService item id, so upload callbacks
 * match it back to the preview. The five request-task fields are non-null only while their request
 * runs, and unsent drafts live in a static map keyed by group and user.
 */
package com.obsatix.kindertap.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.MessagingGroupEditActivity;
import com.obsatix.kindertap.activities.MessagingMessageInfoActivity;
import com.obsatix.kindertap.activities.MessagingQuickMessagesActivity;
import com.obsatix.kindertap.activities.ParentGalleryActivity;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.MessagingGroupInfo;
import com.obsatix.kindertap.components.MessagingMessageInfo;
import com.obsatix.kindertap.components.MetricsInfo;
import com.obsatix.kindertap.components.ParentMediaInfo;
import com.obsatix.kindertap.components.WSMessageInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.EndlessRecyclerViewScrollListener;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.services.MessagingReadStatus;
import com.obsatix.kindertap.services.UploadService;
import com.obsatix.kindertap.services.WSService;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.DownloadUtils;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.MessagingUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.PermissionUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the add-attachment popup menu and receives
 * UploadService callbacks for the MESSAGING_ATTACHMENT scope, registered in onCreateView and
 * removed in onDestroyView.
 */
public class MessagingChatThreadFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, UploadService.OnUploadChangeListener {
    /**
     * Key under which newInstance stores the group id; onCreate reads it only when there is no
     * saved instance state, since saved state takes precedence.
     */
    private static final String ARG_GROUP_ID = "ARG_GROUP_ID";

    public static final String TAG = "MessagingChatThreadFragment";

    /**
     * One day in seconds (60 × 60 × 24 = 86,400); onResume multiplies by 1000 to compare with
     * millisecond timestamps, so a list loaded more than 86,400,000 ms ago is fetched again on
     * resume.
     */
    private static final int UPDATE_MESSAGES_LIST_ON_RESUME_AFTER_SEC = 60 * 60 * 24;

    /**
     * Page sizes sent as the (limit) URL parameter: the first page, chosen when mRequestOffset is
     * empty, asks for 15 on phones or 25 on tablets, and every later page asks for 50.
     */
    private static final int MESSAGES_FIRST_PHONE_REQUEST_LIMIT = 15;
    private static final int MESSAGES_FIRST_TABLET_REQUEST_LIMIT = 25;
    private static final int MESSAGES_MORE_REQUEST_LIMIT = 50;

    /**
     * Activity request codes shared in onActivityResult with the capture and pick codes declared
     * below, so all eight values must stay distinct.
     */
    private static final int EDIT_GROUP = 1;
    private static final int QUICK_MESSAGE = 8;

    /**
     * Server transcoding progress per message id, written by TRANSCODE_PROGRESS web-socket events
     * in handleWSMessage and read by bindRow to append a percentage; being static, values outlive
     * a single fragment instance.
     */
    private static final HashMap<String, Double> sTranscodeProgress = new HashMap<>();

    private ConstraintLayout mGroupHeaderLayout;
    private ImageView mGroupImage;
    private ImageView mGroupBadge;
    private TextView mGroupTitle;
    private TextView mGroupDescription;

    private View mEmptyLayout;
    private View mErrorLayout;
    private View mLoadingLayout;
    private View mMessagesLayout;

    private RecyclerView mRecyclerView;
    private MessagesAdapter mMessagesAdapter;

    private View mNewMessageLayout;
    private View mNewMessageSyncedRunningInfoLayout;
    private View mNewMessageEnableLayout;
    private View mNewMessageDisableLayout;
    private ImageButton mNewMessageInsertQuickMessage;
    private ImageButton mNewMessageAddAttachment;
    private EditText mNewMessageText;
    private ImageButton mNewMessageSend;
    private ProgressBar mNewMessageLoading;
    private View mReplyMessageLayout;
    private View mReplyMessageColor;
    private TextView mReplyMessageTitle;
    private TextView mReplyMessageDescription;
    private ImageButton mReplyMessageCancel;

    private View mAttachmentLayout;
    private ImageView mAttachmentImage;
    private ProgressBar mAttachmentLoading;
    private TextView mAttachmentTitle;
    private TextView mAttachmentDescription;
    private Button mAttachmentUploadButton;

    private String mGroupId;

    private MessagingGroupInfo mGroupInfo = null;
    /**
     * Snapshot of the group's last-read message id, taken only when updateGroupData runs with
     * firstGroupDataAtInit true; bindRow compares row ids with it to place the unread banner, and
     * a successful send sets it back to null so the banner disappears.
     */
    private String mInternalLastMessageReadId = null;
    /**
     * Loaded messages with the newest at index 0 and the oldest at the last index, as
     * attemptRequestReadMessage and addMessageInfo assume; updateMessagesList hands this same list
     * object to the adapter, so adapter changes are changes to this list.
     */
    private ArrayList<MessagingMessageInfo> mMessageInfoList = new ArrayList<>();
    /**
     * Restored from saved state; when true the next onResume reloads the group instead of
     * redrawing cached data, and onResume clears it.
     */
    private boolean mRefreshNeeded = false;

    /**
     * Endless-scroll helper that asks for older pages; attemptRequestMessages resets its state on
     * a full refresh so paging restarts from the newest page.
     */
    private EndlessRecyclerViewScrollListener mScrollListener;

    /**
     * Timer that defers the group request until the web-socket connection has had time to come
     * back; each call of checkWSAndAttemptRequestGroup cancels the previous timer before
     * scheduling a new one.
     */
    private Timer mCheckWSConnectionTimer;

    /**
     * Set in onAttach from the host's dual-view state before the view exists, then applied to the
     * header layout by setGroupHeaderVisible in onCreateView.
     */
    private boolean mGroupHeaderVisible = false;

    /**
     * Message the draft replies to, or null; its id is sent as replyMessageId and it is kept in
     * saved drafts so the reply banner can be restored.
     */
    private MessagingMessageInfo mReplyMessageInfo = null;
    /**
     * Message ids whose quoted reply is expanded to 50 lines in bindRow; toggled by tapping the
     * reply card and emptied when the group is reset.
     */
    private ArrayList<String> mExpandedReplyOfMessages = new ArrayList<>();
    /**
     * Message ids whose long text is shown in full; ids are only added, by the show-more button,
     * and the list is emptied when the group is reset.
     */
    private ArrayList<String> mExpandedMessages = new ArrayList<>();

    /**
     * Set by requestFocusOnNewMessageTextOnRequestEnd and consumed by the next successful
     * RequestMessagesTask, which then focuses the editor if the group is writable.
     */
    private boolean mRequestFocusOnNewMessageText = false;

    /**
     * Handles of in-flight requests: each attempt method returns early while its handle is set,
     * and onPostExecute or onCancelled sets it back to null, so at most one request of each kind
     * runs at a time.
     */
    private RequestGroupTask mRequestGroupTask = null;
    private RequestMessagesTask mRequestMessagesTask = null;
    private RequestSendMessageTask mRequestSendMessageTask = null;
    private RequestDeleteMessageTask mRequestDeleteMessageTask = null;
    private RequestReadMessageTask mRequestReadMessageTask = null;

    /**
     * Paging cursor returned by the server; empty means the next request fetches the first
     * (newest) page, and addMessageInfo also treats empty as all older pages being loaded.
     */
    private String mRequestOffset = "";
    /**
     * Becomes true when the server returns no offset; the scroll listener then stops requesting
     * older pages until a full refresh resets it.
     */
    private boolean mRequestEnd = false;

    /**
     * Codes 2 to 7 for camera capture, the camera permission request and the three device pickers;
     * they are distinct from EDIT_GROUP (1) and QUICK_MESSAGE (8), which share the
     * onActivityResult dispatch.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int REQUEST_VIDEO_CAPTURE = 3;
    private static final int REQUEST_CAMERA_PERMISSION = 4;
    private static final int REQUEST_PICK_IMAGE_REQUEST = 5;
    private static final int REQUEST_PICK_VIDEO_REQUEST = 6;
    private static final int REQUEST_PICK_ALL_TYPES_REQUEST = 7;

    /**
     * Colour resources formatted as eight-digit "#AARRGGBB" text and parsed back into ints for the
     * button tints; they are read from the application context, so field initialisation does not
     * need the fragment to be attached.
     */
    final int mColorButtonAccent = Color.parseColor(String.format("#%08x", ContextCompat.getColor(App.getContext(), R.color.colorAccent)));
    final int mColorButtonBlack = Color.parseColor(String.format("#%08x", ContextCompat.getColor(App.getContext(), R.color.colorBlack)));
    final int mColorButtonDisabled = Color.parseColor(String.format("#%08x", ContextCompat.getColor(App.getContext(), R.color.colorGray)));

    /**
     * ND means no attachment is pending; any other value enables the send button and disables the
     * add-attachment button, so a draft carries at most one attachment.
     */
    private MessagingUtils.AttachmentType mNewAttachmentType = MessagingUtils.AttachmentType.ND;
    /**
     * Absolute path of the local attachment file; attemptAttachmentUpload passes it as the
     * UploadService item id, and the upload callbacks compare incoming ids against it
     * case-insensitively.
     */
    public String mNewAttachmentPath;
    /**
     * Display name of an imported file; camera captures set it to an empty string so
     * attachmentInit falls back to a generic photo, video or document title.
     */
    private String mNewAttachmentName = "";

    /**
     * Static so that the type chosen before a camera permission prompt is still known when
     * onRequestPermissionsResult retries startLiveCamera.
     */
    private static MessagingUtils.AttachmentType mCaptureAttachmentType;

    /**
     * Type chosen before a storage permission prompt, kept so onRequestPermissionsResult can retry
     * startSelectionFromDevice with it.
     */
    private static MessagingUtils.AttachmentType mImportAttachmentType;

    private OnEventListener mListener;

    private Date mGroupLastUpdate;
    private Date mMessagesLastUpdate;

    /**
     * Group id of the chat on screen, set in onResume and setGroupId and cleared in onPause and
     * resetGroupId; getCurrentActiveGroupId exposes it to other code in the process.
     */
    private static String sCurrentActiveGroupId;
    /**
     * Drafts keyed "groupId-loginUserId"; each value holds text, replyMessageInfo, attachmentType
     * (enum name), attachmentPath and attachmentName; static so drafts survive group switches and
     * fragment recreation within the process.
     */
    private static final HashMap<String, HashMap<String, Object>> sSavedNewMessageData = new HashMap<>();

    public MessagingChatThreadFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the id in the arguments bundle lets the system hand it back when it recreates the
     * fragment, and onCreate reads it from there.
     */
    public static MessagingChatThreadFragment newInstance(String groupId) {
        MessagingChatThreadFragment mMessagingChatThreadFragment = new MessagingChatThreadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, groupId);

        mMessagingChatThreadFragment.setArguments(args);

        return mMessagingChatThreadFragment;
    }

    /**
     * Saves state so onCreate and onCreateView can rebuild the screen without a request, including
     * the visibility and texts of the empty and error layouts; it reads view fields, so it expects
     * onCreateView to have run, and it also stores the unsent draft in the static map.
     */
    @Override
    public void onSaveInstanceState(Bundle mSavedInstanceState) {
        super.onSaveInstanceState(mSavedInstanceState);

        mSavedInstanceState.putString("mGroupId", mGroupId);
        mSavedInstanceState.putSerializable("mGroupInfo", mGroupInfo);

        mSavedInstanceState.putString("mInternalLastMessageReadId", mInternalLastMessageReadId);

        mSavedInstanceState.putSerializable("mMessageInfoList", mMessageInfoList);
        mSavedInstanceState.putBoolean("mRefreshNeeded", mRefreshNeeded);

        mSavedInstanceState.putStringArrayList("mExpandedReplyOfMessages", mExpandedReplyOfMessages);
        mSavedInstanceState.putStringArrayList("mExpandedMessages", mExpandedMessages);

        mSavedInstanceState.putSerializable("mGroupLastUpdate", mGroupLastUpdate);
        mSavedInstanceState.putSerializable("mMessagesLastUpdate", mMessagesLastUpdate);

        mSavedInstanceState.putString("mRequestOffset", mRequestOffset);
        mSavedInstanceState.putBoolean("mRequestEnd", mRequestEnd);

        // Visibility ints such as View.GONE are stored raw and passed straight back to
        // setVisibility in onCreateView.
        mSavedInstanceState.putInt("mMessagesLayout", mMessagesLayout.getVisibility());
        mSavedInstanceState.putInt("mEmptyLayout", mEmptyLayout.getVisibility());
        mSavedInstanceState.putInt("mErrorLayout", mErrorLayout.getVisibility());

        mSavedInstanceState.putString("empty_title", ((TextView) mEmptyLayout.findViewById(R.id.empty_title)).getText().toString());
        mSavedInstanceState.putString("empty_description", ((TextView) mEmptyLayout.findViewById(R.id.empty_description)).getText().toString());

        mSavedInstanceState.putString("error_title", ((TextView) mErrorLayout.findViewById(R.id.error_title)).getText().toString());
        mSavedInstanceState.putString("error_description", ((TextView) mErrorLayout.findViewById(R.id.error_description)).getText().toString());

        // save unsent message data
        saveNewMessageData();
    }

    @Override
    public void onCreate(Bundle mSavedInstanceState) {
        super.onCreate(mSavedInstanceState);

        // Saved state wins over arguments, so after recreation the fragment keeps whatever group
        // it had switched to through setGroupId rather than its original argument.
        if (mSavedInstanceState != null) {
            mGroupId = mSavedInstanceState.getString("mGroupId");
            mGroupInfo = (MessagingGroupInfo) mSavedInstanceState.getSerializable("mGroupInfo");

            mInternalLastMessageReadId = mSavedInstanceState.getString("mInternalLastMessageReadId");

            mMessageInfoList = (ArrayList<MessagingMessageInfo>) mSavedInstanceState.getSerializable("mMessageInfoList");
            mRefreshNeeded = mSavedInstanceState.getBoolean("mRefreshNeeded");

            mExpandedReplyOfMessages = mSavedInstanceState.getStringArrayList("mExpandedReplyOfMessages");
            mExpandedMessages = mSavedInstanceState.getStringArrayList("mExpandedMessages");

            mGroupLastUpdate = (Date) mSavedInstanceState.getSerializable("mGroupLastUpdate");
            mMessagesLastUpdate = (Date) mSavedInstanceState.getSerializable("mMessagesLastUpdate");

            mRequestOffset = mSavedInstanceState.getString("mRequestOffset");
            mRequestEnd = mSavedInstanceState.getBoolean("mRequestEnd");
        } else if (getArguments() != null) {
            // A fresh instance has no unread snapshot yet; updateGroupData fills it once the group
            // arrives from the server.
            mGroupId = getArguments().getString(ARG_GROUP_ID);
            mInternalLastMessageReadId = null;
        }

        // Registered for the system-wide download-complete broadcast; the matching
        // unregisterReceiver in onDestroy keeps the pair balanced for the fragment's lifetime.
        getContext().registerReceiver(onDownloadCompleted, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getContext().unregisterReceiver(onDownloadCompleted);
    }

    /**
     * Handles completion of downloads started from message menus; DownloadUtils maps the system
     * download id back to the message id that the download was started with.
     */
    private final BroadcastReceiver onDownloadCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without a download id yields -1 and is ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId != -1) {
                String fileId = DownloadUtils.getDownloadedFileId(downloadId);

                // Only ids containing the current customer code followed by ".messagingMessage"
                // belong to this screen; other downloads completing at the same time are left
                // alone.
                if (fileId.contains(App.getCurrentCustomerCode() + ".messagingMessage")) {
                    if (DownloadUtils.isDownloadManagerStatusCompletedSuccessful(fileId)) {
                        boolean downloadTypeMedia = false;

                        // Chooses the toast: a loaded photo or video message gives the media text;
                        // a document, or a message no longer in the list, gives the generic file
                        // text.
                        for (MessagingMessageInfo messageInfo : mMessageInfoList) {
                            if (fileId.equalsIgnoreCase(messageInfo.getId())) {
                                if (messageInfo.getAttachmentType() == MessagingUtils.AttachmentType.PHOTO || messageInfo.getAttachmentType() == MessagingUtils.AttachmentType.VIDEO) {
                                    AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.media_download_ok));
                                    downloadTypeMedia = true;
                                }

                                break; // no other message can have same ID
                            }
                        }

                        if (!downloadTypeMedia) {
                            AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.file_download_ok));
                        }
                    } else {
                        AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.file_download_error));
                    }

                    // The stored mapping is removed after success or failure so the same id does
                    // not report again.
                    DownloadUtils.deleteDownloadManagerId(fileId);
                }
            }
        }
    };

    /**
     * Builds the view, wires every listener and the reversed list, and after recreation restores
     * layout visibilities and the draft; message data itself was restored in onCreate and is
     * re-rendered by onResume.
     */
    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mSavedInstanceState) {
        super.onCreateView(mInflater, mContainer, mSavedInstanceState);

        // Inflate the layout for this fragment.
        View view = mInflater.inflate(R.layout.fragment_messaging_chat_thread, mContainer, false);

        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mErrorLayout = view.findViewById(R.id.error_layout);
        mMessagesLayout = view.findViewById(R.id.messages_layout);
        mGroupHeaderLayout = view.findViewById(R.id.group_header_layout);
        mGroupImage = view.findViewById(R.id.group_image);
        mGroupBadge = view.findViewById(R.id.group_badge);
        mGroupTitle = view.findViewById(R.id.group_title);
        mGroupDescription = view.findViewById(R.id.group_description);
        mLoadingLayout = view.findViewById(R.id.loading_layout);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mNewMessageLayout = view.findViewById(R.id.new_message_layout);
        mNewMessageSyncedRunningInfoLayout = view.findViewById(R.id.synced_running_info_layout);
        mNewMessageEnableLayout = view.findViewById(R.id.new_message_enable_layout);
        mNewMessageDisableLayout = view.findViewById(R.id.new_message_disable_layout);
        mNewMessageInsertQuickMessage = view.findViewById(R.id.new_message_add_quick_reply);
        mNewMessageAddAttachment = view.findViewById(R.id.new_message_add_attachment);
        mNewMessageText = view.findViewById(R.id.new_message_text);
        mNewMessageSend = view.findViewById(R.id.new_message_send);
        mNewMessageLoading = view.findViewById(R.id.new_message_loading);
        mReplyMessageLayout = view.findViewById(R.id.reply_message_layout);
        mReplyMessageColor = view.findViewById(R.id.reply_message_color);
        mReplyMessageTitle = view.findViewById(R.id.reply_message_title);
        mReplyMessageDescription = view.findViewById(R.id.reply_message_description);
        mReplyMessageCancel = view.findViewById(R.id.reply_message_cancel);

        mAttachmentLayout = view.findViewById(R.id.attachment_layout);
        mAttachmentImage = view.findViewById(R.id.attachment_image);
        mAttachmentLoading = view.findViewById(R.id.attachment_loading);
        mAttachmentTitle = view.findViewById(R.id.attachment_title);
        mAttachmentDescription = view.findViewById(R.id.attachment_description);
        mAttachmentUploadButton = view.findViewById(R.id.attachment_upload_button);
        ImageButton mAttachmentCancel = view.findViewById(R.id.attachment_cancel);

        ((TextView) mEmptyLayout.findViewById(R.id.empty_title)).setText("");
        ((TextView) mEmptyLayout.findViewById(R.id.empty_description)).setText(getString(R.string.messaging_chat_thread_empty_info));

        mEmptyLayout.findViewById(R.id.empty_title).setVisibility(View.VISIBLE);
        mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);

        // The retry button on the error screen runs the whole load again: wait for the web-socket,
        // fetch the group, then fetch messages.
        mErrorLayout.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkWSAndAttemptRequestGroup();
            }
        });

        // Header overflow menu, built afresh on each tap so item visibility reflects the current
        // group and preference.
        view.findViewById(R.id.group_menu_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu mPopupMenu = new PopupMenu(getContext(), view.findViewById(R.id.group_menu_more));
                mPopupMenu.getMenuInflater().inflate(R.menu.messaging, mPopupMenu.getMenu());

                // Show/hide-kids items appear only for admins of groups that are not one-to-one
                // (O2O), and exactly one of the two is visible depending on the stored preference.
                if (getGroupType() != MessagingUtils.GroupType.O2O && getAdultType() == MessagingUtils.AdultType.ADMIN) {
                    boolean showKids = PreferenceUtils.getBooleanValue(R.string.preference_messaging_show_kids);

                    mPopupMenu.getMenu().findItem(R.id.action_show_kids).setVisible(!showKids);
                    mPopupMenu.getMenu().findItem(R.id.action_hide_kids).setVisible(showKids);
                } else {
                    mPopupMenu.getMenu().findItem(R.id.action_show_kids).setVisible(false);
                    mPopupMenu.getMenu().findItem(R.id.action_hide_kids).setVisible(false);
                }

                // The archived-chat item from the shared menu resource is hidden here.
                mPopupMenu.getMenu().findItem(R.id.action_show_archived_chat).setVisible(false);

                mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_edit) {
                            onStartGroupEdit();
                        }

                        // The preference is written here and again inside onShowKids or
                        // onHideKids, which also redraw the rows.
                        if (item.getItemId() == R.id.action_show_kids) {
                            PreferenceUtils.setBooleanValue(R.string.preference_messaging_show_kids, true);
                            onShowKids();
                        }

                        if (item.getItemId() == R.id.action_hide_kids) {
                            PreferenceUtils.setBooleanValue(R.string.preference_messaging_show_kids, false);
                            onHideKids();
                        }

                        return true;
                    }
                });
                mPopupMenu.show();
            }
        });

        // when on touch outside the text edit box on recycler view
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rvs, MotionEvent e) {
                // Only finger-up events are inspected; returning true consumes a tap on empty list
                // space so it just dismisses the keyboard, while taps on rows return false and
                // reach the row click listeners.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    View childViewClicked = mRecyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (childViewClicked == null) { // click on empty space
                        clearFocusFromNewMessageText();
                        return true;
                    }

                    return false;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // Upload events for attachments reach onUpload* only while this registration is active,
        // between view creation and onDestroyView.
        UploadService.addOnUploadChangeListener(this, UploadService.Scope.MESSAGING_ATTACHMENT);

        // onAttach runs before onCreateView, so mGroupHeaderVisible already reflects the host's
        // dual-view state here.
        setGroupHeaderVisible(mGroupHeaderVisible); // also applies the visibility to the header layout

        // set listeners
        mNewMessageInsertQuickMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartQuickMessagesSelection();
            }
        });

        // Starts enabled; updateNewMessageAddAttachmentButtonEnableState disables it once an
        // attachment is pending.
        mNewMessageAddAttachment.setEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNewMessageAddAttachment.setImageTintList(ColorStateList.valueOf(mColorButtonBlack));
        }

        // The popup uses the fragment as its listener, so the chosen item arrives in
        // onMenuItemClick.
        mNewMessageAddAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu mPopupMenu = new PopupMenu(getContext(), v);
                mPopupMenu.getMenuInflater().inflate(R.menu.messaging_message_add_attachment, mPopupMenu.getMenu());
                mPopupMenu.setOnMenuItemClickListener(MessagingChatThreadFragment.this);
                mPopupMenu.show();
            }
        });

        // Sets the initial send state before any typing; the text watcher below re-evaluates it on
        // each change.
        updateNewMessageSendButtonEnableState();

        mNewMessageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNewMessageSendButtonEnableState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mReplyMessageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyMessageCancel();
            }
        });

        // Asks for confirmation before dropping the pending attachment; cancelling the dialog
        // leaves the upload running.
        mAttachmentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = AppUtils.createAlertDialog(getActivity(), App.getContext().getString(R.string.messaging_new_abort_attachment_confirm), null, -1);

                builder.setPositiveButton(App.getContext().getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // attachmentCancel clears only the type and the preview, so
                        // mNewAttachmentPath still names the upload to cancel on the next call.
                        attachmentCancel();
                        UploadService.cancelUpload(mNewAttachmentPath, true);
                    }
                });

                builder.setNegativeButton(App.getContext().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                });

                AlertDialog mAlertDialog = builder.create();
                mAlertDialog.show();
            }
        });

        // Retry button shown by attachmentInit after a failed or missing upload; it restarts the
        // upload for the same file and name.
        mAttachmentUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptAttachmentUpload(mNewAttachmentPath, mNewAttachmentName);
            }
        });

        // Starts the send chain, whose steps may stop at a dialog before any request is made.
        mNewMessageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessageStep1_checkMetricsAndSyncedDateAndAttachment();
            }
        });

        // set recycler view
        // use a linear layout manager (with next line used for adapter as well)
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        // With reverse layout, index 0 (the newest message) is drawn at the bottom and higher
        // indices (older messages) appear above it as the user scrolls up.
        mLinearLayoutManager.setStackFromEnd(true); // show the last messages first and scroll for older ones
        mLinearLayoutManager.setReverseLayout(true); // show the last messages first and scroll for older ones
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Adapter
        mMessagesAdapter = new MessagesAdapter(getContext(), new ArrayList<MessagingMessageInfo>());
        // Starts with an empty list; real data arrives through setMessageInfoList once messages
        // load or onResume re-renders cached ones.
        mRecyclerView.setAdapter(mMessagesAdapter);

        // The value 3 is passed to the listener's constructor with the layout manager; onLoadMore
        // requests the next older page unless the server has reported the end.
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager, 3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // load older messages while there are more to request
                if (!mRequestEnd) {
                    attemptRequestMessages(false);
                }
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);

        // on Activity reconfigure
        if (mSavedInstanceState != null) {
            // Restores the screen as it was before recreation instead of showing a loading state;
            // onResume then decides whether a reload is needed.
            mMessagesLayout.setVisibility(mSavedInstanceState.getInt("mMessagesLayout"));
            mEmptyLayout.setVisibility(mSavedInstanceState.getInt("mEmptyLayout"));
            mErrorLayout.setVisibility(mSavedInstanceState.getInt("mErrorLayout"));

            ((TextView) mEmptyLayout.findViewById(R.id.empty_title)).setText(mSavedInstanceState.getString("empty_title"));
            ((TextView) mEmptyLayout.findViewById(R.id.empty_description)).setText(mSavedInstanceState.getString("empty_description"));

            ((TextView) mErrorLayout.findViewById(R.id.error_title)).setText(mSavedInstanceState.getString("error_title"));
            ((TextView) mErrorLayout.findViewById(R.id.error_description)).setText(mSavedInstanceState.getString("error_description"));

            // restore unsent message data
            restoreSavedNewMessageData();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Matching removal for the upload listener added in onCreateView, so a destroyed view no
        // longer receives attachment updates.
        super.onDestroyView();

        UploadService.removeOnUploadChangeListener(this);
    }

    /**
     * Send is enabled when the trimmed text is non-empty or an attachment is pending; for example
     * "  \n" trims to length 0 and, without an attachment, disables it. Tinting is skipped below
     * API 21 because setImageTintList needs Lollipop.
     */
    private void updateNewMessageSendButtonEnableState() {
        if (mNewMessageText.getText().toString().trim().length() > 0 || mNewAttachmentType != MessagingUtils.AttachmentType.ND) {
            mNewMessageSend.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mNewMessageSend.setImageTintList(ColorStateList.valueOf(mColorButtonAccent));
            }
        } else {
            mNewMessageSend.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mNewMessageSend.setImageTintList(ColorStateList.valueOf(mColorButtonDisabled));
            }
        }
    }

    /**
     * Mirrors the send-button rule: adding is allowed only while no attachment is pending, which
     * keeps a draft to one attachment.
     */
    private void updateNewMessageAddAttachmentButtonEnableState() {
        if (mNewAttachmentType == MessagingUtils.AttachmentType.ND) {
            mNewMessageAddAttachment.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mNewMessageAddAttachment.setImageTintList(ColorStateList.valueOf(mColorButtonBlack));
            }
        } else {
            mNewMessageAddAttachment.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mNewMessageAddAttachment.setImageTintList(ColorStateList.valueOf(mColorButtonDisabled));
            }
        }
    }

    /**
     * Decides on resume between a full reload and re-rendering cached data; reasons to reload are:
     * never loaded, loaded more than a day ago, a web-socket disconnection after the last load, a
     * pending notification navigation, or mRefreshNeeded.
     */
    @Override
    public void onResume() {
        super.onResume();

        Date now = FormatUtils.getCurrentDateTime();
        boolean hasToUpdate = mMessagesLastUpdate == null;
        // Example: loaded at t = 0 and resumed at t = 90,000,000 ms; 90,000,000 ≥ 86,400,000, so
        // the list is fetched again.
        hasToUpdate |= mMessagesLastUpdate != null && now.getTime() - mMessagesLastUpdate.getTime() >= UPDATE_MESSAGES_LIST_ON_RESUME_AFTER_SEC * 1000;
        WSService wss = App.getWSService();
        if (wss != null) {
            // Messages may have been missed while the socket was down; a disconnection at 10:05
            // after a load at 10:00 compares as later and forces a reload.
            hasToUpdate |= mMessagesLastUpdate != null && wss.getLastDisconnectionDate() != null && wss.getLastDisconnectionDate().getTime() > mMessagesLastUpdate.getTime();
        }

        String goToNotificationGroupId = null;
        // A notification asking to open messaging forces a reload; when it also names a group,
        // that group is opened instead of the current one.
        if (NotificationUtils.needGoToMessaging()) {
            goToNotificationGroupId = NotificationUtils.needGoToMessagingGroup();

            hasToUpdate = true;
        }

        if (mRefreshNeeded || hasToUpdate) {
            mRefreshNeeded = false;

            // setGroupId resets and loads the notified group; with no group named, the current
            // group is reloaded.
            if (goToNotificationGroupId != null) {
                setGroupId(goToNotificationGroupId);
            } else { // refresh current opened group
                checkWSAndAttemptRequestGroup();
            }
        } else {
            // Nothing is stale, so the cached header and, if the list was showing, the cached
            // messages are pushed back into the views (which may be new after recreation).
            updateGroupData(mGroupInfo, false);

            if (mMessagesLayout.getVisibility() == View.VISIBLE) {
                updateMessagesList();
            }
        }

        // Marks this chat as on screen from now until onPause clears it.
        sCurrentActiveGroupId = mGroupId;
    }

    /**
     * Hides the keyboard and drops focus so the editor does not reopen the keyboard on return;
     * getCurrentActiveGroupId returns null while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        AppUtils.hideKeyboard(getActivity());

        mNewMessageText.clearFocus();

        sCurrentActiveGroupId = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host fragment in content_frame is preferred as listener, then the activity; the
        // context must be an AppCompatActivity and that fragment a MainFragment for these casts to
        // succeed.
        MainFragment mFragment = (MainFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (mFragment instanceof OnEventListener) {
            mListener = (OnEventListener) mFragment;
        } else if (context instanceof OnEventListener) {
            mListener = (OnEventListener) context;
        } else {
            // Failing fast here means later code can call mListener without first checking that
            // the host is of the right kind, though it still checks null after onDetach.
            throw new RuntimeException(context.toString() + " must implement MessagingChatThreadFragment.OnEventListener");
        }

        // In dual view the group list sits beside the chat, so this screen shows its own group
        // header.
        if (mFragment instanceof MessagingMainFragment) {
            mGroupHeaderVisible = ((MessagingMainFragment) mFragment).isDualView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    /**
     * Host callbacks: navigation home after the chat closes, and changes to the group or a message
     * that the host should reflect elsewhere.
     */
    public interface OnEventListener {
        void onGoToHomeIfNeeded();

        void onGroupUpdated(MessagingGroupInfo groupInfo);

        void onGroupDeleted(String groupId);

        void onGroupArchived(MessagingGroupInfo groupInfo);

        void onGroupUnarchived(MessagingGroupInfo groupInfo);

        void onMessageUpdated(MessagingMessageInfo messageInfo);
    }

    /**
     * Dispatches results from the group editor, the quick-message picker, the camera and the
     * device pickers by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Editor results: archived marks the group archived, notifies and closes the chat;
        // unarchived marks it active and keeps it open; deleted notifies with the returned id and
        // closes; plain edits of this group reload it only for admins.
        if (requestCode == EDIT_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String groupId = data.getStringExtra("RETURN_GROUP_ID");
                    boolean groupDeleted = data.getBooleanExtra("RETURN_GROUP_DELETED", false);
                    boolean groupArchived = data.getBooleanExtra("RETURN_GROUP_ARCHIVED", false);
                    boolean groupUnarchived = data.getBooleanExtra("RETURN_GROUP_UNARCHIVED", false);
                    boolean groupEdited = data.getBooleanExtra("RETURN_GROUP_EDITED", false);

                    if (groupArchived) {
                        mGroupInfo.setStatus("archived");

                        if (mListener != null) {
                            mListener.onGroupArchived(mGroupInfo);
                        }

                        resetGroupId(true);
                    } else if (groupUnarchived) {
                        mGroupInfo.setStatus("active");

                        if (mListener != null) {
                            mListener.onGroupUnarchived(mGroupInfo);
                        }
                    } else if (groupDeleted) {
                        if (mListener != null) {
                            mListener.onGroupDeleted(groupId);
                        }

                        resetGroupId(true);
                    } else if ((mGroupId != null && groupId != null && mGroupId.compareToIgnoreCase(groupId) == 0)) { // if changed details
                        if (mGroupInfo.getAdultType() == MessagingUtils.AdultType.ADMIN) {
                            checkWSAndAttemptRequestGroup(); // refresh current opened group
                        }
                    }
                }
            }
        } else if (requestCode == QUICK_MESSAGE) {
            // Only the presence of data is checked for quick messages; a picker that returns no
            // data leaves the editor unchanged.
            if (data != null) {
                String messageText = data.getStringExtra("RETURN_TEXT");
                String currentMessageText = mNewMessageText.getText().toString();

                // The separator follows the draft's last character: a draft ending in a newline
                // gets a newline, otherwise a space. For example "Hello\n" becomes "Hello", then
                // "\n", then the quick text.
                boolean needToAppend = currentMessageText.endsWith("\n");

                // Trimming removes both leading and trailing whitespace, so "  Hi  " becomes "Hi"
                // before " " and the quick text are appended; an empty draft receives the quick
                // text alone.
                mNewMessageText.setText(mNewMessageText.getText().toString().trim());

                if (mNewMessageText.getText().toString().length() > 0) {
                    mNewMessageText.append(!needToAppend ? " " : "\n");
                }

                mNewMessageText.append(messageText);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // The camera wrote to mNewAttachmentPath, set in startLiveCamera before launch, and
            // the file is compressed in place before upload.
            FileUtils.compressImage(mNewAttachmentPath);

            mNewAttachmentType = MessagingUtils.AttachmentType.PHOTO;

            // The preview is drawn before the upload is queued, and the upload callbacks call
            // attachmentInit again, so the preview follows the upload status whichever event comes
            // first.
            attachmentInit();
            attemptAttachmentUpload(mNewAttachmentPath, mNewAttachmentName);
        } else if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
            mNewAttachmentType = MessagingUtils.AttachmentType.VIDEO;

            attachmentInit();
            attemptAttachmentUpload(mNewAttachmentPath, mNewAttachmentName);
        } else if (requestCode == REQUEST_PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) { // import image
            // The picked content URI is copied into app storage by the import helper before any
            // upload.
            if (data != null && data.getData() != null) {
                importImageFromUri(data.getData());
            }
        } else if (requestCode == REQUEST_PICK_VIDEO_REQUEST && resultCode == Activity.RESULT_OK) { // import video
            if (data != null && data.getData() != null) {
                importVideoFromUri(data.getData());
            }
        } else if (requestCode == REQUEST_PICK_ALL_TYPES_REQUEST && resultCode == Activity.RESULT_OK) { // import other
            if (data != null && data.getData() != null) {
                importDocumentFromUri(data.getData());
            }
        }
    }

    /**
     * Read by other code to know which chat is visible; null while no chat is open or the fragment
     * is paused.
     */
    public static String getCurrentActiveGroupId() {
        return sCurrentActiveGroupId;
    }

    /**
     * Called by the host on reconnection; it restarts the full load because messages may have
     * changed while offline.
     */
    public void handleConnectionUp() {
        checkWSAndAttemptRequestGroup();
    }

    /**
     * Nothing is done on disconnection; onResume compares the socket's last disconnection date
     * with mMessagesLastUpdate instead.
     */
    public void handleConnectionDown() {
        // EMPTY
    }

    /**
     * The editor returns RETURN_* extras that onActivityResult reads under EDIT_GROUP.
     */
    public void onStartGroupEdit() {
        Intent intent = new Intent(getContext(), MessagingGroupEditActivity.class);
        intent.putExtra("EXTRA_GROUP_ID", getGroupId());
        startActivityForResult(intent, EDIT_GROUP);
    }

    /**
     * The picker returns its text as RETURN_TEXT, which onActivityResult appends to the draft.
     */
    public void onStartQuickMessagesSelection() {
        Intent intent = new Intent(getContext(), MessagingQuickMessagesActivity.class);
        startActivityForResult(intent, QUICK_MESSAGE);
    }

    /**
     * Persists the preference and rebinds every row so author-kid labels follow it;
     * invalidateOptionsMenu lets the activity's menu reflect the change.
     */
    public void onShowKids() {
        PreferenceUtils.setBooleanValue(R.string.preference_messaging_show_kids, true);

        mMessagesAdapter.redraw();

        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public void onHideKids() {
        PreferenceUtils.setBooleanValue(R.string.preference_messaging_show_kids, false);

        mMessagesAdapter.redraw();

        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Applies a web-socket event to the open chat; events for another group are ignored by the id
     * checks in each branch.
     */
    public void handleWSMessage(WSMessageInfo mWSMessage) {
        if (mWSMessage.getSubtype() == WSMessageInfo.Subtype.MESSAGE_CHANGE) {
            LogUtils.e(TAG, "CT - MESSAGE_CHANGE");

            MessagingMessageInfo mMessageInfo = mWSMessage.getMessage();

            // Messages of the open group are merged with isWSRequest true, which also sends a read
            // receipt if the merged message is the newest unread one.
            if (mMessagesAdapter != null && mMessageInfo != null && getGroupId() != null && getGroupId().equalsIgnoreCase(mMessageInfo.getGroupId())) {
                mMessagesAdapter.addMessageInfo(mMessageInfo, true);
            }
        } else if (mWSMessage.getSubtype() == WSMessageInfo.Subtype.GROUP_CHANGE) {
            LogUtils.e(TAG, "CT - GROUP_CHANGE");

            // This local shadows the field; the field is replaced only through updateGroupData
            // below.
            MessagingGroupInfo mGroupInfo = mWSMessage.getGroup();

            if (mGroupInfo != null && getGroupId() != null && mGroupInfo.getId().equalsIgnoreCase(getGroupId())) {
                // Non-admins lose access to an archived group, so the chat closes and the host is
                // asked to go home; admins keep it and only refresh the header.
                if (mGroupInfo.getGroupStatus() == MessagingUtils.GroupStatus.ARCHIVED && (mGroupInfo.getAdultType() != MessagingUtils.AdultType.ADMIN)) {
                    resetGroupId(true);

                    LogUtils.e(TAG, "CT - reset and close chat");
                } else {
                    // firstGroupDataAtInit false keeps the unread-banner snapshot from the first
                    // load.
                    updateGroupData(mGroupInfo, false);

                    LogUtils.e(TAG, "CT - update group data");
                }
            }
        } else if (mWSMessage.getSubtype() == WSMessageInfo.Subtype.GROUP_DELETE) {
            LogUtils.e(TAG, "CT - GROUP_DELETE");

            // A deleted group closes the chat if it is the one on screen.
            String dataId = mWSMessage.getDataId();

            if (dataId != null && getGroupId() != null && dataId.equalsIgnoreCase(getGroupId())) {
                resetGroupId(true);

                LogUtils.e(TAG, "CT - reset and close chat");
            }
        } else if (mWSMessage.getSubtype() == WSMessageInfo.Subtype.TRANSCODE_PROGRESS) {
            // Progress events carry the message id under "message" and the progress under
            // "transcodeProgress".
            HashMap<String, Object> mWSData = mWSMessage.getDataMap();

            final String messageId = (String) mWSData.get("message");

            if (messageId != null && !messageId.isEmpty() && mWSData.get("transcodeProgress") != null) {
                // Parsing the text form accepts both numeric and string payloads; 42.6 is later
                // shown by bindRow as "43%" after Math.round, and non-numeric text throws
                // NumberFormatException.
                sTranscodeProgress.put(messageId, Double.parseDouble(mWSData.get("transcodeProgress").toString()));

                // Rows are redrawn only if the message is loaded, avoiding needless rebinds for
                // other chats.
                if (mMessagesAdapter.contains(messageId)) {
                    mMessagesAdapter.redraw();
                }
            }
        }
    }

    public String getGroupId() {
        return mGroupId;
    }

    /**
     * Switches the chat to another group. A different or null id resets the screen first without
     * navigating; the same id skips the reset but still reloads.
     */
    public void setGroupId(String groupId) {
        if (groupId == null || mGroupId == null || groupId.compareToIgnoreCase(mGroupId) != 0) {
            resetGroupId(false);
        }

        if (groupId == null) {
            return;
        }

        // After a reset mGroupId is null, so the draft key is null and this returns at once; for
        // the same id it stores the current draft before the restore below reapplies it.
        saveNewMessageData();

        mGroupId = groupId;
        sCurrentActiveGroupId = mGroupId;

        // Must follow the assignment because the draft key is built from the new group id.
        restoreSavedNewMessageData();

        // Reloads header and messages for the new id, showing the loading layout meanwhile.
        checkWSAndAttemptRequestGroup();
    }

    /**
     * Stores the flag even before the view exists; the null check allows calls from onAttach-time
     * paths, and onCreateView applies it later.
     */
    private void setGroupHeaderVisible(boolean groupHeaderVisible) {
        mGroupHeaderVisible = groupHeaderVisible;

        if (mGroupHeaderLayout != null) {
            mGroupHeaderLayout.setVisibility(groupHeaderVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Closes the current chat: the draft is saved while mGroupId still names the group, then the
     * composer, header, expansions, reply and list are cleared, and optionally the host is asked
     * to navigate home.
     */
    public void resetGroupId(boolean changeScreenIfNeeded) {
        // reset current chat data
        AppUtils.hideKeyboard(getActivity());

        // save and reset unsent message data
        saveNewMessageData();
        // Clears the composer only after saving, so the stored draft keeps the text and attachment
        // that were on screen.
        resetNewMessageData();

        mEmptyLayout.setVisibility(View.VISIBLE);
        mMessagesLayout.setVisibility(View.GONE);

        // Nulling the id before updateGroupData(null) means nothing of the old group remains
        // addressable by later requests.
        mGroupId = null;
        // Passing null hides header and composer, clears the unread snapshot and notifies the
        // listener with null.
        updateGroupData(null, false);
        resetOpenedReplyForMessages();
        resetExpandedMessages();

        replyMessageCancel();

        // An empty list also triggers setMessageInfoList's notification cleanup and read check,
        // which find nothing to do.
        mMessagesAdapter.setMessageInfoList(new ArrayList<MessagingMessageInfo>());

        sCurrentActiveGroupId = null;

        if (changeScreenIfNeeded) {
            if (mListener != null) {
                mListener.onGoToHomeIfNeeded();
            }
        }
    }

    /**
     * ND is returned until a group has loaded, so callers get a value without checking for null.
     */
    public MessagingUtils.GroupType getGroupType() {
        if (mGroupInfo != null) {
            return mGroupInfo.getGroupType();
        }

        return MessagingUtils.GroupType.ND;
    }

    /**
     * ND when no group is loaded; menus compare against ADMIN, so ND hides admin-only items.
     */
    public MessagingUtils.AdultType getAdultType() {
        if (mGroupInfo != null) {
            return mGroupInfo.getAdultType();
        }

        return MessagingUtils.AdultType.ND;
    }

    /**
     * False while no group is loaded.
     */
    public boolean isArchivedGroup() {
        return mGroupInfo != null && mGroupInfo.getGroupStatus() == MessagingUtils.GroupStatus.ARCHIVED;
    }

    private void resetOpenedReplyForMessages() {
        mExpandedReplyOfMessages = new ArrayList<>();
    }

    private void resetExpandedMessages() {
        mExpandedMessages = new ArrayList<>();
    }

    /**
     * Applies group data to the header and composer and tells the listener; firstGroupDataAtInit
     * is true only from RequestGroupTask, which is when the unread snapshot is taken.
     */
    private void updateGroupData(MessagingGroupInfo groupInfo, boolean firstGroupDataAtInit) {
        mGroupInfo = groupInfo;

        if (mGroupInfo == null) {
            mGroupImage.setVisibility(View.GONE);
            mGroupBadge.setVisibility(View.GONE);
            mGroupTitle.setVisibility(View.GONE);
            mGroupDescription.setVisibility(View.GONE);

            // Without a group there is nothing to mark as unread.
            mInternalLastMessageReadId = null;

            mNewMessageLayout.setVisibility(View.GONE);
        } else {
            MediaUtils.loadMediaCircle(getContext(), mGroupImage, MediaUtils.getMediaSizeSmallSquare(), mGroupInfo.getImage(), mGroupInfo.getPlaceholder());
            MediaUtils.loadMediaCircle(getContext(), mGroupBadge, MediaUtils.getMediaSizeSmallSquare(), null, mGroupInfo.getBadge());

            mGroupTitle.setText(mGroupInfo.printTitle());

            String groupDescription = mGroupInfo.printDescription();
            mGroupDescription.setText(groupDescription);

            mGroupImage.setVisibility(View.VISIBLE);
            mGroupBadge.setVisibility(View.VISIBLE);
            mGroupTitle.setVisibility(View.VISIBLE);
            mGroupDescription.setVisibility(View.VISIBLE);

            // Later header refreshes keep the snapshot, so the banner does not jump while the chat
            // is open.
            if (firstGroupDataAtInit) {
                mInternalLastMessageReadId = mGroupInfo.getLastMessageReadId();
            }

            // A null or empty description hides its line so the title is not followed by a blank
            // row.
            if (groupDescription == null || groupDescription.length() == 0) {
                mGroupDescription.setVisibility(View.GONE);
            } else {
                mGroupDescription.setVisibility(View.VISIBLE);
            }

            mNewMessageLayout.setVisibility(View.VISIBLE);
            // The quick-message button is hidden in the PARENT app state and shown otherwise.
            mNewMessageInsertQuickMessage.setVisibility(App.getAppState() == App.AppState.PARENT ? View.GONE : View.VISIBLE);
            // Read-only groups show the disabled bar instead of the editor; the two layouts are
            // always set to opposite visibilities.
            mNewMessageEnableLayout.setVisibility(mGroupInfo.canWrite() ? View.VISIBLE : View.GONE);
            mNewMessageDisableLayout.setVisibility(mGroupInfo.canWrite() ? View.GONE : View.VISIBLE);

            // A synced group that has not finished synchronizing shows an info bar, and step 1 of
            // sending refuses to send with the same condition.
            if (mGroupInfo.getSynced() && !mGroupInfo.isSynchronized()) {
                mNewMessageSyncedRunningInfoLayout.setVisibility(View.VISIBLE);
            } else {
                mNewMessageSyncedRunningInfoLayout.setVisibility(View.GONE);
            }
        }

        // Runs for both null and loaded groups so the host can clear or update its own copy.
        if (mListener != null) {
            mListener.onGroupUpdated(mGroupInfo);
        }
    }

    /**
     * Opens the reply banner for a message; isUserChoice is false when a draft is restored, so the
     * keyboard does not pop up on its own.
     */
    private void replyMessageInit(MessagingMessageInfo mMessageInfo, boolean isUserChoice) {
        mReplyMessageInfo = mMessageInfo;

        // Bar and title use the author's colour resource, matching the author label in the message
        // row.
        mReplyMessageColor.setBackgroundColor(ContextCompat.getColor(getContext(), mMessageInfo.getAuthorColor()));
        mReplyMessageTitle.setTextColor(ContextCompat.getColor(getContext(), mMessageInfo.getAuthorColor()));
        mReplyMessageTitle.setText(mMessageInfo.printAuthor());

        // Without a loaded group the description is printed with ND types.
        if (mGroupInfo != null) {
            mReplyMessageDescription.setText(mMessageInfo.printDescription(mGroupInfo.getGroupType(), mGroupInfo.getAdultType(), false, true, false).ssb);
        } else {
            mReplyMessageDescription.setText(mMessageInfo.printDescription(MessagingUtils.GroupType.ND, MessagingUtils.AdultType.ND, false, true, false).ssb);
        }

        mReplyMessageLayout.setVisibility(View.VISIBLE);

        if (isUserChoice) {
            setFocusOnNewMessageText();
        }
    }

    private void replyMessageCancel() {
        mReplyMessageLayout.setVisibility(View.GONE);
        mReplyMessageInfo = null;
        mReplyMessageTitle.setText("");
        mReplyMessageDescription.setText("");
    }

    /**
     * Redraws the attachment preview from the current type, name, path and upload status, then
     * recomputes both composer buttons; an ND type hides the preview instead.
     */
    private void attachmentInit() {
        if (mNewAttachmentType == MessagingUtils.AttachmentType.ND) {
            attachmentCancel();
        } else {
            // Title preference: the imported file name; otherwise a generic word for photo, video
            // or document.
            if (mNewAttachmentName != null && !mNewAttachmentName.isEmpty()) {
                mAttachmentTitle.setText(mNewAttachmentName);
            } else if (mNewAttachmentType == MessagingUtils.AttachmentType.PHOTO) {
                mAttachmentTitle.setText(getString(R.string.translate_photo));
            } else if (mNewAttachmentType == MessagingUtils.AttachmentType.VIDEO) {
                mAttachmentTitle.setText(getString(R.string.translate_video));
            } else {
                mAttachmentTitle.setText(getString(R.string.translate_document));
            }

            // Upload state is looked up by path, the same id used when the upload was started.
            UploadService.Item mUploadItem = UploadService.getUploadItem(mNewAttachmentPath);
            // Computed up front but shown only when the upload has completed.
            String fileDescription = getString(R.string.translate_size_title) + " " + FileUtils.printFileSize(mNewAttachmentPath);

            // No upload item is treated as a failed upload: warning icon and retry button.
            if (mUploadItem == null) { // error
                mAttachmentImage.setImageResource(R.drawable.ic_warning);
                mAttachmentDescription.setText("");

                mAttachmentImage.setVisibility(View.VISIBLE);
                mAttachmentLoading.setVisibility(View.GONE);
                mAttachmentUploadButton.setVisibility(View.VISIBLE); // show upload again
            } else if (mUploadItem.getUploadStatus() == UploadService.UploadStatus.COMPLETED) { // done
                // Photos and videos show a thumbnail of the local file; other files show the
                // placeholder drawable of the upload item.
                if (mNewAttachmentType == MessagingUtils.AttachmentType.PHOTO || mNewAttachmentType == MessagingUtils.AttachmentType.VIDEO) {
                    MediaUtils.loadMediaSquare(getActivity(), mAttachmentImage, MediaUtils.getMediaSizeSmallSquare(), mNewAttachmentPath, mUploadItem.getPlaceholder());
                } else {
                    mAttachmentImage.setImageResource(mUploadItem.getPlaceholder());
                }
                mAttachmentDescription.setText(fileDescription);

                mAttachmentImage.setVisibility(View.VISIBLE);
                mAttachmentLoading.setVisibility(View.GONE);
                mAttachmentUploadButton.setVisibility(View.GONE); // hide upload again
            } else if (mUploadItem.getUploadStatus() == UploadService.UploadStatus.UPLOADING) { // loading
                // While uploading, the image slot is INVISIBLE rather than GONE so the spinner
                // takes its place without shifting the layout.
                mAttachmentDescription.setText(getString(R.string.translate_uploading));

                mAttachmentImage.setVisibility(View.INVISIBLE);
                mAttachmentLoading.setVisibility(View.VISIBLE);
                mAttachmentUploadButton.setVisibility(View.GONE); // hide upload again
            } else { // error
                // Any other status counts as an error, with a short description from the upload
                // item and a retry button.
                mAttachmentImage.setImageResource(R.drawable.ic_warning);
                mAttachmentDescription.setText(mUploadItem.printErrorDescriptionShort());

                mAttachmentImage.setVisibility(View.VISIBLE);
                mAttachmentLoading.setVisibility(View.GONE);
                mAttachmentUploadButton.setVisibility(View.VISIBLE); // show upload again
            }

            // Shown only once its contents are set, so stale data from a previous attachment is
            // not displayed.
            mAttachmentLayout.setVisibility(View.VISIBLE);

            // Both buttons depend on mNewAttachmentType, which callers set before calling here.
            updateNewMessageAddAttachmentButtonEnableState();
            updateNewMessageSendButtonEnableState();
        }
    }

    /**
     * Queues the file with UploadService; the attachment id serves as both item identifiers, and
     * the MESSAGING_ATTACHMENT scope routes progress back to this fragment's callbacks.
     */
    private void attemptAttachmentUpload(String attachmentId, String attachmentFileName) {
        String customerCode = App.getCurrentCustomerCode();
        // A missing customer code becomes an empty string so the $CUSTOMER replacement still
        // produces a URL.
        customerCode = customerCode == null ? "" : customerCode;

        String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_messaging_attachment).replace("$CUSTOMER", customerCode);

        HashMap<String, Object> mHashMap = new HashMap<>();

        mHashMap.put("device", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");

        // The file name is kept on the item so the send step can add it as "name" to the
        // attachment payload.
        UploadService.Item mUploadItem = new UploadService.Item(attachmentId, attachmentId).setRequestUrl(url).setRequestUrlParameters(mHashMap).setScope(UploadService.Scope.MESSAGING_ATTACHMENT).setFileName(attachmentFileName);

        UploadService.startUpload(mUploadItem, true);
    }

    /**
     * Clears only the type and the preview; path and name remain and are overwritten by the next
     * capture or import.
     */
    private void attachmentCancel() {
        mNewAttachmentType = MessagingUtils.AttachmentType.ND;
        mAttachmentLayout.setVisibility(View.GONE);

        updateNewMessageAddAttachmentButtonEnableState();
        updateNewMessageSendButtonEnableState();
    }

    /**
     * Pushes mMessageInfoList into the adapter and shows the list; with no group the list is
     * replaced by an empty one first.
     */
    private void updateMessagesList() {
        // The new empty list replaces the old reference, so the adapter stops sharing the list of
        // the previous group.
        if (mGroupInfo == null) { // on group reset
            mMessageInfoList = new ArrayList<>();
        }

        // setMessageInfoList also cancels notifications for these messages and may send a read
        // receipt.
        if (mMessagesAdapter != null) {
            // put list data
            mMessagesAdapter.setMessageInfoList(mMessageInfoList);

            // Either branch shows the messages layout and hides the empty layout, so an empty chat
            // is shown as an empty list.
            if (mMessagesAdapter.getItemCount() <= 0) {
                mMessagesLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mMessagesLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the keyboard and moves focus to the list so the editor stops holding focus.
     */
    private void clearFocusFromNewMessageText() {
        AppUtils.hideKeyboard(getActivity());

        mNewMessageText.clearFocus();
        mRecyclerView.requestFocus();
    }

    /**
     * Requests focus first so the keyboard opens for the editor.
     */
    public void setFocusOnNewMessageText() {
        mNewMessageText.requestFocus();

        AppUtils.showKeyboardOnEditText(getContext(), mNewMessageText);
    }

    /**
     * Defers focusing until the next message load finishes, because the editor may be hidden until
     * the group loads.
     */
    public void requestFocusOnNewMessageTextOnRequestEnd() {
        mRequestFocusOnNewMessageText = true;
    }

    /**
     * Swaps the send button for a spinner and hides the reply-cancel button while a send is in
     * flight, so the reply cannot be cleared mid-request.
     */
    private void setSendMessageLoading(boolean active) {
        // INVISIBLE keeps the send button's space so the editor does not resize when the spinner
        // appears.
        mNewMessageSend.setVisibility(active ? View.INVISIBLE : View.VISIBLE); // keep using a visibility state to prevent UI aspect problems
        mNewMessageLoading.setVisibility(active ? View.VISIBLE : View.GONE);
        mReplyMessageCancel.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * First of four chained steps; any check here can stop the send with a dialog, and steps 2 and
     * 3 may continue later from dialog buttons.
     */
    private void sendMessageStep1_checkMetricsAndSyncedDateAndAttachment() {
        // The subscription check is skipped in the PARENT app state.
        if (App.getAppState() != App.AppState.PARENT) { // SUBSCRIPTION METRICS CHECK
            MetricsInfo.ModuleMetricsInfo mMetricsInfo = MainActivity.sMetricsInfo.getMessagingInfo();

            // Sending is blocked when the messaging metric is disabled and the user either can
            // manage subscriptions or has messagingIA set; the dialog fills {{value}} and
            // {{maxValue}} from the metric.
            if (((MainActivity.sSubscriptionInfo.canManageSubscriptions() || MainActivity.sSubscriptionInfo.messagingIA()) && mMetricsInfo.isDisable())) {
                AppUtils.showAlertDialog(getContext(), getString(R.string.dashboard_notification_metrics_messaging_disable_message_text).replace("{{value}}", FormatUtils.printDoubleFriendly(mMetricsInfo.getValue())).replace("{{maxValue}}", FormatUtils.printDoubleFriendly(mMetricsInfo.getMaxValue())), getString(R.string.dashboard_notification_metrics_messaging_disable_message_title), R.drawable.ic_metrics_disable);

                return; // not allow to send
            }
        }

        // mGroupInfo is non-null here because the send button lives in the composer, which
        // updateGroupData shows only for a loaded group.
        if (mGroupInfo.getSynced() && !mGroupInfo.isSynchronized()) {
            AppUtils.showAlertDialog(getContext(), getString(R.string.messaging_abort_send_to_unsynced_group), getString(R.string.translate_service_busy), R.drawable.ic_warning);

            return; // not allow to send
        }

        if (mNewAttachmentType != MessagingUtils.AttachmentType.ND) {
            // An attachment whose upload has not completed would have no upload result to
            // reference, so sending waits for the upload.
            if (UploadService.getUploadStats(mNewAttachmentPath) != UploadService.UploadStatus.COMPLETED) {
                AppUtils.showAlertDialog(getContext(), getString(R.string.messaging_abort_send_attachment_not_uploaded), getString(R.string.translate_attachment), R.drawable.ic_paperclip);

                return; // not allow to send
            }
        }

        // Reached only when every check above passed.
        sendMessageStep2_checkArchivedGroup();
    }

    /**
     * Sending to an archived group requires explicit confirmation; cancelling the dialog ends the
     * send chain.
     */
    private void sendMessageStep2_checkArchivedGroup() {
        if (mGroupInfo.getGroupStatus() == MessagingUtils.GroupStatus.ARCHIVED) {
            AlertDialog mAlertDialog = AppUtils.createAlertDialog(getContext(), App.getContext().getString(R.string.messaging_confirm_send_to_archived_group), App.getContext().getString(R.string.action_unarchive), R.drawable.ic_unarchive).setPositiveButton(App.getContext().getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    sendMessageStep3_checkSendToAllPrivateGroup();
                }
            }).setNegativeButton(App.getContext().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // do nothing
                }
            }).create();

            mAlertDialog.show();
        } else {
            sendMessageStep3_checkSendToAllPrivateGroup();
        }
    }

    /**
     * An admin posting to a PRIVATE group without replying to a message must confirm first;
     * replies and other group types go straight to the request.
     */
    private void sendMessageStep3_checkSendToAllPrivateGroup() {
        if (mGroupInfo.getGroupType() == MessagingUtils.GroupType.PRIVATE && mGroupInfo.getAdultType() == MessagingUtils.AdultType.ADMIN && mReplyMessageInfo == null) {
            AlertDialog mAlertDialog = AppUtils.createAlertDialog(getContext(), App.getContext().getString(R.string.messaging_confirm_send_to_all_private_group), mGroupInfo.printTitle(), R.drawable.ic_action_send).setPositiveButton(App.getContext().getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    sendMessageStep4_attemptRequest();
                }
            }).setNegativeButton(App.getContext().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // do nothing
                }
            }).create();

            mAlertDialog.show();
        } else {
            sendMessageStep4_attemptRequest();
        }
    }

    /**
     * Kept as a separate step so the chain reads step by step; it only starts the request.
     */
    private void sendMessageStep4_attemptRequest() {
        attemptRequestSendMessage();
    }

    /**
     * Replaces every other content layout with the error layout and its title and description; its
     * retry button restarts the full load.
     */
    private void showError(String title, String description) {
        ((TextView) mErrorLayout.findViewById(R.id.error_title)).setText(title);
        ((TextView) mErrorLayout.findViewById(R.id.error_description)).setText(description);

        mLoadingLayout.setVisibility(View.GONE);
        mMessagesLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    // DELETE

    public void deleteMessageWithAlertDialog(final String messageId) {
        // Deletion needs confirmation; only the positive button starts the request.
        AlertDialog.Builder builder = AppUtils.createAlertDialog(getActivity(), App.getContext().getString(R.string.post_delete_confirm_question), null, -1);
        builder.setPositiveButton(App.getContext().getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                attemptRequestDeleteMessage(messageId);
            }
        });
        builder.setNegativeButton(App.getContext().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        });

        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    // REQUESTS

    private void checkWSAndAttemptRequestGroup() {
        // Guards against starting while a group request is in flight, then hides content and
        // either resets (no group) or schedules the request once the socket is usable.
        if (mRequestGroupTask != null) {
            return;
        }

        // hide all
        mMessagesLayout.setVisibility(View.GONE);
        // Content is hidden before either branch so stale messages of a previous group are not
        // shown while loading.
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);

        // if no group id, reset all else wait and attempt to request data for group
        if (mGroupId == null) {
            // false keeps the host on its current screen; the chat just shows its empty state.
            resetGroupId(false); // don't notify to home/groups
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);

            // Cancels a pending check so two delayed requests cannot race.
            if (mCheckWSConnectionTimer != null) {
                mCheckWSConnectionTimer.cancel();
            }
            mCheckWSConnectionTimer = new Timer();

            // request immediately when the connection is active, otherwise wait for it to restart
            mCheckWSConnectionTimer.schedule(new TimerTask() {
                // Delay is 0 when the socket is active or restarts at once; otherwise
                // WS_DELAY_ON_RESTART_SECONDS × 1000 ms gives the restart time to complete.
                // Computing the delay calls checkIfActiveOrRestartConnection, which itself may
                // restart the connection.
                @Override
                public void run() {
                    // Timer callbacks run on the timer thread, after which the fragment may have
                    // been detached; without an activity nothing is done.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    // View and task work must happen on the UI thread because AsyncTask.execute
                    // and view updates require it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingLayout.setVisibility(View.GONE);

                            WSService mWSService = App.getWSService();
                            if (mWSService != null) {
                                // A socket still inactive after the wait shows a connection error
                                // with the retry button; a null service leaves the screen blank
                                // with loading hidden.
                                if (mWSService.isActive()) {
                                    attemptRequestGroup();
                                } else {
                                    showError(App.getContext().getString(R.string.msg_error_while_loading_data), App.getContext().getString(R.string.msg_check_connection_and_try_again));
                                }
                            }
                        }
                    });
                }
            }, App.getWSService() != null && App.getWSService().checkIfActiveOrRestartConnection() ? 0 : App.WS_DELAY_ON_RESTART_SECONDS * 1000);
        }
    }

    /**
     * Starts RequestGroupTask for the current id unless one is already running; its result chains
     * into the messages request.
     */
    private void attemptRequestGroup() {
        if (mRequestGroupTask != null) {
            return;
        }

        // Recorded even when no group is set.
        mGroupLastUpdate = FormatUtils.getCurrentDateTime();

        if (mGroupId == null) {
            return;
        }

        // getActivity() is the task context; RequestMessagesTask later casts its context to
        // Activity.
        mRequestGroupTask = new RequestGroupTask(getActivity());
        mRequestGroupTask.execute(mGroupId);
    }

    /**
     * Builds the JSON payload for a new message and starts RequestSendMessageTask; the attachment
     * path is passed along so a successful send can release the upload.
     */
    private void attemptRequestSendMessage() {
        if (mRequestSendMessageTask != null) {
            return;
        }

        // creating object to send
        HashMap<String, Object> mHashMap = new HashMap<>();

        // mGroupInfo.getId() is used rather than mGroupId, so the message goes to the group whose
        // data is shown.
        mHashMap.put("groupId", mGroupInfo.getId());

        mHashMap.put("type", "text");
        // Trimmed text is sent; leading and trailing whitespace is dropped.
        mHashMap.put("text", mNewMessageText.getText().toString().trim());

        // An empty string, not null, marks a message that is not a reply.
        mHashMap.put("replyMessageId", mReplyMessageInfo == null ? "" : mReplyMessageInfo.getId());

        // The type becomes "attachment" only when the upload is found and completed; otherwise the
        // message is sent as plain text.
        if (mNewAttachmentType != MessagingUtils.AttachmentType.ND) {
            UploadService.Item mUploadItem = UploadService.getUploadItem(mNewAttachmentPath);

            // parts, uploadId and key come from the finished upload's server response and let the
            // server locate the file.
            if (mUploadItem != null && mUploadItem.getUploadStatus() == UploadService.UploadStatus.COMPLETED) {
                HashMap<String, Object> mAttachmentHash = new HashMap<>();

                mAttachmentHash.put("type", MessagingUtils.getAttachmentTypeValue(mNewAttachmentType));
                mAttachmentHash.put("parts", mUploadItem.getRequestResultParts());
                mAttachmentHash.put("uploadId", mUploadItem.getRequestResultUploadId());
                mAttachmentHash.put("key", mUploadItem.getRequestResultKey());
                mAttachmentHash.put("fileSize", mUploadItem.getFileSize());
                // name and ext are added only when non-empty, so the server sees no blank values.
                if (mUploadItem.getFileName() != null && !mUploadItem.getFileName().isEmpty()) {
                    mAttachmentHash.put("name", mUploadItem.getFileName());
                }
                if (mUploadItem.getFileExt() != null && !mUploadItem.getFileExt().isEmpty()) {
                    mAttachmentHash.put("ext", mUploadItem.getFileExt());
                }

                mHashMap.put("type", "attachment");
                mHashMap.put("attachment", mAttachmentHash);
            }
        }

        // A null upload id tells the task there is no upload to cancel after success.
        mRequestSendMessageTask = new RequestSendMessageTask(getActivity(), mHashMap, mNewAttachmentType != MessagingUtils.AttachmentType.ND ? mNewAttachmentPath : null);
        mRequestSendMessageTask.execute();
    }

    /**
     * Empties text, reply and attachment, leaving the upload itself untouched.
     */
    private void resetNewMessageData() {
        mNewMessageText.setText("");
        replyMessageCancel();
        attachmentCancel();
    }

    /**
     * Example: group "g1" and user "u7" give "g1-u7"; a missing group or user yields null, and
     * then drafts are neither saved nor restored.
     */
    private String getSavedNewMessageKey() {
        String groupId = getGroupId();
        String loginUserId = App.getLoginUserId();

        if (groupId != null && loginUserId != null) {
            return groupId + "-" + loginUserId;
        } else {
            return null;
        }
    }

    /**
     * Stores the composer contents under the current group and user, or removes the entry when the
     * composer is empty, so an emptied draft does not come back later.
     */
    private void saveNewMessageData() {
        String mSavedKey = getSavedNewMessageKey();

        if (mSavedKey == null) {
            return;
        }

        // The test mirrors the send-button rule: non-blank text or a pending attachment is worth
        // keeping.
        if (mNewMessageText.getText().toString().trim().length() > 0 || mNewAttachmentType != MessagingUtils.AttachmentType.ND) {
            HashMap<String, Object> mSavedData = new HashMap<>();

            // Stored untrimmed so a restored draft keeps its spacing exactly.
            mSavedData.put("text", mNewMessageText.getText().toString()); // not trimmed, to keep the spaces of the new message text
            mSavedData.put("replyMessageInfo", mReplyMessageInfo);
            mSavedData.put("attachmentType", mNewAttachmentType.name());
            mSavedData.put("attachmentPath", mNewAttachmentPath);
            mSavedData.put("attachmentName", mNewAttachmentName);

            // An existing draft for the same key is replaced.
            MessagingChatThreadFragment.sSavedNewMessageData.put(mSavedKey, mSavedData);
        } else {
            // An empty composer deletes the stored draft for this key.
            clearSavedNewMessageData();
        }
    }

    /**
     * Called after a successful send so the sent message does not come back as a draft.
     */
    private void clearSavedNewMessageData() {
        String mSavedKey = getSavedNewMessageKey();

        if (mSavedKey == null) {
            return;
        }

        MessagingChatThreadFragment.sSavedNewMessageData.remove(mSavedKey);
    }

    /**
     * Reapplies a stored draft to the composer; with no entry the composer is left as it is.
     */
    private void restoreSavedNewMessageData() {
        String mSavedKey = getSavedNewMessageKey();

        if (mSavedKey == null) {
            return;
        }

        // Without this check get() would return null and the casts below would fail.
        if (MessagingChatThreadFragment.sSavedNewMessageData.containsKey(mSavedKey)) {
            HashMap<String, Object> mSavedData = MessagingChatThreadFragment.sSavedNewMessageData.get(mSavedKey);

            mNewMessageText.setText((String) mSavedData.get("text"));

            // The instanceof test also covers null, in which case any reply banner is closed.
            if (mSavedData.get("replyMessageInfo") instanceof MessagingMessageInfo) {
                replyMessageInit((MessagingMessageInfo) mSavedData.get("replyMessageInfo"), false); // auto restore case
            } else {
                replyMessageCancel();
            }

            // valueOf reverses the name() stored by saveNewMessageData, so the round trip gives
            // back the same enum constant.
            mNewAttachmentType = MessagingUtils.AttachmentType.valueOf((String) mSavedData.get("attachmentType"));
            mNewAttachmentPath = (String) mSavedData.get("attachmentPath");
            mNewAttachmentName = (String) mSavedData.get("attachmentName");

            // A restored attachment redraws its preview from the current upload status, which may
            // have changed meanwhile.
            if (mNewAttachmentType != MessagingUtils.AttachmentType.ND) {
                attachmentInit();
            } else {
                attachmentCancel();
            }
        }
    }

    /**
     * One delete at a time; a second confirmation while one runs does nothing.
     */
    private void attemptRequestDeleteMessage(String messageId) {
        if (mRequestDeleteMessageTask != null) {
            return;
        }

        mRequestDeleteMessageTask = new RequestDeleteMessageTask(getActivity());
        mRequestDeleteMessageTask.execute(messageId);
    }

    /**
     * Sends a read receipt for the newest loaded message when it is newer than the group's
     * last-read id.
     */
    private void attemptRequestReadMessage() {
        if (mRequestReadMessageTask != null) {
            return;
        }

        // get last message that is also the first in list of messages
        if (mMessageInfoList != null && mMessageInfoList.size() > 0) {
            // Index 0 holds the newest message, so marking it read covers everything older in the
            // thread.
            MessagingMessageInfo mMessageInfo = mMessageInfoList.get(0);
            MessagingGroupInfo mGroupInfo = this.mGroupInfo;

            // Ids compare as strings ignoring case: with last read "m0005" and newest "m0007" the
            // compare is negative and a receipt is sent; equal ids send nothing, so no duplicate
            // receipt follows.
            if (mGroupInfo != null && mGroupInfo.getId() != null && mMessageInfo != null && mMessageInfo.getId() != null
                    && mGroupInfo.getId().equalsIgnoreCase(mMessageInfo.getGroupId())
                    && (mGroupInfo.getLastMessageReadId() == null || mGroupInfo.getLastMessageReadId().compareToIgnoreCase(mMessageInfo.getId()) < 0)) {
                // The task's result updates the group's last-read id and merges the returned
                // message.
                mRequestReadMessageTask = new RequestReadMessageTask(getActivity());
                mRequestReadMessageTask.execute(mMessageInfo);
            }
        }
    }

    /**
     * Loads a page of messages. refreshAllMessages true starts over from the newest page; false
     * continues from mRequestOffset for older ones.
     */
    private void attemptRequestMessages(boolean refreshAllMessages) {
        if (mRequestMessagesTask != null) {
            return;
        }

        // A full refresh clears the list in place, which the adapter shares, and resets paging so
        // the next request has no offset and uses the first-page size.
        if (refreshAllMessages) { // new started request
            if (mMessageInfoList != null) {
                mMessageInfoList.clear();
            }

            mRequestOffset = "";
            mRequestEnd = false;

            // Position 0 is the newest message at the bottom of the reversed list.
            mRecyclerView.scrollToPosition(0);
            mScrollListener.resetState();
        }

        // onResume uses this time to decide whether a later reload is due.
        mMessagesLastUpdate = FormatUtils.getCurrentDateTime();

        // hide all
        mMessagesLayout.setVisibility(refreshAllMessages || mRequestEnd ? View.GONE : View.VISIBLE);
        // During a full refresh, or once the end was reached, the list is hidden; while paging
        // older messages it stays visible so the user keeps reading.
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);

        // Without a group, content stays hidden and no request is made.
        if (mGroupId == null) {
            return;
        }

        // RequestMessagesTask reads mGroupId and mRequestOffset when it runs and writes back the
        // new offset.
        mRequestMessagesTask = new RequestMessagesTask(getActivity());
        mRequestMessagesTask.execute((Void) null);
    }

    // UTILS

    public static String getAttachmentKey() {
        // Builds a unique base name for a local attachment file: customer code, ".attachment.", a
        // zero-padded year, month and day, four random characters, then a dot and the current
        // milliseconds in base 36.
        String customerCode = App.getCurrentCustomerCode();
        // Without a customer code the literal "Attachment" leads the name.
        customerCode = customerCode == null ? "Attachment" : customerCode;

        Date now = FormatUtils.getCurrentDateTime();
        // Padding keeps the date part fixed-width; for instance month 3 becomes "03". If no date
        // is available, twelve random characters replace the date and the four-character suffix.
        String randomOrSerial = now == null ? customerCode + ".attachment" + RandomStringUtils.randomAlphanumeric(12) : customerCode + ".attachment." + StringUtils.leftPad(String.valueOf(FormatUtils.getYear(now)), 4, "0") + StringUtils.leftPad(String.valueOf(FormatUtils.getMonth(now)), 2, "0") + StringUtils.leftPad(String.valueOf(FormatUtils.getDay(now)), 2, "0") + RandomStringUtils.randomAlphanumeric(4);

        // Base 36 shortens the timestamp; for example 1000 ms is written as "rs" (27 × 36 + 28).
        return randomOrSerial + "." + Long.toString(FormatUtils.getCurrentDateTime().getTime(), 36);
    }

    // ACTIONS

    private void startLiveCamera(MessagingUtils.AttachmentType mAttachmentType) {
        // Remembers the type first, so a permission prompt can resume with it in
        // onRequestPermissionsResult.
        mCaptureAttachmentType = mAttachmentType;

        // Without the camera permission: from API 23 it is requested at runtime, while older
        // versions grant permissions at install time, so a denial there is only reported.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The runtime request answers later in onRequestPermissionsResult, which calls this
            // method again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCameraPermission();
            } else {
                AppUtils.showToast(getContext(), getString(R.string.permission_camera_denied));
            }
        } else {
            // Storage metrics are checked outside PARENT state before creating the file, and a
            // disabled metric stops the capture with a dialog.
            if (App.getAppState() != App.AppState.PARENT) { // SUBSCRIPTION METRICS CHECK
                MetricsInfo.ModuleMetricsInfo mMetricsInfo = MainActivity.sMetricsInfo.getStorageInfo();

                if (((MainActivity.sSubscriptionInfo.canManageSubscriptions() || MainActivity.sSubscriptionInfo.storageIA()) && mMetricsInfo.isDisable())) {
                    AppUtils.showAlertDialog(getContext(), getString(R.string.dashboard_notification_metrics_storage_disable_message_text).replace("{{value}}", FormatUtils.printDoubleFriendly(mMetricsInfo.getValue())).replace("{{maxValue}}", FormatUtils.printDoubleFriendly(mMetricsInfo.getMaxValue())), getString(R.string.dashboard_notification_metrics_storage_disable_message_title), R.drawable.ic_metrics_disable);
                    return; // not allow to capture
                }
            }

            // Video capture writes to a new file in the video attachment folder, with size and
            // duration limits for the camera app.
            if (mAttachmentType == MessagingUtils.AttachmentType.VIDEO) {
                Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                // Ensure that there's a camera activity to handle the intent
                if (intentVideo.resolveActivity(getContext().getPackageManager()) != null) {
                    // Create the File where the video should go
                    File mediaFile;
                    try {
                        // The path is set before launching because onActivityResult uploads from
                        // mNewAttachmentPath when the camera returns; any failure creating the
                        // path aborts with a toast.
                        mediaFile = new File(FileUtils.getDirMessagingAttachmentVideo(), getAttachmentKey() + ".mp4");
                        // A folder-lookup failure is caught below and stops the capture before the
                        // camera opens.
                        mNewAttachmentPath = mediaFile.getAbsolutePath();
                        mNewAttachmentName = ""; // consider capturing like unnamed
                    } catch (Exception mException) {
                        AppUtils.showToast(getContext(), getString(R.string.media_file_creation_error_error));
                        return;
                    }

                    // Continue only if the File was successfully created
                    intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? FileProvider.getUriForFile(getContext(), "com.obsatix.kindertap.provider", mediaFile) : Uri.fromFile(mediaFile));

                    // Limits passed to the camera app come from App settings; the same size limit
                    // is shown to the user on upload errors.
                    intentVideo.putExtra(MediaStore.EXTRA_SIZE_LIMIT, App.getMediaVideoMaxFileSize());
                    // Quality value 1 asks the camera app for high quality, as defined by the
                    // platform's MediaStore.EXTRA_VIDEO_QUALITY.
                    intentVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    intentVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT, App.getMediaVideoMaxDuration());

                    // The result arrives in onActivityResult as REQUEST_VIDEO_CAPTURE.
                    startActivityForResult(intentVideo, REQUEST_VIDEO_CAPTURE);
                }
            } else if (mAttachmentType == MessagingUtils.AttachmentType.PHOTO) {
                // Photo capture follows the same steps as video, writing a ".jpg" file in the
                // photo attachment folder.
                Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Ensure that there's a camera activity to handle the intent
                if (intentPhoto.resolveActivity(getContext().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File mediaFile;
                    try {
                        // As with video, the path must be set before the camera starts so
                        // onActivityResult can compress and upload it.
                        mediaFile = new File(FileUtils.getDirMessagingAttachmentPhoto(), getAttachmentKey() + ".jpg");
                        mNewAttachmentPath = mediaFile.getAbsolutePath();
                        mNewAttachmentName = ""; // consider capturing like unnamed
                    } catch (Exception mException) {
                        AppUtils.showToast(getContext(), getString(R.string.media_file_creation_error_error));
                        return;
                    }

                    // Continue only if the File was successfully created
                    intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? FileProvider.getUriForFile(getContext(), "com.obsatix.kindertap.provider", mediaFile) : Uri.fromFile(mediaFile));

                    // The result arrives in onActivityResult as REQUEST_IMAGE_CAPTURE, which
                    // compresses the file before uploading.
                    startActivityForResult(intentPhoto, REQUEST_IMAGE_CAPTURE);
                }
            }
        }
    }

    /**
     * Opens a system picker for a photo, video or any file after permission and storage checks;
     * the chosen URI comes back through onActivityResult.
     */
    private void startSelectionFromDevice(MessagingUtils.AttachmentType mAttachmentType) {
        // Stored so a storage permission grant can call this method again with the same type.
        mImportAttachmentType = mAttachmentType;

        // When storage access is not yet allowed this returns; the retry arrives through
        // onRequestPermissionsResult.
        if (!PermissionUtils.checkExternalStoragePermission(this)) {
            return;
        }

        // Same storage-metric gate as camera capture, applied outside PARENT state.
        if (App.getAppState() != App.AppState.PARENT) { // SUBSCRIPTION METRICS CHECK
            MetricsInfo.ModuleMetricsInfo mMetricsInfo = MainActivity.sMetricsInfo.getStorageInfo();

            if (((MainActivity.sSubscriptionInfo.canManageSubscriptions() || MainActivity.sSubscriptionInfo.storageIA()) && mMetricsInfo.isDisable())) {
                AppUtils.showAlertDialog(getContext(), getString(R.string.dashboard_notification_metrics_storage_disable_message_text).replace("{{value}}", FormatUtils.printDoubleFriendly(mMetricsInfo.getValue())).replace("{{maxValue}}", FormatUtils.printDoubleFriendly(mMetricsInfo.getMaxValue())), getString(R.string.dashboard_notification_metrics_storage_disable_message_title), R.drawable.ic_metrics_disable);
                return; // not allow to capture
            }
        }

        if (mAttachmentType == MessagingUtils.AttachmentType.PHOTO) {
            Intent importIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // Single selection only, since a draft carries one attachment.
            importIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            importIntent.setType("image/*");

            startActivityForResult(Intent.createChooser(importIntent, getString(R.string.action_import_photo)), REQUEST_PICK_IMAGE_REQUEST);
        } else if (mAttachmentType == MessagingUtils.AttachmentType.VIDEO) {
            Intent importIntent = new Intent(Intent.ACTION_GET_CONTENT);
            importIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            importIntent.setType("video/*");

            startActivityForResult(Intent.createChooser(importIntent, getString(R.string.action_import_video)), REQUEST_PICK_VIDEO_REQUEST);
        } else if (mAttachmentType == MessagingUtils.AttachmentType.OTHER) {
            Intent importIntent = new Intent(Intent.ACTION_GET_CONTENT);
            importIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            // The document picker accepts any MIME type; importDocumentFromUri later routes images
            // and videos to their own import paths.
            importIntent.setType("*/*");

            startActivityForResult(Intent.createChooser(importIntent, getString(R.string.translate_document)), REQUEST_PICK_ALL_TYPES_REQUEST);
        }
    }

    /**
     * Copies a picked image into the photo attachment folder under a generated name, compresses
     * it, records it as the draft attachment and starts its upload; any exception ends with an
     * error toast.
     */
    private void importImageFromUri(Uri mImportUri) {
        try {
            // A detached fragment or a missing URI ends silently.
            if (getContext() == null || mImportUri == null) {
                return;
            }

            // The extension comes from the URI, and non-image extensions are rejected with a
            // toast.
            String fileExtension = FileUtils.getExtension(mImportUri);
            if (!FileUtils.isExtensionOfImage(fileExtension)) {
                AppUtils.showToast(getContext(), getString(R.string.media_file_creation_error_error));
                return;
            }

            // The generated base name and the extension are joined with a dot, e.g. key "K" and
            // "png" give "K.png".
            File mImportFile = new File(FileUtils.getDirMessagingAttachmentPhoto(), TextUtils.join(".", new String[]{getAttachmentKey(), fileExtension}));
            // The stream is opened from the content resolver because picker URIs are content URIs,
            // not file paths.
            if (!FileUtils.copyFile(getContext().getContentResolver().openInputStream(mImportUri), mImportFile)) {
                AppUtils.showToast(getContext(), getString(R.string.media_file_creation_error_error));
                return;
            }

            // Compressing after copying leaves the user's original untouched.
            FileUtils.compressImage(mImportFile.getAbsolutePath());

            // State is set only after the copy succeeded, so a failed import leaves the previous
            // draft attachment as it was.
            mNewAttachmentType = MessagingUtils.AttachmentType.PHOTO;
            mNewAttachmentPath = mImportFile.getAbsolutePath();
            mNewAttachmentName = FileUtils.getFilenameWithExtension(mImportUri);

            // Upload starts before the preview here; the enqueue callback redraws the preview
            // anyway.
            attemptAttachmentUpload(mNewAttachmentPath, mNewAttachmentName);

            // Called last so the preview finds the queued upload item.
            attachmentInit();
        } catch (Exception e) {
            e.printStackTrace();

            AppUtils.showToast(getContext(), getString(R.string.media_file_creation_error_error));
        }
    }

    /**
     * Imports a picked video like an image but checks its reported size first and skips
     * compression; there is no extension check on this path.
     */
    private void importVideoFromUri(Uri mImportUri) {
        try {
            if (getContext() == null || mImportUri == null) {
                return;
            }

            // The provider's reported size, or null when it gives none, in which case the size
            // check is skipped.
            String size = FileUtils.getFileInformation(mImportUri, OpenableColumns.SIZE);
            // Files over the video limit are rejected before copying, saving the copy and a doomed
            // upload.
            if (size != null && Long.parseLong(size) > App.getMediaVideoMaxFileSize()) {
                // Bytes to MiB by integer division; a limit of 104,857,600 bytes shows as 100.
                long limit = App.getMediaVideoMaxFileSize() / 1024 / 1024;
                AppUtils.showToast(getContext(), getString(R.string.media_file_video_size_error).replace("{{value}}", String.valueOf(limit)));
                return;
            }

            // The extension is used as-is in the generated file name.
            String fileExtension = FileUtils.getExtension(mImportUri);
            File mImportFile = new File(FileUtils.getDirMessagingAttachmentVideo(), TextUtils.join(".", new String[]{getAttachmentKey(), fileExtension}));

            // A failed copy leaves the previous draft attachment untouched.
            if (!FileUtils.copyFile(getContext().getContentResolver().openInputStream(mImportUri), mImportFile)) {
                AppUtils.showToast(getContext(), getString(R.string.media_file_creation_error_error));
                return;
            }

            // OTHER is not used for videos, so the message row later shows a video thumbnail and
            // duration.
            mNewAttachmentType = MessagingUtils.AttachmentType.VIDEO;
            mNewAttachmentPath = mImportFile.getAbsolutePath();
            mNewAttachmentName = FileUtils.getFilenameWithExtension(mImportUri);

            attachmentInit();
            attemptAttachmentUpload(mNewAttachmentPath, mNewAttachmentName);
        } catch (Exception e) {
            e.printStackTrace();

            AppUtils.showToast(getContext(), getString(R.string.media_file_creation_error_error));
        }
    }

    /**
     * Imports an arbitrary file; images and videos are handed to their dedicated importers so they
     * get compression or size checks and media display.
     */
    private void importDocumentFromUri(Uri mImportUri) {
        try {
            if (getContext() == null || mImportUri == null) {
                return;
            }

            // An image or video extension returns early after delegating, so the generic copy
            // below does not run for them.
            String fileExtension = FileUtils.getExtension(mImportUri);
            if (FileUtils.isExtensionOfImage(fileExtension)) {
                importImageFromUri(mImportUri);
                return;
            } else if (FileUtils.isExtensionOfVideo(fileExtension)) {
                importVideoFromUri(mImportUri);
                return;
            }

            // Other files go to a separate folder under a generated name with the original
            // extension.
            File mImportFile = new File(FileUtils.getDirMessagingAttachmentOther(), TextUtils.join(".", new String[]{getAttachmentKey(), fileExtension}));
            if (!FileUtils.copyFile(getContext().getContentResolver().openInputStream(mImportUri), mImportFile)) {
                AppUtils.showToast(getContext(), getString(R.string.media_file_creation_error_error));
                return;
            }

            // The original file name is kept for the preview title and the payload "name".
            mNewAttachmentType = MessagingUtils.AttachmentType.OTHER;
            mNewAttachmentPath = mImportFile.getAbsolutePath();
            mNewAttachmentName = FileUtils.getFilenameWithExtension(mImportUri);

            attachmentInit();
            attemptAttachmentUpload(mNewAttachmentPath, mNewAttachmentName);
        } catch (Exception e) {
            e.printStackTrace();

            AppUtils.showToast(getContext(), getString(R.string.media_file_creation_error_error));
        }
    }

    /**
     * Resumes the action that asked for a permission, using the type stored before asking.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Camera: exactly one granted result retries the capture; anything else shows the
        // explanation dialog.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLiveCamera(mCaptureAttachmentType);
            } else {
                AppUtils.showAlertDialog(getContext(), getString(R.string.permission_camera_request));
            }
        } else if (requestCode == PermissionUtils.REQUEST_EXTERNAL_PERMISSION_CODE) { // external storage permission request
            // Storage: a grant retries the picker; a denial is silent.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSelectionFromDevice(mImportAttachmentType);
            }
        } else {
            // Other codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the platform's rationale dialog first when it applies, otherwise asks directly; either
     * way the answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        // The system reports whether an explanation should be shown, typically after an earlier
        // denial.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {

            // Display an AlertDialog with an explanation and a button to trigger the request
            AlertDialog.Builder builder = AppUtils.createAlertDialog(getContext(), getString(R.string.permission_camera_request), null, -1);

            // The activity is captured before the dialog opens so the button can request with it
            // later.
            final Activity activity = getActivity();
            builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // REQUEST_CAMERA_PERMISSION routes the answer to the camera branch of
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            });

            builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // EMPTY
                }
            });

            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            // request the permission
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Maps the add-attachment popup items to camera capture or device import; unknown items are
     * consumed without action.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Capture and import set mNewAttachmentType only once a file exists, not when the menu is
        // tapped.
        if (menuItem.getItemId() == R.id.action_take_photo) {
            startLiveCamera(MessagingUtils.AttachmentType.PHOTO);
        } else if (menuItem.getItemId() == R.id.action_record_video) {
            startLiveCamera(MessagingUtils.AttachmentType.VIDEO);
        } else if (menuItem.getItemId() == R.id.action_import_photo) {
            startSelectionFromDevice(MessagingUtils.AttachmentType.PHOTO);
        } else if (menuItem.getItemId() == R.id.action_import_video) {
            startSelectionFromDevice(MessagingUtils.AttachmentType.VIDEO);
        } else if (menuItem.getItemId() == R.id.action_import_document) {
            startSelectionFromDevice(MessagingUtils.AttachmentType.OTHER);
        }

        return true;
    }

    /**
     * The upload callbacks share one rule: only events whose item id equals the draft's attachment
     * path redraw the preview; other uploads in the same scope are ignored.
     */
    @Override
    public void onUploadEnqueued(UploadService.Item uploadItem) {
        // equalsIgnoreCase returns false for a null path, so with no attachment nothing is
        // redrawn.
        if (uploadItem.getId().equalsIgnoreCase(mNewAttachmentPath)) {
            attachmentInit();
        }
    }

    /**
     * Completion switches the preview to the thumbnail and file size and hides the retry button.
     */
    @Override
    public void onUploadCompleted(UploadService.Item uploadItem) {
        if (uploadItem.getId().equalsIgnoreCase(mNewAttachmentPath)) {
            attachmentInit();
        }
    }

    /**
     * Start switches the preview to the spinner.
     */
    @Override
    public void onUploadStarted(UploadService.Item uploadItem) {
        if (uploadItem.getId().equalsIgnoreCase(mNewAttachmentPath)) {
            attachmentInit();
        }
    }

    /**
     * Errors redraw the preview with retry, then show a message for two specific error types.
     */
    @Override
    public void onUploadError(UploadService.Item uploadItem) {
        // The preview is redrawn first so the retry button is already visible behind any dialog.
        if (uploadItem.getId().equalsIgnoreCase(mNewAttachmentPath)) {
            attachmentInit();

            // Storage quota exceeded: PARENT state shows the short text, other states the full
            // text.
            if (uploadItem.getErrorType() == UploadService.ErrorType.METRICS_OVERFLOW) {
                if (App.getAppState() == App.AppState.PARENT) {
                    AppUtils.showAlertDialog(getContext(), App.getContext().getString(R.string.msg_error_storage_full_short), App.getContext().getString(R.string.translate_attachment), R.drawable.ic_warning);
                } else {
                    AppUtils.showAlertDialog(getContext(), App.getContext().getString(R.string.msg_error_storage_full), App.getContext().getString(R.string.translate_attachment), R.drawable.ic_warning);
                }
            }

            // The size-limit toast reports the video limit in MiB, as importVideoFromUri does.
            if (uploadItem.getErrorType() == UploadService.ErrorType.MEDIAS_MAX_SIZE) {
                // Integer division truncates; 157,286,400 bytes gives 150.
                long limit = App.getMediaVideoMaxFileSize() / 1024 / 1024;
                AppUtils.showToast(getContext(), getString(R.string.media_file_video_size_error).replace("{{value}}", String.valueOf(limit)));
            }
        }
    }

    // DOWNLOADS

    private void startDownloadPhoto(String messageId, String url) {
        // The message id identifies the download so onDownloadCompleted can report it when the
        // system finishes.
        DownloadUtils.downloadPhotoFileFromUrl(messageId, url);
        AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.file_download_running));
    }

    /**
     * Same as photos, with the video download URL chosen by the caller.
     */
    private void startDownloadVideo(String messageId, String url) {
        DownloadUtils.downloadVideoFileFromUrl(messageId, url);
        AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.file_download_running));
    }

    /**
     * Other files go to the public Downloads folder under their name and extension.
     */
    private void startDownloadOther(String messageId, String url, String fileName, String fileExt) {
        DownloadUtils.downloadFileToFolderDownloads(messageId, url, fileName, fileExt);
        AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.file_download_running));
    }

    // LISTENERS AND INNER CLASSES

    private class MessagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * One chat row: optional unread banner, day chip, author and kid labels, quoted reply,
         * attachment preview, text with show-more, and time; click handling lives in this holder
         * too.
         */
        private final Context mContext;

        private final View mUnreadMessagesLayout;
        private final CardView mDateCard;
        private final TextView mDate;
        private final View mTopSeparatorSpace;
        private final TextView mAuthor;
        private final TextView mAuthorKids;
        private final View mAttachmentLayout;
        private final View mAttachmentMediaLayout;
        private final ImageView mAttachmentMediaImage;
        private final TextView mAttachmentMediaDuration;
        private final ProgressBar mAttachmentGenericLoading;
        private final ImageView mAttachmentGenericImage;
        private final TextView mAttachmentGenericName;
        private final TextView mText;
        private final AppCompatButton mTextShowOtherButton;
        private final TextView mTime;
        private final ConstraintLayout mRowLayout;
        private final CardView mMessageCard;
        private final CardView mReplyCard;
        private final View mReplyColor;
        private final TextView mReplyAuthor;
        private final TextView mReplyText;
        private final View mBottomFirstSpace;

        /**
         * All tappable parts share this holder as listener, and onClick tells them apart by which
         * view was tapped.
         */
        MessagesViewHolder(Context context, View view) {
            super(view);

            mContext = context;

            mUnreadMessagesLayout = view.findViewById(R.id.unread_messages_layout);
            mDateCard = view.findViewById(R.id.date_card);
            mDate = view.findViewById(R.id.date_label);
            mTopSeparatorSpace = view.findViewById(R.id.top_separator_space);
            mAuthor = view.findViewById(R.id.message_author);
            mAuthorKids = view.findViewById(R.id.message_author_kids);
            mAttachmentLayout = view.findViewById(R.id.attachments_layout);
            mAttachmentMediaLayout = view.findViewById(R.id.attachment_media_layout);
            mAttachmentMediaImage = view.findViewById(R.id.attachment_media_image);
            mAttachmentMediaDuration = view.findViewById(R.id.attachment_media_duration);
            mAttachmentGenericLoading = view.findViewById(R.id.attachment_generic_loading);
            mAttachmentGenericImage = view.findViewById(R.id.attachment_generic_image);
            mAttachmentGenericName = view.findViewById(R.id.attachment_generic_name);
            mText = view.findViewById(R.id.message_text);
            mTextShowOtherButton = view.findViewById(R.id.message_text_show_other_button);
            mTime = view.findViewById(R.id.time_label);
            mRowLayout = view.findViewById(R.id.row_layout);
            mMessageCard = view.findViewById(R.id.message_card);
            mReplyCard = view.findViewById(R.id.reply_card);
            mReplyColor = view.findViewById(R.id.reply_color);
            mReplyAuthor = view.findViewById(R.id.reply_author);
            mReplyText = view.findViewById(R.id.reply_text);
            mBottomFirstSpace = view.findViewById(R.id.bottom_first_space);

            // Row taps outside the card fall into onClick's last branch, which only clears editor
            // focus.
            view.setOnClickListener(this);
            mAttachmentLayout.setOnClickListener(this);
            mText.setOnClickListener(this);
            mTextShowOtherButton.setOnClickListener(this);
            mMessageCard.setOnClickListener(this);
            mReplyCard.setOnClickListener(this);
        }

        /**
         * Rebound on every bind; onClick and its popup use these to act on the message currently
         * shown, not one from a recycled binding.
         */
        private int mPosition;
        private MessagingMessageInfo mMessageInfo;
        private MessagingMessageInfo mPreviousMessageInfo;

        /**
         * Binds a message together with its older neighbour, which decides the banner, day chip
         * and author grouping; previousMessageInfo is the next index because the list runs newest
         * first.
         */
        public void bindRow(int position, MessagingMessageInfo messageInfo, MessagingMessageInfo previousMessageInfo) {
            mPosition = position;
            mMessageInfo = messageInfo;
            mPreviousMessageInfo = previousMessageInfo;

            // reset all
            if (mMessageInfo == null) {
                // A null message blanks the row and hides optional parts so a recycled view shows
                // nothing stale.
                mAuthor.setText("");
                mText.setText("");
                mTime.setText("");
                mDate.setText("");

                mAttachmentLayout.setVisibility(View.GONE);
                mUnreadMessagesLayout.setVisibility(View.GONE);
                mDateCard.setVisibility(View.GONE);

                return;
            }

            // set data
            boolean mustShowUnreadMessages = mInternalLastMessageReadId != null && mMessageInfo.getId().compareToIgnoreCase(mInternalLastMessageReadId) > 0 && (mPreviousMessageInfo == null || mPreviousMessageInfo.getId().compareToIgnoreCase(mInternalLastMessageReadId) <= 0);
            // The banner sits above the first message newer than the snapshot. Snapshot "m05": row
            // "m06" with neighbour "m05" gets it; row "m07" with neighbour "m06" does not; the
            // oldest loaded row "m06" with no neighbour gets it.
            mUnreadMessagesLayout.setVisibility(mustShowUnreadMessages ? View.VISIBLE : View.GONE);

            // A day chip appears on the oldest loaded row and wherever the calendar day differs
            // from the older neighbour.
            boolean mustShowDate = mPreviousMessageInfo == null || !ControlUtils.isSameDay(mMessageInfo.getMessageCreatedDate(), mPreviousMessageInfo.getMessageCreatedDate());
            mDate.setText(mMessageInfo.printDate());
            mDateCard.setVisibility(mustShowDate ? View.VISIBLE : View.GONE);

            // Consecutive messages by the same author collapse the author line and top gap, unless
            // a banner or day chip already separates them.
            boolean isSameUserOfPrev = !mustShowUnreadMessages && !mustShowDate && mMessageInfo.hasAuthor() && mPreviousMessageInfo != null && mPreviousMessageInfo.hasAuthor() && mMessageInfo.getAuthorId().equalsIgnoreCase(mPreviousMessageInfo.getAuthorId());
            mTopSeparatorSpace.setVisibility(isSameUserOfPrev ? View.GONE : View.VISIBLE);
            // Extra bottom space only for position 0, the newest row at the bottom of the reversed
            // list.
            mBottomFirstSpace.setVisibility(mPosition == 0 ? View.VISIBLE : View.GONE);

            mAuthor.setText(mMessageInfo.printAuthor());
            // mGroupInfo is dereferenced freely while binding; rows exist only while a group is
            // loaded.
            mAuthor.setVisibility(isSameUserOfPrev || !mMessageInfo.isAuthorVisible(mGroupInfo.getGroupType()) ? View.GONE : View.VISIBLE);
            mAuthor.setTextColor(ContextCompat.getColor(mContext, mMessageInfo.getAuthorColor()));
            mAuthorKids.setText(mMessageInfo.printAuthorKids());
            // Kid names follow the message's rules for group and adult type and are hidden, like
            // the author, in collapsed runs.
            mAuthorKids.setVisibility(isSameUserOfPrev || !mMessageInfo.isAuthorKidsVisible(mGroupInfo.getGroupType(), mGroupInfo.getAdultType()) ? View.GONE : View.VISIBLE);
            mAuthorKids.setTextColor(ContextCompat.getColor(mContext, mMessageInfo.getAuthorColor()));

            // The last argument asks for a shortened description unless the id is in
            // mExpandedMessages; md.ellipsized reports whether anything was cut.
            MessagingMessageInfo.MessagingMessageDescription md = mMessageInfo.printDescription(mGroupInfo.getGroupType(), mGroupInfo.getAdultType(), true, false, !mExpandedMessages.contains(mMessageInfo.getId()));

            mText.setText(md.ssb);
            // Empty text hides the view, e.g. for an attachment-only message.
            mText.setVisibility(mText.getText().length() > 0 ? View.VISIBLE : View.GONE);
            mText.setTextAlignment(mMessageInfo.getDescriptionAlignment());

            // Show-more appears only when text was actually cut; tapping it adds the id and the
            // text comes back in full.
            mTextShowOtherButton.setVisibility(md.ellipsized ? View.VISIBLE : View.GONE);

            // Time and read state text; hidden when empty.
            mTime.setText(mMessageInfo.printTimeAndReadState(mGroupInfo.getGroupType(), mGroupInfo.getAdultType()));
            mTime.setVisibility(mTime.getText().length() > 0 ? View.VISIBLE : View.GONE);

            // Three attachment looks: still processing on the server, photo/video thumbnail, or
            // generic file icon and name.
            if (mMessageInfo.hasAttachment()) {
                // A copy of the attachment map as JSON, read through opt* calls below.
                JSONObject jsonAttachmentInfo = new JSONObject(mMessageInfo.getAttachmentData());

                // Not yet synchronized means server processing; a known transcoding percentage is
                // appended, e.g. 42.6 becomes "43%".
                if (!mMessageInfo.isAttachmentSynchronized()) {
                    String transcodingTxt = App.getContext().getString(R.string.messaging_elaborating_attachment);
                    Double transcodeProgress = sTranscodeProgress.get(mMessageInfo.getId());
                    if (transcodeProgress != null) {
                        transcodingTxt += " " + Math.round(transcodeProgress) + "%";
                    }

                    mAttachmentGenericName.setText(FormatUtils.printText(transcodingTxt, false, true, false, R.color.colorDarkGray));

                    mAttachmentGenericLoading.setVisibility(View.VISIBLE);

                    mAttachmentMediaLayout.setVisibility(View.GONE);

                    mAttachmentGenericImage.setVisibility(View.INVISIBLE);
                    mAttachmentGenericName.setVisibility(View.VISIBLE);
                } else if (mMessageInfo.getAttachmentType() == MessagingUtils.AttachmentType.PHOTO || mMessageInfo.getAttachmentType() == MessagingUtils.AttachmentType.VIDEO) {
                    // Media attachments are parsed into media info to get the URL and pixel size
                    // of the image or video thumbnail.
                    ParentMediaInfo mParentMediaInfo = new ParentMediaInfo(jsonAttachmentInfo);

                    // Photos load the photo URL; videos load their thumbnail, both sized from the
                    // stored dimensions.
                    if (mParentMediaInfo.getMediaType() == ParentMediaInfo.MediaType.PHOTO) {
                        MediaUtils.loadMediaSquare(mContext, mAttachmentMediaImage, MediaUtils.getMediaSizeStandard(mParentMediaInfo.getWidth(), mParentMediaInfo.getHeight()), mParentMediaInfo.getPhotoFileUrl(), R.drawable.ic_placeholder_transparent);
                    } else if (mParentMediaInfo.getMediaType() == ParentMediaInfo.MediaType.VIDEO) {
                        MediaUtils.loadMediaSquare(mContext, mAttachmentMediaImage, MediaUtils.getMediaSizeStandard(mParentMediaInfo.getVideoThumbnailWidth(), mParentMediaInfo.getVideoThumbnailHeight()), mParentMediaInfo.getVideoThumbnailFileUrl(), R.drawable.ic_placeholder_transparent);
                    }

                    mAttachmentMediaDuration.setText(mParentMediaInfo.printVideoDuration());
                    // Duration text is visible for videos only.
                    mAttachmentMediaDuration.setVisibility(mParentMediaInfo.getMediaType() == ParentMediaInfo.MediaType.VIDEO ? View.VISIBLE : View.GONE);

                    mAttachmentGenericLoading.setVisibility(View.GONE);

                    mAttachmentMediaLayout.setVisibility(View.VISIBLE);

                    mAttachmentGenericImage.setVisibility(View.GONE);
                    mAttachmentGenericName.setVisibility(View.GONE);
                } else {
                    // The icon follows the file extension; a missing "ext" gives an empty string.
                    mAttachmentGenericImage.setImageResource(FileUtils.getFileThumbnailDrawable(jsonAttachmentInfo.optString("ext")));

                    // A missing "name" falls back to the translated word for attachment.
                    mAttachmentGenericName.setText(FormatUtils.printText(jsonAttachmentInfo.optString("name", App.getContext().getString(R.string.translate_attachment)), false, true, true, R.color.colorDarkGray));

                    mAttachmentGenericLoading.setVisibility(View.GONE);

                    mAttachmentMediaLayout.setVisibility(View.GONE);

                    mAttachmentGenericImage.setVisibility(View.VISIBLE);
                    mAttachmentGenericName.setVisibility(View.VISIBLE);
                }
            }
            // Hidden for messages without an attachment, even if an earlier binding of this
            // recycled view showed one.
            mAttachmentLayout.setVisibility(mMessageInfo.hasAttachment() ? View.VISIBLE : View.GONE);

            // The constraint set is cloned from the row on every bind because recycled rows keep
            // the guidelines and bias of their previous message.
            ConstraintSet mConstraintSet = new ConstraintSet();
            mConstraintSet.clone(mRowLayout);

            // Service messages are centred between 10% and 90% with a light cyan card and open no
            // action menu.
            if (mMessageInfo.getMessageType() == MessagingUtils.MessageType.SERVICE) { // change style for service messages
                mConstraintSet.setGuidelinePercent(R.id.left_guideline, 0.10f);
                mConstraintSet.setGuidelinePercent(R.id.right_guideline, 0.90f);

                mConstraintSet.setHorizontalBias(R.id.message_card, 0.5f);

                mMessageCard.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorLightCyan));
            } else if (mMessageInfo.showAsSent(mGroupInfo.getGroupType(), mGroupInfo.getAdultType(), mGroupInfo.getOnlyAdmins())) { // from user
                // Messages shown as sent sit to the right between 15% and 97%; the user's own are
                // green, others shown as sent are white.
                mConstraintSet.setGuidelinePercent(R.id.left_guideline, 0.15f);
                mConstraintSet.setGuidelinePercent(R.id.right_guideline, 0.97f);

                mConstraintSet.setHorizontalBias(R.id.message_card, 1.0f);

                // Someone else's message can be shown as sent, depending on group type, adult type
                // and the admins-only flag, and it then keeps a white card.
                if (mMessageInfo.isAuthorMe()) {
                    mMessageCard.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGreenMessage));
                } else {
                    mMessageCard.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                }
            } else { // to user
                // Received messages sit to the left between 3% and 85% on a white card.
                mConstraintSet.setGuidelinePercent(R.id.left_guideline, 0.03f);
                mConstraintSet.setGuidelinePercent(R.id.right_guideline, 0.85f);

                mConstraintSet.setHorizontalBias(R.id.message_card, 0.0f);

                mMessageCard.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            }

            // applyTo commits the guideline and bias changes to the row layout.
            mConstraintSet.applyTo(mRowLayout);

            // Quoted reply card with the replied message's author colour and text.
            MessagingMessageInfo replyMessageInfo = mMessageInfo.getReplyMessage();
            // Deleted messages hide their quote even when the reply data is still present.
            if (mMessageInfo.isDeleted() || replyMessageInfo == null) {
                mReplyCard.setVisibility(View.GONE);
            } else {
                mReplyAuthor.setText(replyMessageInfo.printAuthor());
                mReplyAuthor.setTextColor(ContextCompat.getColor(mContext, replyMessageInfo.getAuthorColor()));

                mReplyColor.setBackgroundColor(ContextCompat.getColor(mContext, replyMessageInfo.getAuthorColor()));

                mReplyText.setText(replyMessageInfo.printDescription(mGroupInfo.getGroupType(), mGroupInfo.getAdultType(), true, true, false).ssb);

                // Collapsed quotes show one line; tapping toggles to up to 50 lines.
                if (mExpandedReplyOfMessages.contains(mMessageInfo.getId())) {
                    mReplyText.setMaxLines(50);
                } else {
                    mReplyText.setMaxLines(1);
                }

                mReplyCard.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Routes taps: message card or plain text tap opens the action menu, reply card toggles
         * the quote, show-more expands the text, attachment opens it, anything else dismisses the
         * keyboard.
         */
        @Override
        public void onClick(View view) {
            // Rows bound to null ignore taps.
            if (mMessageInfo == null) {
                return;
            }

            // getSelectionStart and getSelectionEnd return -1 when no text is selected, so a tap
            // while selecting text does not open the menu.
            if (view.equals(mMessageCard) || (view.equals(mText) && mText.getSelectionStart() == -1 && mText.getSelectionEnd() == -1)
            ) {
                // Service and ND messages get no actions; the tap only dismisses the keyboard.
                if (mMessageInfo.getMessageType() == MessagingUtils.MessageType.SERVICE || mMessageInfo.getMessageType() == MessagingUtils.MessageType.ND) {
                    clearFocusFromNewMessageText();
                    return; // not allow operations for service and nd messages
                }

                // Built on each tap so enabled states reflect the in-flight send and delete
                // handles at that moment.
                PopupMenu mPopupMenu = new PopupMenu(mContext, view);
                mPopupMenu.getMenuInflater().inflate(R.menu.messaging_message_action, mPopupMenu.getMenu());
                // Copy is offered only when the row shows text.
                mPopupMenu.getMenu().findItem(R.id.action_copy).setVisible(mText.getText().toString().length() > 0);
                // Reply and delete are hidden in read-only groups; when visible they may still be
                // disabled.
                mPopupMenu.getMenu().findItem(R.id.action_reply).setVisible(mGroupInfo.canWrite());
                // Reply is disabled for deleted messages, while a send runs, or when the group
                // disallows replies.
                mPopupMenu.getMenu().findItem(R.id.action_reply).setEnabled(!mMessageInfo.isDeleted() && mRequestSendMessageTask == null && mGroupInfo.isReplyEnabled()); // disable if in reply mode and deleted
                mPopupMenu.getMenu().findItem(R.id.action_delete).setVisible(mGroupInfo.canWrite());
                // Delete is disabled for deleted messages, while another delete runs, or when the
                // group forbids deleting this message; the rule gets whether the author is the
                // user.
                mPopupMenu.getMenu().findItem(R.id.action_delete).setEnabled(!mMessageInfo.isDeleted() && mRequestDeleteMessageTask == null && mGroupInfo.isDeleteEnabled(mMessageInfo.isAuthorMe())); // disable if in delete mode and deleted
                // Download is shown for any attachment but enabled only after server processing
                // finished.
                mPopupMenu.getMenu().findItem(R.id.action_download_attachment).setVisible(mMessageInfo.hasAttachment());
                // Until synchronized there is no final file to download.
                mPopupMenu.getMenu().findItem(R.id.action_download_attachment).setEnabled(mMessageInfo.isAttachmentSynchronized());
                // The info screen is offered outside PARENT state for delivered messages whose
                // read state is shown.
                mPopupMenu.getMenu().findItem(R.id.action_info).setVisible(App.getAppState() != App.AppState.PARENT && mMessageInfo.isMessageDelivered() && mMessageInfo.showReadState(mGroupInfo.getGroupType(), mGroupInfo.getAdultType()));

                String messageText = mMessageInfo.getMessageText();
                // Saving as a quick message is allowed outside PARENT state for non-empty text
                // shown as sent.
                mPopupMenu.getMenu().findItem(R.id.action_add_to_quick_messages).setVisible(App.getAppState() != App.AppState.PARENT && messageText != null && messageText.length() > 0 && mMessageInfo.showAsSent(mGroupInfo.getGroupType(), mGroupInfo.getAdultType(), mGroupInfo.getOnlyAdmins()));

                // Item actions reuse the holder's current message.
                mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_copy) {
                            // Copies the displayed text, which may be shortened when the message
                            // is collapsed.
                            AppUtils.copyTextToClipboard(null, mText.getText().toString(), true);
                        } else if (item.getItemId() == R.id.action_reply) {
                            // true opens the keyboard because the user chose to reply.
                            replyMessageInit(mMessageInfo, true);
                        } else if (item.getItemId() == R.id.action_delete) {
                            // Confirmation comes first; the request starts only on confirm.
                            deleteMessageWithAlertDialog(mMessageInfo.getId());
                        } else if (item.getItemId() == R.id.action_download_attachment) {
                            // Without storage permission nothing downloads this time, and the user
                            // taps again after granting.
                            if (!PermissionUtils.checkExternalStoragePermission(getActivity())) {
                                return true;
                            }

                            // Photos and videos download straight from URLs stored in the
                            // attachment data.
                            if (mMessageInfo.getAttachmentType() == MessagingUtils.AttachmentType.PHOTO) {
                                startDownloadPhoto(mMessageInfo.getId(), new MediaInfo(mMessageInfo.getAttachmentData()).getPhotoFileUrl());
                            } else if (mMessageInfo.getAttachmentType() == MessagingUtils.AttachmentType.VIDEO) {
                                startDownloadVideo(mMessageInfo.getId(), new MediaInfo(mMessageInfo.getAttachmentData()).getVideoDownloadFileUrl());
                            } else {
                                // Other files first fetch a download URL, then download without
                                // opening.
                                new RequestAttachmentDownloadUrlTask(getActivity(), mMessageInfo.getId(), false, true).execute();
                            }
                        } else if (item.getItemId() == R.id.action_info) {
                            // Opens the per-message details screen for the message id.
                            Intent intent = new Intent(getContext(), MessagingMessageInfoActivity.class);
                            intent.putExtra("EXTRA_MESSAGE_ID", mMessageInfo.getId());
                            startActivity(intent);
                        } else if (item.getItemId() == R.id.action_add_to_quick_messages) {
                            // Saves the message text to the quick-message list on the server.
                            new RequestInsertQuickMessageTask(getContext(), mMessageInfo).execute();
                        }

                        return true;
                    }
                });

                // force showing the icons of the popup menu
                try {
                    // PopupMenu has no public switch for icons, so reflection reaches its private
                    // "mPopup" helper and forces icons; any failure is ignored and the menu shows
                    // without icons.
                    Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
                    field.setAccessible(true);
                    MenuPopupHelper menuPopupHelper = (MenuPopupHelper) field.get(mPopupMenu);
                    // Must run before show() for the icons to be drawn.
                    menuPopupHelper.setForceShowIcon(true);
                } catch (Exception ignore) {
                }

                mPopupMenu.show();
            } else if (view.equals(mReplyCard)) {
                // The same tap expands or collapses; the ids persist in saved state across
                // recreation.
                if (!mExpandedReplyOfMessages.contains(mMessageInfo.getId())) {
                    mExpandedReplyOfMessages.add(mMessageInfo.getId());
                } else {
                    mExpandedReplyOfMessages.remove(mMessageInfo.getId());
                }

                mMessagesAdapter.redraw();
            } else if (view.equals(mTextShowOtherButton)) {
                // Adding is one-way; there is no collapse back apart from a group reset.
                mExpandedMessages.add(mMessageInfo.getId());

                mMessagesAdapter.redraw();
            } else if (view.equals(mAttachmentLayout)) {
                // Attachments still processing do nothing when tapped.
                if (mMessageInfo.hasAttachment() && mMessageInfo.isAttachmentSynchronized()) {
                    if (mMessageInfo.getAttachmentType() == MessagingUtils.AttachmentType.PHOTO || mMessageInfo.getAttachmentType() == MessagingUtils.AttachmentType.VIDEO) {
                        // The gallery takes a JSON array even for one item.
                        JSONArray mMediaList = new JSONArray();

                        // Sets mediaDownload to true on the message's own attachment map before
                        // copying it, so the flag stays on that message afterwards.
                        mMessageInfo.getAttachmentData().put("mediaDownload", true); // add also mediaDownload attribute
                        mMediaList.put(new JSONObject(mMessageInfo.getAttachmentData()));

                        Intent intent = new Intent(mContext, ParentGalleryActivity.class);
                        // SINGLE_TOP reuses an open gallery at the top of the stack instead of
                        // stacking another.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("EXTRA_MEDIA_JSON_ARRAY", mMediaList.toString());
                        intent.putExtra("EXTRA_DOWNLOAD_ENABLED", true);
                        mContext.startActivity(intent);
                    } else if (mMessageInfo.getAttachmentType() == MessagingUtils.AttachmentType.OTHER) {
                        // Other files fetch a download URL and open it without downloading.
                        new RequestAttachmentDownloadUrlTask(getActivity(), mMessageInfo.getId(), true, false).execute();
                    }
                }
            } else {
                // Taps elsewhere in the row dismiss the keyboard.
                clearFocusFromNewMessageText();
            }
        }
    }

    /**
     * Adapter over the shared message list; rows read fragment state (group data, expanded ids,
     * unread snapshot) while binding.
     */
    public class MessagesAdapter extends RecyclerView.Adapter<MessagesViewHolder> {
        /**
         * Shares the fragment's list object after setMessageInfoList, so changes made here are
         * visible through mMessageInfoList.
         */
        private List<MessagingMessageInfo> messageInfoList = null;
        private Context context = null;

        /**
         * Starts with the empty list passed by onCreateView until real data is set.
         */
        MessagesAdapter(Context context, List<MessagingMessageInfo> messageInfoList) {
            this.context = context;
            this.messageInfoList = messageInfoList;
        }

        // messageInfoList
        synchronized void setMessageInfoList(List<MessagingMessageInfo> messageInfoList) {
            // Replaces the list reference, cancels notifications of the shown messages, sends a
            // read receipt if due, then redraws; synchronized with addMessageInfo on the same
            // adapter instance.
            this.messageInfoList = messageInfoList;

            // cancel all eventual existing notification and store read message info on server
            for (MessagingMessageInfo mMessageInfo : messageInfoList) {
                // Messages now visible no longer need their system notifications.
                NotificationUtils.cancelNotification(mMessageInfo.getId());
            }
            // Must follow the assignment only if the lists are the same object;
            // attemptRequestReadMessage reads mMessageInfoList, the list shared in the normal
            // flow.
            attemptRequestReadMessage();

            // redraw posts to the UI thread, so this method may be called from any thread.
            redraw();
        }

        /**
         * Merges one message from a socket event or a request result into the list. Messages
         * without an id or for another group are dropped.
         */
        synchronized void addMessageInfo(MessagingMessageInfo messageInfo, boolean isWSRequest) {
            if (messageInfo.getId() == null || messageInfo.getId().isEmpty()) {
                return; // messages without id are not managed
            }

            // if we have to add to list (on current viewed group)
            if (getGroupId() != null && getGroupId().equalsIgnoreCase(messageInfo.getGroupId())) {
                // The last element is the oldest loaded message, marking the lower edge of what is
                // on screen.
                String minMessageId = null;
                // An empty list leaves minMessageId null, which sends the message to the
                // older-message branch below.
                if (messageInfoList.size() > 0) {
                    minMessageId = messageInfoList.get(messageInfoList.size() - 1).getId();
                }

                // Example: ids m10 to m20 loaded; m21 or an update to m15 compares ≥ m10 and is
                // merged here, while m05 falls to the older branch.
                if (minMessageId != null && (messageInfo.getId().compareTo(minMessageId) >= 0)) { // new, always added on top
                    // search equal existing
                    boolean updateInPlace = false;

                    // An existing message with the same id (ignoring case) is replaced at its
                    // index, e.g. when it is edited, deleted or its read state changes.
                    for (int i = 0; i < messageInfoList.size(); i++) {
                        if (messageInfoList.get(i).getId().compareToIgnoreCase(messageInfo.getId()) == 0) {
                            // Remove-then-add at the same index keeps the order without sorting.
                            messageInfoList.remove(i);
                            messageInfoList.add(i, messageInfo);

                            updateInPlace = true;
                            break;
                        }
                    }

                    // New messages are appended and the list re-sorted so the newest returns to
                    // index 0.
                    if (!updateInPlace) {
                        messageInfoList.add(messageInfo);
                        // Collections.sort uses the message type's natural order; the list is
                        // expected to stay newest-first after sorting.
                        Collections.sort(messageInfoList);

                        // Sound is played only for new messages by another user, and not for
                        // replaced ones.
                        if (messageInfo.getAuthorId() != null && messageInfo.getAuthorId().compareToIgnoreCase(App.getCurrentUserId()) != 0) {
                            NotificationUtils.playNotificationSound();
                        }
                    }

                    // Socket events request a read receipt; results of this fragment's own send
                    // and delete calls pass false and skip it.
                    if (isWSRequest) { // cancel all eventual existing notification and store read message info on server
                        attemptRequestReadMessage();
                    }

                    redraw();
                } else {
                    // Older than everything loaded: added only when no paging offset remains;
                    // otherwise a later page will include it, so adding now would leave a gap.
                    if (mRequestOffset == null || mRequestOffset.isEmpty()) { // older, add only if have all items
                        // Appending at the end keeps newest-first order because the message is
                        // older than all loaded ones.
                        messageInfoList.add(messageInfo);

                        if (messageInfo.getAuthorId() != null && messageInfo.getAuthorId().compareToIgnoreCase(App.getCurrentUserId()) != 0) {
                            NotificationUtils.playNotificationSound();
                        }

                        if (isWSRequest) { // cancel all eventual existing notification and store read message info on server
                            attemptRequestReadMessage();
                        }

                        redraw();
                    }
                }
            }
        }

        /**
         * Posts notifyDataSetChanged to the UI thread; the context must be an Activity, and
         * getContext() in onCreateView provides the host activity.
         */
        public void redraw() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A full refresh rebinds every row, which also applies changed expansion and
                    // preference state.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Compares ids ignoring case, the same way handleWSMessage keys transcoding progress.
         */
        public boolean contains(String messageId) {
            if (messageInfoList != null && messageId != null) {
                for (MessagingMessageInfo mMessageInfo : messageInfoList) {
                    if (messageId.equalsIgnoreCase(mMessageInfo.getId())) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Relies on the message type's equals.
         */
        public boolean contains(MessagingMessageInfo messageInfo) {
            return messageInfoList != null && messageInfo != null && messageInfoList.contains(messageInfo);
        }

        /**
         * Out-of-range positions return null instead of throwing.
         */
        public Object getItem(int position) {
            if (messageInfoList != null && messageInfoList.size() > position) {
                return messageInfoList.get(position);
            } else {
                return null;
            }
        }

        /**
         * The previous item is the next index, the older message drawn above; for a list of 3,
         * position 2 has none and gets null.
         */
        public Object getPreviousItem(int position) {
            if (messageInfoList == null || messageInfoList.size() <= position + 1) {
                return null;
            } else {
                return messageInfoList.get(position + 1);
            }
        }

        @NonNull
        @Override
        public MessagesViewHolder onCreateViewHolder(ViewGroup mViewGroup, int mViewType) {
            // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
            View mView = LayoutInflater.from(mViewGroup.getContext()).inflate(R.layout.fragment_messaging_chat_thread_row, mViewGroup, false);

            return new MessagesViewHolder(context, mView);
        }

        /**
         * Passes the message and its older neighbour so bindRow can decide banner, day chip and
         * author grouping.
         */
        @Override
        public void onBindViewHolder(MessagesViewHolder mViewHolder, int position) {
            // bind Data
            mViewHolder.bindRow(position, (MessagingMessageInfo) getItem(position), (MessagingMessageInfo) getPreviousItem(position));
        }

        /**
         * A null list counts as empty.
         */
        @Override
        public int getItemCount() {
            if (messageInfoList != null) {
                return messageInfoList.size();
            } else {
                return 0;
            }
        }
    }

    /**
     * Fetches a download URL for a message attachment and then downloads it, opens it, or both,
     * according to the two flags.
     */
    private class RequestAttachmentDownloadUrlTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private final String tMessageId;
        private RequestResult tConnResult;
        private final boolean tOpenAttachment;
        private final boolean tDownloadAttachment;

        /**
         * The context is the activity, used both for the request and for error dialogs.
         */
        RequestAttachmentDownloadUrlTask(Context context, String messageId, boolean openAttachment, boolean downloadAttachment) {
            tContext = context;
            tMessageId = messageId;
            tOpenAttachment = openAttachment;
            tDownloadAttachment = downloadAttachment;
        }

        /**
         * Shows the loading layout over the chat while the URL is fetched.
         */
        @Override
        protected void onPreExecute() {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Placeholders in the path resource are replaced one by one: customer, message id and
            // the device name for PARENT or other states.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_messaging_attachment_id).replace("$CUSTOMER", App.getCurrentCustomerCode()).replace("(id)", tMessageId).replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");

            // send request
            tConnResult = RequestUtils.makeRequest(tContext, "GET", url, "application/json; charset=utf-8", null);

            // check result
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                // Only status 200 with a JSON body counts as success.
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The loading layout is hidden in every outcome, including cancellation.
            mLoadingLayout.setVisibility(View.GONE);

            // Success requires a JSON body, so the inner null check repeats what doInBackground
            // already tested.
            if (success) {
                if (tConnResult.responseJSONObject != null) {
                    try {
                        // The response carries the message under "message" and the URL under
                        // "downloadUrl".
                        MessagingMessageInfo mMessageInfo = new MessagingMessageInfo(JsonUtils.jsonToHashMap(tConnResult.responseJSONObject.optJSONObject("message")));
                        // The extension is stripped from the name because startDownloadOther
                        // receives it separately.
                        String attachmentName = FileUtils.getFilenameWithoutExtension(mMessageInfo.getAttachmentName());
                        String attachmentExt = mMessageInfo.getAttachmentExt();
                        // A missing URL gives an empty string, and nothing is downloaded or
                        // opened.
                        String downloadUrl = tConnResult.responseJSONObject.optString("downloadUrl");

                        if (!downloadUrl.isEmpty()) {
                            // A download already in progress for this message is not started
                            // again, which ignores double taps.
                            if (tDownloadAttachment && !DownloadUtils.isDownloadManagerStatusInProgress(mMessageInfo.getId())) { // to avoid multiple downloads for double click
                                if (mMessageInfo.getAttachmentType() == MessagingUtils.AttachmentType.PHOTO) {
                                    startDownloadPhoto(mMessageInfo.getId(), downloadUrl);
                                } else if (mMessageInfo.getAttachmentType() == MessagingUtils.AttachmentType.VIDEO) {
                                    startDownloadVideo(mMessageInfo.getId(), downloadUrl);
                                } else {
                                    startDownloadOther(mMessageInfo.getId(), downloadUrl, attachmentName, attachmentExt);
                                }
                            }

                            // Opening uses the remote URL directly, independent of any download.
                            if (tOpenAttachment) {
                                FileUtils.openRemoteDocument(downloadUrl, attachmentExt, "");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showAlertDialog(tContext, App.getContext().getString(R.string.msg_error_while_loading_data), App.getContext().getString(R.string.translate_attachment), R.drawable.ic_warning);
                }
            } else {
                // Request failures show a generic loading-error dialog titled with the attachment
                // word.
                AppUtils.showAlertDialog(tContext, App.getContext().getString(R.string.msg_error_while_loading_data), App.getContext().getString(R.string.translate_attachment), R.drawable.ic_warning);
            }
        }

        /**
         * Cancellation only hides the loading layout.
         */
        @Override
        protected void onCancelled() {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches one page of messages for the open group and appends it to the shared list.
     */
    private class RequestMessagesTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private RequestResult tConnResult;
        private JSONArray tResultMessages;

        /**
         * The context must be an Activity because the page size depends on App.isPhone with that
         * activity.
         */
        RequestMessagesTask(Context context) {
            tContext = context;
            tResultMessages = null;
        }

        /**
         * Shows the loading layout for the duration of the request.
         */
        @Override
        protected void onPreExecute() {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Runs off the UI thread and writes the paging fields there, before onPostExecute runs.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Example: a first request on a phone has no offset and uses limit 15; with offset
            // "abc" returned, the next request sends offset "abc" and limit 50.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_messaging_messages_get).replace("$CUSTOMER", App.getCurrentCustomerCode()).replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer").replace("(groupId)", mGroupId == null ? "" : mGroupId).replace("(offset)", mRequestOffset == null ? "" : mRequestOffset).replace("(limit)", String.valueOf(mRequestOffset == null || mRequestOffset.length() == 0 ? (App.isPhone((Activity) tContext) ? MESSAGES_FIRST_PHONE_REQUEST_LIMIT : MESSAGES_FIRST_TABLET_REQUEST_LIMIT) : MESSAGES_MORE_REQUEST_LIMIT));

            // send request
            tConnResult = RequestUtils.makeRequest(tContext, "GET", url, "application/x-www-form-urlencoded", null);

            // check result
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                // A missing "messages" array becomes empty, so success with no messages is still
                // success.
                tResultMessages = tConnResult.responseJSONObject.optJSONArray("messages");
                // An empty array lets onPostExecute loop without a null check.
                if (tResultMessages == null) {
                    tResultMessages = new JSONArray();
                }

                // A missing offset becomes empty, and mRequestEnd then stops further paging.
                mRequestOffset = tConnResult.responseJSONObject.optString("offset", "");
                // The end flag is derived from the offset, so both change together.
                mRequestEnd = mRequestOffset.isEmpty();

                // insights code
                if (App.getAppState() == App.AppState.PARENT) {
                    // An analytics event records a successful fetch, PARENT and other states using
                    // separate categories.
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_MESSAGES, GoogleAnalyticsUtils.Action.GET);
                } else {
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_MESSAGES, GoogleAnalyticsUtils.Action.GET);
                }

                return true;
            } else {
                return false;
            }
        }

        /**
         * Turns the JSON page into messages, appends them and refreshes the list, or shows the
         * error screen.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so calls made from here, such as a read receipt, are not blocked by
            // this task.
            mRequestMessagesTask = null;

            if (success) {
                // Items that are not JSON objects or fail to convert are skipped, and the rest of
                // the page is kept.
                List<MessagingMessageInfo> resultMessageInfoList = new ArrayList<>();

                // save data
                for (int i = 0; i < tResultMessages.length(); i++) {
                    // optJSONObject returns null for non-object items, which the null check below
                    // skips.
                    JSONObject object = tResultMessages.optJSONObject(i);
                    HashMap<String, Object> mJsonObject;
                    try {
                        if (object != null) {
                            mJsonObject = JsonUtils.jsonToHashMap(object);
                            resultMessageInfoList.add(new MessagingMessageInfo(mJsonObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // update list (add data to existing)
                if (mMessageInfoList == null) {
                    // With no list yet, a new empty one is created here.
                    mMessageInfoList = new ArrayList<>();
                } else {
                    // Results go after the loaded messages, so an older page lands at higher
                    // indices, above in the reversed layout.
                    mMessageInfoList.addAll(resultMessageInfoList);
                }

                // update table elements
                updateMessagesList();

                // set focus in new message edit element (typically for new messages)
                if (mRequestFocusOnNewMessageText && mGroupInfo.canWrite()) {
                    // Focus is applied only where writing is allowed, because the editor is hidden
                    // in read-only groups.
                    setFocusOnNewMessageText();
                }

                // The focus request is consumed whether or not it applied, so a later load does
                // not steal focus.
                mRequestFocusOnNewMessageText = false;
            } else {
                // show errors
                showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());

                // Unreachable and timeout failures send their own analytics events on top of the
                // error screen.
                if (tConnResult.error == RequestResult.RequestError.NOT_REACHABLE) {
                    if (App.getAppState() == App.AppState.PARENT) {
                        GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_MESSAGES_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                    } else {
                        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_MESSAGES_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                    }
                } else if (tConnResult.error == RequestResult.RequestError.TIMEOUT) {
                    if (App.getAppState() == App.AppState.PARENT) {
                        GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_MESSAGES_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
                    } else {
                        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_MESSAGES_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
                    }
                }
            }

            // The loading layout is hidden after both success and failure.
            mLoadingLayout.setVisibility(View.GONE);
        }

        /**
         * Cancellation frees the handle so a later request can start.
         */
        @Override
        protected void onCancelled() {
            // Without clearing, attemptRequestMessages would return early from now on.
            mRequestMessagesTask = null;

            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a new message and, on success, merges it into the list and clears the draft; on
     * failure the draft stays.
     */
    private class RequestSendMessageTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private final HashMap<String, Object> tMessageData;
        private final String tAttachmentUploadItemId;
        private RequestResult tConnResult;

        /**
         * The upload id is null for text-only messages, and cancelUpload then receives null.
         */
        RequestSendMessageTask(Context context, HashMap<String, Object> data, String attachmentUploadItemId) {
            tContext = context;
            tMessageData = data;
            tAttachmentUploadItemId = attachmentUploadItemId;
        }

        /**
         * Shows the send spinner and hides reply cancel for the duration of the request.
         */
        @Override
        protected void onPreExecute() {
            setSendMessageLoading(true);
        }

        /**
         * Runs off the UI thread; only the request and analytics happen here.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // The payload map is turned into a JSON body.
            String mHttpRequestBody = RequestUtils.buildPostParameters(tMessageData, RequestUtils.MimeType.JSON);

            // Only the customer and device placeholders are filled; the group travels in the body.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_messaging_messages_post).replace("$CUSTOMER", App.getCurrentCustomerCode()).replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");

            // send request
            tConnResult = RequestUtils.makeRequest(tContext, "POST", url, "application/json; charset=utf-8", mHttpRequestBody);

            // check result
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                // insights code
                if (App.getAppState() == App.AppState.PARENT) {
                    // An analytics INSERT event records a successful send.
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_MESSAGES, GoogleAnalyticsUtils.Action.INSERT);
                } else {
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_MESSAGES, GoogleAnalyticsUtils.Action.INSERT);
                }

                return true;
            } else {
                return false;
            }
        }

        /**
         * Handles the server's reply to a send; the spinner is removed at the end of either
         * branch.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so the reply action in row menus is enabled again.
            mRequestSendMessageTask = null;

            // Success also needs a JSON body, since the body is the stored message.
            if (success && tConnResult.responseJSONObject != null) {
                // Starts from an empty message so a parse failure leaves a null id and skips the
                // merge.
                MessagingMessageInfo mMessageInfo = new MessagingMessageInfo();

                // save data
                HashMap<String, Object> mJsonObj;
                // Conversion errors are logged and fall through with the empty message.
                try {
                    mJsonObj = JsonUtils.jsonToHashMap(tConnResult.responseJSONObject);
                    mMessageInfo = new MessagingMessageInfo(mJsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // update and reset el from table
                if (mMessageInfo.getId() != null) {
                    // Clearing the snapshot removes the unread banner, because the user has just
                    // written.
                    mInternalLastMessageReadId = null; // reset for correct position of unread messages banner
                    // false skips the read receipt, as the user's own message needs none.
                    mMessagesAdapter.addMessageInfo(mMessageInfo, false);

                    if (mListener != null) {
                        mListener.onMessageUpdated(mMessageInfo);
                    }

                    // Shared read-status holder updated with the sent message.
                    MessagingReadStatus.getInstance().updateStatusWithMessage(mMessageInfo);
                }

                // reset all - done here, so that a failed request keeps the message to send
                UploadService.cancelUpload(tAttachmentUploadItemId, true);
                // Cleared only on success, after the upload is released, so a failed send keeps
                // text and attachment for retry.
                resetNewMessageData();
                // Also removes the stored draft so it does not come back on the next visit.
                clearSavedNewMessageData();

                // scroll recycler view to the new element at 0 position
                mRecyclerView.scrollToPosition(0);
            } else {
                // Server error types map to specific dialogs: messaging quota, free-plan limits,
                // too many recipients, no recipients; anything else gets a generic connection
                // error.
                if (tConnResult.errorType != null && tConnResult.errorType.equalsIgnoreCase(RequestUtils.ErrorType.GENERAL_METRICS_OVERFLOW.toString())) {
                    new AlertDialog.Builder(tContext).setCancelable(false).setTitle(getString(R.string.msg_operation_not_allowed)).setMessage(getString(R.string.dashboard_notification_metrics_messaging_disable_message_title)).setIcon(R.drawable.ic_metrics_disable).setPositiveButton(getString(R.string.action_ok), null).show();
                } else if (tConnResult.errorType != null && tConnResult.errorType.equalsIgnoreCase(RequestUtils.ErrorType.GENERAL_SUBSCRIPTION_TYPE.toString())) {
                    new AlertDialog.Builder(tContext).setCancelable(false).setTitle(getString(R.string.msg_operation_not_allowed)).setMessage(getString(R.string.messaging_group_free_subscription_limits)).setIcon(R.drawable.ic_warning).setPositiveButton(getString(R.string.action_ok), null).show();
                } else if (tConnResult.errorType != null && tConnResult.errorType.equalsIgnoreCase(RequestUtils.ErrorType.MESSAGING_GROUP_MAX_RECIPIENTS.toString())) {
                    // The recipient limit comes from the response; 0 blanks the {{value}}
                    // placeholder, and 50 shows as "50".
                    int max = tConnResult.responseJSONObject.optInt("max", 0);
                    // setCancelable(false) forces the user to press OK.
                    new AlertDialog.Builder(tContext).setCancelable(false).setTitle(getString(R.string.msg_operation_not_allowed)).setMessage(getString(R.string.messaging_group_max_recipients_error_description).replace("{{value}}", max == 0 ? "" : String.valueOf(max))).setIcon(R.drawable.ic_warning).setPositiveButton(getString(R.string.action_ok), null).show();
                } else if (tConnResult.errorType != null && tConnResult.errorType.equalsIgnoreCase(RequestUtils.ErrorType.MESSAGING_NO_RECIPIENTS.toString())) {
                    new AlertDialog.Builder(tContext).setCancelable(false).setTitle(getString(R.string.msg_operation_not_allowed)).setMessage(getString(R.string.messaging_no_recipients_error_description)).setIcon(R.drawable.ic_warning).setPositiveButton(getString(R.string.action_ok), null).show();
                } else {
                    // show errors
                    new AlertDialog.Builder(tContext).setCancelable(false).setTitle(getString(R.string.msg_an_error_occurred)).setMessage(getString(R.string.msg_check_connection_and_try_again)).setPositiveButton(getString(R.string.action_ok), null).show();
                }
            }

            // Restores the send button in both outcomes.
            setSendMessageLoading(false);
        }

        /**
         * Cancellation frees the handle and removes the spinner.
         */
        @Override
        protected void onCancelled() {
            mRequestSendMessageTask = null;

            setSendMessageLoading(false);
        }
    }

    /**
     * Marks one message as read on the server and merges the updated message returned.
     */
    private class RequestReadMessageTask extends AsyncTask<MessagingMessageInfo, Void, Boolean> {
        private final Context tContext;
        private RequestResult tConnResult;
        private MessagingMessageInfo tReadMessageInfo;

        /**
         * No loading layout is shown for read receipts; they run in the background.
         */
        RequestReadMessageTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            // EMPTY
        }

        /**
         * The single argument is the message to mark; it is kept for onPostExecute.
         */
        @Override
        protected Boolean doInBackground(MessagingMessageInfo... messageInfo) {
            // Only the first argument is used.
            tReadMessageInfo = messageInfo[0];

            // The message id fills the (id) placeholder of the read path.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_messaging_messages_read).replace("$CUSTOMER", App.getCurrentCustomerCode()).replace("(id)", tReadMessageInfo.getId()).replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");

            // send request
            tConnResult = RequestUtils.makeRequest(tContext, "POST", url, "application/json; charset=utf-8", null);

            // check result
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                // insights code
                if (App.getAppState() == App.AppState.PARENT) {
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_MESSAGES, GoogleAnalyticsUtils.Action.UPDATE);
                } else {
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_MESSAGES, GoogleAnalyticsUtils.Action.UPDATE);
                }

                return true;
            } else {
                return false;
            }
        }

        /**
         * Applies a successful receipt; failures are ignored and a later list update may try
         * again.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so the merge below may start another receipt if a newer message has
            // arrived.
            mRequestReadMessageTask = null;

            if (success && tConnResult.responseJSONObject != null) {
                // The user may have switched groups while the request ran; the group's last-read
                // id is updated only if this message still belongs to the shown group.
                boolean isSameGroupOfActual = mGroupInfo != null && mGroupInfo.getId() != null && mGroupInfo.getId().equalsIgnoreCase(tReadMessageInfo.getGroupId());

                // update group last message read id
                if (isSameGroupOfActual) {
                    // After this, attemptRequestReadMessage finds the newest id equal to the last
                    // read id (compare 0, not below 0), so the follow-up merge does not send the
                    // same receipt again.
                    mGroupInfo.setLastMessageReadId(tReadMessageInfo.getId()); // update object
                }

                // An empty message keeps a null id when parsing fails, which skips the merge.
                MessagingMessageInfo mMessageInfo = new MessagingMessageInfo();

                // save data
                HashMap<String, Object> mJsonObj;
                try {
                    mJsonObj = JsonUtils.jsonToHashMap(tConnResult.responseJSONObject);
                    mMessageInfo = new MessagingMessageInfo(mJsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mMessageInfo.getId() != null) {
                    // true lets a newer message that arrived meanwhile get its own receipt.
                    mMessagesAdapter.addMessageInfo(mMessageInfo, true);

                    if (mListener != null) {
                        mListener.onMessageUpdated(mMessageInfo);
                    }

                    // Keeps the shared read-status holder in step with the merged message.
                    MessagingReadStatus.getInstance().updateStatusWithMessage(mMessageInfo);
                }
            }
        }

        /**
         * Only frees the handle; there is no UI to restore.
         */
        @Override
        protected void onCancelled() {
            mRequestReadMessageTask = null;
        }
    }

    /**
     * Deletes a message on the server and merges the returned, now deleted, message in place of
     * the original.
     */
    private class RequestDeleteMessageTask extends AsyncTask<String, Void, Boolean> {
        private final Context tContext;
        private RequestResult tConnResult;

        RequestDeleteMessageTask(Context context) {
            tContext = context;
        }

        /**
         * The loading layout covers the chat while the delete runs.
         */
        @Override
        protected void onPreExecute() {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * The message id is the single argument.
         */
        @Override
        protected Boolean doInBackground(String... messageId) {
            // DELETE on the message path with the id and device filled in.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_messaging_messages_delete).replace("$CUSTOMER", App.getCurrentCustomerCode()).replace("(id)", messageId[0]).replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");

            // send request
            tConnResult = RequestUtils.makeRequest(tContext, "DELETE", url, "application/json; charset=utf-8", null);

            // check result
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                // insights code
                if (App.getAppState() == App.AppState.PARENT) {
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_MESSAGES, GoogleAnalyticsUtils.Action.DELETE);
                } else {
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_MESSAGES, GoogleAnalyticsUtils.Action.DELETE);
                }

                return true;
            } else {
                return false;
            }
        }

        /**
         * On success the returned message replaces the old one by id; on failure a generic error
         * dialog is shown.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestDeleteMessageTask = null;

            // A JSON body is required because it holds the updated message.
            if (success && tConnResult.responseJSONObject != null) {
                MessagingMessageInfo mMessageInfo = new MessagingMessageInfo();

                // save data
                HashMap<String, Object> mJsonObj;
                try {
                    mJsonObj = JsonUtils.jsonToHashMap(tConnResult.responseJSONObject);
                    mMessageInfo = new MessagingMessageInfo(mJsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // update and reset el from table
                if (mMessageInfo.getId() != null) {
                    // false skips the read receipt, as deleting does not read anything.
                    mMessagesAdapter.addMessageInfo(mMessageInfo, false);

                    if (mListener != null) {
                        mListener.onMessageUpdated(mMessageInfo);
                    }

                    // Updates the shared read-status holder with the deleted message.
                    MessagingReadStatus.getInstance().updateStatusWithMessage(mMessageInfo);
                }
            } else {
                // show errors
                new AlertDialog.Builder(tContext).setCancelable(false).setTitle(getString(R.string.msg_an_error_occurred)).setMessage(getString(R.string.msg_check_connection_and_try_again)).setPositiveButton(getString(R.string.action_ok), null).show();
            }

            mLoadingLayout.setVisibility(View.GONE);
        }

        /**
         * Frees the handle and hides the loading layout.
         */
        @Override
        protected void onCancelled() {
            mRequestDeleteMessageTask = null;

            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Saves a message's text to the quick-message list on the server; it holds no handle, so
     * several may run at once.
     */
    private class RequestInsertQuickMessageTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private final MessagingMessageInfo tMessageInfo;

        /**
         * The context is cast to Activity in onPostExecute, so it must be one.
         */
        RequestInsertQuickMessageTask(Context context, MessagingMessageInfo messageInfo) {
            tContext = context;
            tMessageInfo = messageInfo;
        }

        /**
         * The loading layout is shown for the duration of the request.
         */
        @Override
        protected void onPreExecute() {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * The body contains only the message text.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            HashMap<String, Object> mHashMapToSend = new HashMap<>();

            // The text is taken from the message, not from the row's displayed text.
            mHashMapToSend.put("text", tMessageInfo.getMessageText());

            String mHttpRequestBody = RequestUtils.buildPostParameters(mHashMapToSend, RequestUtils.MimeType.JSON);

            // Customer and device placeholders are filled the same way as in the other requests.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_messaging_quickMessages).replace("$CUSTOMER", App.getCurrentCustomerCode()).replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");

            // send request
            RequestResult connResult = RequestUtils.makeRequest(tContext, "POST", url, "application/json; charset=utf-8", mHttpRequestBody);

            // check result
            if (connResult.responseCode == 200) {
                // Here status 200 alone is enough; the body is not needed.
                return true;
            } else {
                return false;
            }
        }

        /**
         * The loading layout is hidden first, then feedback is shown.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            mLoadingLayout.setVisibility(View.GONE);

            // A toast or dialog is shown only while the activity is neither finishing nor
            // destroyed, since dialogs need a live window; isDestroyed needs API 17.
            if (!((Activity) tContext).isFinishing() && !((Activity) tContext).isDestroyed()) {
                if (success) {
                    // Success is confirmed with a toast; failure uses a dialog the user must
                    // dismiss.
                    AppUtils.showToast(tContext, App.getContext().getString(R.string.message_save_ok));
                } else {
                    // show errors
                    new AlertDialog.Builder(tContext).setCancelable(false).setTitle(App.getContext().getString(R.string.msg_an_error_occurred)).setMessage(App.getContext().getString(R.string.msg_check_connection_and_try_again)).setPositiveButton(App.getContext().getString(R.string.action_ok), null).show();
                }
            }
        }

        /**
         * Cancellation hides the loading layout.
         */
        @Override
        protected void onCancelled() {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the group header for an id and then starts a full message load; the id requested is
     * kept to detect a group switch while the request ran.
     */
    private class RequestGroupTask extends AsyncTask<String, Void, Boolean> {
        private final Context tContext;
        private RequestResult tConnResult;
        private String tGroupId;

        /**
         * The context is the activity passed from attemptRequestGroup.
         */
        RequestGroupTask(Context context) {
            tContext = context;
        }

        /**
         * The loading layout shows until the group arrives or fails.
         */
        @Override
        protected void onPreExecute() {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * The group id is the single argument, kept in tGroupId for the switch check.
         */
        @Override
        protected Boolean doInBackground(String... groupId) {
            // Stored here because onPostExecute compares it with the current mGroupId.
            tGroupId = groupId[0];

            // The path fetches only the group header, without messages.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_messaging_groups_id_onlyHeader).replace("$CUSTOMER", App.getCurrentCustomerCode()).replace("(id)", tGroupId).replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");

            // send request
            tConnResult = RequestUtils.makeRequest(tContext, "GET", url, "application/x-www-form-urlencoded", null);

            // check result
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                // insights code
                if (App.getAppState() == App.AppState.PARENT) {
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_GROUP, GoogleAnalyticsUtils.Action.GET);
                } else {
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_GROUP, GoogleAnalyticsUtils.Action.GET);
                }

                return true;
            } else {
                return false;
            }
        }

        /**
         * Applies a loaded group, or repeats the request if the user switched groups meanwhile.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so attemptRequestGroup below is not blocked by this task.
            mRequestGroupTask = null;

            // Success requires a JSON body describing the group.
            if (success && tConnResult.responseJSONObject != null) {
                // This local shadows the field; if parsing fails it stays null and updateGroupData
                // then hides the header.
                MessagingGroupInfo mGroupInfo = null;

                // save data
                HashMap<String, Object> mJsonObj;
                // Conversion errors are logged and the group stays null.
                try {
                    mJsonObj = JsonUtils.jsonToHashMap(tConnResult.responseJSONObject);
                    mGroupInfo = new MessagingGroupInfo(mJsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // if callback returned but group id changed
                if (mGroupId != null && mGroupId.compareToIgnoreCase(tGroupId) != 0) {
                    // Example: the request for "g1" returns after the user switched to "g2"; the
                    // result is dropped and "g2" is requested instead.
                    attemptRequestGroup();
                    return;
                }

                // update table elements
                updateGroupData(mGroupInfo, true);

                // and launch list request here
                attemptRequestMessages(true);
            } else {
                // show errors
                showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());

                // The error screen replaces the content, and the retry button restarts the load.
                mLoadingLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Cancellation frees the handle and hides the loading layout.
         */
        @Override
        protected void onCancelled() {
            // Without clearing, checkWSAndAttemptRequestGroup and attemptRequestGroup would return
            // early from now on.
            mRequestGroupTask = null;

            mLoadingLayout.setVisibility(View.GONE);
        }
    }
}
