/*
 * Shows the last step of creating a messaging group, where the user gives a name, decides whether
 * members may reply, and picks a group picture. It then validates these choices and posts the
 * creation request. The group type and any prefilled values come from the launch extras, and a
 * ProfilePictureFragment in the container handles the picture. Both navigating up and saving copy
 * the form state into static fields of MessagingGroupInsertActivity. Saving then sends
 * MessagingGroupInsertActivity.getNewGroupData() through an AsyncTask. On success the created
 * group goes back to the caller as a result extra and the screen finishes; on failure a dialog is
 * shown.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MessagingGroupInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.fragments.ProfilePictureFragment;
import com.obsatix.kindertap.services.UploadService;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.MessagingUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.HashMap;

import org.json.JSONException;

public class MessagingGroupDetailsInsertActivity extends AppCompatActivity
{
    private EditText mName;
    private View mNameLayout;
    private EditText mDescription;
    private View mDescriptionLayout;
    private CheckBox mUsersReply;
    private View mUsersReplyLayout;
    private FrameLayout mProfilePictureFragmentContainer;
    private View mLoadingLayout;

    public final static String EXTRA_GROUP_TYPE = "EXTRA_GROUP_TYPE";
    public final static String EXTRA_NEW_IMAGE_ID = "EXTRA_NEW_IMAGE_ID";
    public final static String EXTRA_NAME = "EXTRA_NAME";
    public final static String EXTRA_DESCRIPTION = "EXTRA_DESCRIPTION";
    public final static String EXTRA_USERS_REPLY = "EXTRA_USERS_REPLY";
    public final static String EXTRA_NUM_TOT_RECIPIENTS = "EXTRA_NUM_TOT_RECIPIENTS";
    /**
     * Result extra key that carries the MessagingGroupInfo built from the server response; it may
     * hold null when the response had no usable group.
     */
    public static final String RETURN_NEW_GROUP_INFO = "RETURN_NEW_GROUP_INFO";

    /**
     * Non-null only while an insert request is running, so repeated save taps cannot start a
     * second request; onPostExecute and onCancelled clear it.
     */
    private RequestInsertGroupTask mRequestInsertGroupTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging_group_details_insert);

        //Tie Up Controls
        mProfilePictureFragmentContainer = findViewById(R.id.profile_picture_fragment_container);
        mNameLayout = findViewById(R.id.name_layout);
        mName = findViewById(R.id.name);
        mDescriptionLayout = findViewById(R.id.description_layout);
        mDescription = findViewById(R.id.description);
        mUsersReplyLayout = findViewById(R.id.users_reply_layout);
        mUsersReply = findViewById(R.id.users_reply);
        mLoadingLayout = findViewById(R.id.loading_layout);
        // The loading overlay stays hidden until the insert task's onPreExecute shows it.
        mLoadingLayout.setVisibility(View.GONE);

        //Set Event Listener
        findViewById(R.id.users_reply_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title toggles the checkbox only while it is enabled, so the locked
                // checkbox of a PUBLIC group cannot be unchecked this way.
                if(mUsersReply.isEnabled())
                    mUsersReply.setChecked(!mUsersReply.isChecked());
            }
        });

        //Set ToolBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Initialize View
        MessagingUtils.GroupType groupType = (MessagingUtils.GroupType) getIntent().getSerializableExtra(EXTRA_GROUP_TYPE);
        // O2O hides both name and description; every other type shows the name, while the
        // description layout is hidden in both branches. The name layout's visibility later
        // decides whether a name is required on save.
        if(groupType == MessagingUtils.GroupType.O2O)
        {
            mNameLayout.setVisibility(View.GONE);
            mDescriptionLayout.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.users_reply_description)).setText(R.string.messaging_users_reply_o2o_description);
        }
        else
        {
            mNameLayout.setVisibility(View.VISIBLE);
            mDescriptionLayout.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.users_reply_description)).setText(R.string.messaging_users_reply_group_description);
        }
        if(getIntent().getStringExtra(EXTRA_NAME) != null)
            mName.setText(getIntent().getStringExtra(EXTRA_NAME));
        if(getIntent().getStringExtra(EXTRA_DESCRIPTION) != null)
            mDescription.setText(getIntent().getStringExtra(EXTRA_DESCRIPTION));
        // Replies default to allowed when the extra is absent.
        mUsersReply.setChecked(getIntent().getBooleanExtra(EXTRA_USERS_REPLY, true));
        // PUBLIC groups always allow replies, and the checkbox is disabled so the user cannot
        // change this.
        if(groupType == MessagingUtils.GroupType.PUBLIC)
        {
            mUsersReply.setChecked(true);
            mUsersReply.setEnabled(false);
        }
        // The picture area is shown only for PUBLIC and PRIVATE groups, but the fragment is still
        // added for every type.
        mProfilePictureFragmentContainer.setVisibility((groupType == MessagingUtils.GroupType.PUBLIC || groupType == MessagingUtils.GroupType.PRIVATE) ? View.VISIBLE : View.GONE);
        // The fragment is added only on first creation; after a recreation the FragmentManager
        // restores the existing fragment, and adding another would duplicate it.
        if(savedInstanceState == null)
        {
            ProfilePictureFragment profilePictureFragment = ProfilePictureFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.profile_picture_fragment_container, profilePictureFragment)
                    .commit();
            // The fragment receives the previously chosen image id, which may be null, together
            // with the placeholder and badge for this group type and the request path used for
            // group image uploads.
            profilePictureFragment.setNewData(
                    getIntent().getStringExtra(EXTRA_NEW_IMAGE_ID),
                    MessagingUtils.getGroupTypePlaceholder(groupType),
                    MessagingUtils.getGroupTypeBadge(groupType),
                    true,
                    App.getContext().getString(R.string.request_path_messaging_groups_image));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the picture fragment only while the fragment manager can still accept
        // transactions.
        if(!getSupportFragmentManager().isDestroyed())
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.profile_picture_fragment_container)).commit();
    }

    /**
     * Saves the current form values into the shared static fields before closing, so the previous
     * screen keeps what was typed. For the picture only the upload item's id is kept; it stays
     * null when the picture was not edited or has no upload item.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        //Temporarily Store Data
        MessagingGroupInsertActivity.mNewGroupName = mName.getText().toString();
        MessagingGroupInsertActivity.mNewGroupDescription = mDescription.getText().toString();
        MessagingGroupInsertActivity.mNewUsersReply = mUsersReply.isChecked();
        MessagingGroupInsertActivity.mNewImageId = null;
        ProfilePictureFragment profilePictureFragment = (ProfilePictureFragment) getSupportFragmentManager().findFragmentById(R.id.profile_picture_fragment_container);
        if(profilePictureFragment != null && profilePictureFragment.isEdited())
        {
            UploadService.Item uploadItem = profilePictureFragment.getUploadItem();
            if(uploadItem != null)
                MessagingGroupInsertActivity.mNewImageId = uploadItem.getId();
        }
        //Close Activity
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A single-action menu whose one item is relabeled as Save and enabled.
        getMenuInflater().inflate(R.menu.menu_single_action, menu);
        menu.findItem(R.id.single_action).setEnabled(true);
        menu.findItem(R.id.single_action).setTitle(R.string.action_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Save runs three checks in this order: a name is required when the name field is
            // visible, the recipient total must be within the limit for non-O2O groups, and a new
            // picture must be fully uploaded. Any failed check returns true without sending
            // anything.
            case R.id.single_action:
                AppUtils.hideKeyboard(this);
                //Reset Errors
                mName.setError(null);
                //Validate Form FIelds
                if(mNameLayout.getVisibility() == View.VISIBLE && mName.getText().toString().length() == 0)
                {
                    mName.setError(getString(R.string.validators_name_required));
                    mName.requestFocus();
                    return true;
                }
                MessagingUtils.GroupType groupType = (MessagingUtils.GroupType) getIntent().getSerializableExtra(EXTRA_GROUP_TYPE);
                if(groupType != MessagingUtils.GroupType.O2O)
                {
                    // If the extra is missing the total counts as 0, so the limit check passes.
                    int numTotRecipients = getIntent().getIntExtra(EXTRA_NUM_TOT_RECIPIENTS, 0);
                    int messagingGroupMaxRecipients =  App.getMessagingGroupMaxRecipients();
                    // For example, with a limit of 50 and 51 recipients, the dialog text has
                    // {{value}} replaced by "50" and saving stops.
                    if(numTotRecipients > messagingGroupMaxRecipients)
                    {
                        new AlertDialog.Builder(this).setCancelable(false)
                                .setTitle(getString(R.string.msg_an_error_occurred))
                                .setMessage(getString(R.string.messaging_group_max_recipients_error_description).replace("{{value}}",String.valueOf(messagingGroupMaxRecipients)))
                                .setIcon(R.drawable.ic_warning)
                                .setPositiveButton(getString(R.string.action_ok), null)
                                .show();
                        return true;
                    }
                }
                // mNewImageData carries the picture change: null leaves the picture untouched, an
                // empty map marks it as removed, and a filled map describes a completed upload.
                MessagingGroupInsertActivity.mNewImageData = null;
                HashMap<String, Object> uploadImageData;
                ProfilePictureFragment profilePictureFragment = (ProfilePictureFragment) getSupportFragmentManager().findFragmentById(R.id.profile_picture_fragment_container);
                if(profilePictureFragment != null && profilePictureFragment.isEdited())
                {
                    if (profilePictureFragment.isRemoved()) {
                        MessagingGroupInsertActivity.mNewImageData = new HashMap<>();
                    }
                    else if(profilePictureFragment.isNewImage())
                    {
                        UploadService.Item uploadItem = profilePictureFragment.getUploadItem();
                        // A new image that is still uploading, failed, or has no upload item
                        // blocks saving until the upload completes.
                        if (uploadItem == null || uploadItem.getUploadStatus() != UploadService.UploadStatus.COMPLETED)
                        {
                            AppUtils.showAlertDialog(this,
                                    getString(R.string.profile_picture_not_uploaded),
                                    getString(R.string.translate_profile_picture), -1);
                            return true;
                        }
                        // The upload's parts, upload id, key and file size are passed on so the
                        // request can refer to the uploaded file.
                        uploadImageData = new HashMap<>();
                        uploadImageData.put("parts", uploadItem.getRequestResultParts());
                        uploadImageData.put("uploadId", uploadItem.getRequestResultUploadId());
                        uploadImageData.put("key", uploadItem.getRequestResultKey());
                        uploadImageData.put("fileSize", uploadItem.getFileSize());
                        // The extension is added only when it is non-null and non-empty.
                        if(uploadItem.getFileExt() != null && !uploadItem.getFileExt().isEmpty())
                            uploadImageData.put("ext", uploadItem.getFileExt());
                        MessagingGroupInsertActivity.mNewImageData = uploadImageData;
                    }
                }
                //Temporarily Store Data
                MessagingGroupInsertActivity.mNewGroupName = mName.getText().toString();
                MessagingGroupInsertActivity.mNewGroupDescription = mDescription.getText().toString();
                MessagingGroupInsertActivity.mNewUsersReply = mUsersReply.isChecked();
                //Execute Request
                attemptInsert();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing while a request is pending, so double taps send only one insert.
     */
    private void attemptInsert()
    {
        if(mRequestInsertGroupTask != null)
            return;
        mRequestInsertGroupTask = new RequestInsertGroupTask(this);
        mRequestInsertGroupTask.execute(MessagingGroupInsertActivity.getNewGroupData());
    }

    private class RequestInsertGroupTask extends AsyncTask<HashMap<String, Object>, Void, Boolean>
    {
        /**
         * The activity context, used both for the request and as the parent of the result dialogs.
         */
        private final Context tContext;
        /**
         * Written on the background thread and read in onPostExecute to choose between the
         * success, subscription and generic-error branches.
         */
        private RequestResult tConnResult;

        RequestInsertGroupTask(Context context)
        {
            this.tContext = context;
        }

        protected void onPreExecute()
        {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        protected Boolean doInBackground(HashMap<String, Object>... params)
        {
            // params[0] is the map built by getNewGroupData(), serialized as JSON.
            String postParameters = RequestUtils.buildPostParameters(params[0], RequestUtils.MimeType.JSON);
            // The request path is filled in with the current customer code, and its device segment
            // is set from the app state: parent mode uses the parent value and every other state
            // uses the customer value.
            String requestURL = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_messaging_groups_post)
                    .replace("$CUSTOMER", App.getCurrentCustomerCode())
                    .replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");
            tConnResult = RequestUtils.makeRequest(this.tContext, "POST", requestURL,"application/json; charset=utf-8", postParameters, 60000);
            // Success requires both a 200 response and a parsed JSON body; only then is an insert
            // analytics event sent, in the category matching the app state.
            if(tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null)
            {
                if(App.getAppState() == App.AppState.PARENT)
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_GROUP, GoogleAnalyticsUtils.Action.INSERT);
                else
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_GROUP, GoogleAnalyticsUtils.Action.INSERT);
                return true;
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        protected void onPostExecute(final Boolean success)
        {
            // The guard is cleared first so that a new save can be attempted after any outcome.
            mRequestInsertGroupTask = null;
            if(success && tConnResult.responseJSONObject != null)
            {
                //Return New Group
                MessagingGroupInfo newGroup = null;
                try
                {
                    HashMap<String, Object> responseHashMap = JsonUtils.jsonToHashMap(tConnResult.responseJSONObject);
                    // A group is built only when "group" is a JSON object turned into a HashMap;
                    // otherwise newGroup stays null and null is returned to the caller.
                    if(responseHashMap.containsKey("group"))
                    {
                        Object newGroupObj = responseHashMap.get("group");
                        if(newGroupObj instanceof HashMap)
                            newGroup = new MessagingGroupInfo((HashMap<String, Object>)newGroupObj);
                    }
                    boolean isExistingO2O = false;
                    if(responseHashMap.containsKey("action") && responseHashMap.get("action") instanceof String)
                    {
                        String action = (String)responseHashMap.get("action");
                        // An "action" of "existing", compared without regard to case, means the
                        // server returned a one-to-one conversation that already existed.
                        isExistingO2O = action.equalsIgnoreCase("existing");
                    }
                    // For an existing O2O conversation, a last-message map is attached with the
                    // current time and readSelf set to true.
                    if(newGroup != null && newGroup.getGroupType() == MessagingUtils.GroupType.O2O && isExistingO2O)
                    {
                        HashMap<String, Object> lastMessageMap = new HashMap<>();
                        lastMessageMap.put("createdDate", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
                        lastMessageMap.put("readSelf", true);
                        newGroup.setLastMessageMap(lastMessageMap);
                    }
                }
                catch (JSONException e)
                {
                    // A parse failure is only logged; the activity still finishes with RESULT_OK,
                    // and the group may be null.
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.putExtra(RETURN_NEW_GROUP_INFO, newGroup);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            else if(tConnResult.errorType != null && tConnResult.errorType.equalsIgnoreCase(RequestUtils.ErrorType.GENERAL_SUBSCRIPTION_TYPE.toString()))
            {
                new AlertDialog.Builder(tContext).setCancelable(false)
                        .setTitle(getString(R.string.msg_operation_not_allowed))
                        .setMessage(getString(R.string.messaging_group_free_subscription_limits))
                        .setIcon(R.drawable.ic_warning)
                        .setPositiveButton(getString(R.string.action_ok), null)
                        .show();
            }
            else
            {
                // Every other failure, including non-200 responses without that error type, gets a
                // generic check-your-connection dialog.
                new AlertDialog.Builder(tContext).setCancelable(false)
                        .setTitle(App.getContext().getString(R.string.msg_an_error_occurred))
                        .setMessage(App.getContext().getString(R.string.msg_check_connection_and_try_again))
                        .setPositiveButton(App.getContext().getString(R.string.action_ok), null)
                        .show();
            }
            // The overlay is hidden in every branch, including the error branches where the form
            // stays open so the user can retry.
            mLoadingLayout.setVisibility(View.GONE);
        }

        protected void onCancelled()
        {
            // On cancellation the guard and the overlay are reset without showing any dialog or
            // setting a result.
            mRequestInsertGroupTask = null;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }
}
