/*
 * Loads one messaging group, draws it, and sends each change back to the server, replacing its
 * copy with the group the server answers with. onCreate wires the views, then either starts
 * RequestGroupTask or restores the saved MessagingGroupInfo. A successful read calls showGroup,
 * which fills the editable fields and hands off to refreshData to set every row, switch and list
 * from mGroupInfo. Every change (the Save item, the silence switch, the member pickers, the remove
 * menus, and the archive, unarchive and delete rows) goes through attemptGroupAction, whose task
 * swaps in the returned group and runs a callback that either redraws or closes through
 * closeWithResult. Both ListAdapter instances read mGroupInfo and the truncation flags of the
 * activity directly.
 */
package com.obsatix.kindertap.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MessagingGroupInfo;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.fragments.ProfilePictureFragment;
import com.obsatix.kindertap.interfaces.SelectionActivity;
import com.obsatix.kindertap.services.UploadService;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.MessagingUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Shows a messaging group opened from its chat: picture, name, description, type and creator,
 * reply and recipient settings, admins and recipients. The group is read from the server by
 * EXTRA_GROUP_ID. Every member silences or unsilences the group for themselves; an admin of the
 * group also saves its name, description, picture and reply setting, adds and removes admins and
 * recipients, and archives, unarchives or deletes it. On leaving, the caller gets RESULT_OK with
 * RETURN_GROUP_ID and the RETURN_GROUP_* flags telling what changed.
 */
public class MessagingGroupEditActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Read from the starting intent only on a fresh start; a missing or empty id makes
     * attemptRequestGroup finish the screen without a result.
     */
    public final static String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    /**
     * The five return keys are written together by setGroupResult: the id echoes mGroupId and each
     * flag is a boolean, so a caller reading a flag gets false unless that change happened.
     */
    public final static String RETURN_GROUP_ID = "RETURN_GROUP_ID";
    public final static String RETURN_GROUP_DELETED = "RETURN_GROUP_DELETED";
    public final static String RETURN_GROUP_ARCHIVED = "RETURN_GROUP_ARCHIVED";
    public final static String RETURN_GROUP_UNARCHIVED = "RETURN_GROUP_UNARCHIVED";
    public final static String RETURN_GROUP_EDITED = "RETURN_GROUP_EDITED";

    /**
     * Longer lists show this many rows and a "show other" row for the rest.
     */
    private static final int MAX_ROWS_BEFORE_TRUNCATING = 8;
    /**
     * Request codes for startActivityForResult; onActivityResult ignores every other code, so
     * these two values decide whether the picked ids are merged into the admins list or into the
     * recipients list.
     */
    private static final int ADD_ADMINS = 1;
    private static final int ADD_RECIPIENTS = 2;
    /**
     * A silenced group stays silent until the member turns it back on.
     */
    private static final int SILENT_YEARS = 100;

    /**
     * Also used by RequestGroupActionTask to build each change URL, and saved and restored across
     * recreation.
     */
    private String mGroupId;
    /**
     * Null until the first read succeeds. The Save menu and refreshData only reach it after that,
     * and the adapters bind no rows before their lists are filled. Each successful change whose
     * response carries an id replaces it wholesale.
     */
    private MessagingGroupInfo mGroupInfo;

    /**
     * Shown by both tasks while they run, and hidden again in their onPostExecute and onCancelled.
     */
    private View mLoadingLayout;
    private View mEditedLayout;
    private TextView mFixedName;
    private TextView mFixedDescription;
    private View mGroupInfoLayout;
    private View mSettingsHeaderLayout;
    private View mUsersReplyLayout;
    private View mRecipientsTypeLayout;
    private View mAdminsLayout;
    private View mAdminsShowOtherLayout;
    private View mRecipientsLayout;
    private View mRecipientsHeaderLayout;
    private View mRecipientsShowOtherLayout;
    /**
     * Filled only in showGroup and never in refreshData, so a redraw after a member change or a
     * silence toggle leaves what the admin has typed in place.
     */
    private EditText mName;
    private EditText mDescription;
    private View mSilentLayout;
    /**
     * Set once admins or recipients were changed here.
     */
    private boolean mEdited = false;

    /**
     * One adapter per list; the boolean given at construction picks which "show other" row,
     * truncation flag and member key each adapter uses.
     */
    private ListAdapter mAdminsAdapter;
    private ListAdapter mRecipientsAdapter;
    /**
     * Both flags start true and are only cleared by a tap on the matching "show other" row.
     */
    private boolean mAdminsTruncated = true;
    private boolean mRecipientsTruncated = true;

    /**
     * Non-null exactly while a task runs; the attempt methods return early on a non-null field,
     * and each task clears its field in onPostExecute and in onCancelled.
     */
    private RequestGroupTask mRequestGroupTask = null;
    private RequestGroupActionTask mRequestGroupActionTask = null;

    //-------------------------------------------------------------------------------------------
    // Activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_messaging_group_edit);

        //Tie Up Controls
        mLoadingLayout = findViewById(R.id.loading_layout);
        mEditedLayout = findViewById(R.id.edited_layout);
        mFixedName = findViewById(R.id.fixed_name);
        mFixedDescription = findViewById(R.id.fixed_description);
        mGroupInfoLayout = findViewById(R.id.group_info_layout);
        mSettingsHeaderLayout = findViewById(R.id.settings_header_layout);
        mUsersReplyLayout = findViewById(R.id.users_reply_layout);
        mRecipientsTypeLayout = findViewById(R.id.recipients_type_layout);
        mAdminsLayout = findViewById(R.id.admins_layout);
        mAdminsShowOtherLayout = findViewById(R.id.admins_show_other_layout);
        mRecipientsLayout = findViewById(R.id.recipients_layout);
        mRecipientsHeaderLayout = findViewById(R.id.recipients_header_layout);
        mRecipientsShowOtherLayout = findViewById(R.id.recipients_show_other_layout);

        // Nested scrolling is turned off so the list moves with the surrounding layout instead of
        // scrolling on its own.
        RecyclerView adminsRecyclerView = findViewById(R.id.admins_recycler_view);
        adminsRecyclerView.setLayoutManager(new LinearLayoutManager(MessagingGroupEditActivity.this));
        ViewCompat.setNestedScrollingEnabled(adminsRecyclerView, false);
        // true marks the admins list: its rows remove admins and it drives mAdminsShowOtherLayout
        // and mAdminsTruncated.
        mAdminsAdapter = new ListAdapter(MessagingGroupEditActivity.this, true);
        adminsRecyclerView.setAdapter(mAdminsAdapter);

        RecyclerView recipientsRecyclerView = findViewById(R.id.recipients_recycler_view);
        recipientsRecyclerView.setLayoutManager(new LinearLayoutManager(MessagingGroupEditActivity.this));
        ViewCompat.setNestedScrollingEnabled(recipientsRecyclerView, false);
        mRecipientsAdapter = new ListAdapter(MessagingGroupEditActivity.this, false);
        recipientsRecyclerView.setAdapter(mRecipientsAdapter);

        mName = findViewById(R.id.name);
        mDescription = findViewById(R.id.description);
        mSilentLayout = findViewById(R.id.silent_layout);
        // The fixed description is always shown whole on this screen, so its own expand button is
        // hidden.
        findViewById(R.id.fixed_description_show_other_button).setVisibility(View.GONE);

        // The add rows and the group actions are shown to the group's admins only (refreshData).
        setAction(R.id.admins_add_layout, R.string.messaging_edit_add_admins, R.drawable.ic_add);
        setAction(R.id.recipients_add_layout, R.string.messaging_edit_add_recipients, R.drawable.ic_add);
        setAction(R.id.archive_group_layout, R.string.action_archive, R.drawable.ic_unarchive);
        setAction(R.id.unarchive_group_layout, R.string.action_unarchive, R.drawable.ic_unarchive);
        setAction(R.id.delete_group_layout, R.string.action_delete, R.drawable.ic_warning);
        ((TextView) findViewById(R.id.admins_header_layout).findViewById(R.id.section_title)).setText(R.string.messaging_edit_admins);
        ((TextView) findViewById(R.id.actions_header_layout).findViewById(R.id.section_title)).setText(R.string.messaging_edit_actions);

        // The "show other" rows show only their top separator. They stay hidden until a list is
        // longer than MAX_ROWS_BEFORE_TRUNCATING.
        mAdminsShowOtherLayout.setVisibility(View.GONE);
        mRecipientsShowOtherLayout.setVisibility(View.GONE);
        mAdminsShowOtherLayout.findViewById(R.id.top_separator).setVisibility(View.VISIBLE);
        mAdminsShowOtherLayout.findViewById(R.id.bottom_separator).setVisibility(View.GONE);
        mAdminsShowOtherLayout.setOnClickListener(this);
        mRecipientsShowOtherLayout.findViewById(R.id.top_separator).setVisibility(View.VISIBLE);
        mRecipientsShowOtherLayout.findViewById(R.id.bottom_separator).setVisibility(View.GONE);
        mRecipientsShowOtherLayout.setOnClickListener(this);

        ((TextView) mSettingsHeaderLayout.findViewById(R.id.section_title)).setText(R.string.translate_preferences);

        //Set ToolBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The content stays hidden and the loader visible until the group is read or restored.
        mEditedLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.profile_picture_fragment_container, ProfilePictureFragment.newInstance())
                    .commit();
        }

        // A fresh start reads the group from the server. On recreation it is restored from the
        // bundle and no request is made.
        if (savedInstanceState == null)
        {
            // A fresh start takes the id from the intent; attemptRequestGroup finishes at once if
            // it is absent.
            mGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
            attemptRequestGroup();
        }
        else
        {
            // The fallbacks match the field initialisers, so a bundle missing a key restores the
            // state of a fresh screen.
            mGroupId = savedInstanceState.getString("mGroupId");
            mGroupInfo = (MessagingGroupInfo) savedInstanceState.getSerializable("mGroupInfo");
            mAdminsTruncated = savedInstanceState.getBoolean("mAdminsTruncated", true);
            mRecipientsTruncated = savedInstanceState.getBoolean("mRecipientsTruncated", true);
            mEdited = savedInstanceState.getBoolean("mEdited", false);
            // mGroupInfo is null here when the screen was saved before the first read finished;
            // the group is then read again instead of drawn.
            if (mGroupInfo != null)
                refreshData();
            else
                attemptRequestGroup();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read back in onCreate.
        bundle.putString("mGroupId", mGroupId);
        // May store null when the read was still running; onCreate checks for that case.
        bundle.putSerializable("mGroupInfo", mGroupInfo);
        bundle.putBoolean("mAdminsTruncated", mAdminsTruncated);
        bundle.putBoolean("mRecipientsTruncated", mRecipientsTruncated);
        bundle.putBoolean("mEdited", mEdited);
    }

    @Override
    protected void onDestroy()
    {
        // A load still running would show its error dialog on the destroyed screen.
        if (mRequestGroupTask != null)
        {
            // cancel(true) makes AsyncTask run onCancelled instead of onPostExecute, so no dialog
            // is built on this activity.
            mRequestGroupTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A tapped notification leads elsewhere, so this screen closes.
        if (NotificationUtils.needGoToSpecificSection())
        {
            finish();
        }
    }

    @Override
    public void onBackPressed() { onSupportNavigateUp(); }

    @Override
    public boolean onSupportNavigateUp()
    {
        // mEdited covers member changes only; a save of name, description or picture closes
        // through its own callback with edited set to true.
        closeWithResult(mEdited, false, false, false);
        return true;
    }

    /**
     * Save is offered to the group's admins once the group is read.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // showGroup calls invalidateOptionsMenu after a read, which runs this again with
        // mGroupInfo set; before that the menu is empty.
        if (mGroupInfo != null && mGroupInfo.canEdit())
        {
            getMenuInflater().inflate(R.menu.menu_single_action, menu);
            menu.findItem(R.id.single_action).setTitle(R.string.action_save);
        }
        return true;
    }

    /**
     * Saves the name and description (not for one-to-one chats), the reply setting and the
     * picture, as MessagingGroupDetailsInsertActivity sends them, then closes as edited.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the Save item is handled here; Up and any other item go to the superclass.
        if (item.getItemId() != R.id.single_action)
            return super.onOptionsItemSelected(item);
        AppUtils.hideKeyboard(this);
        HashMap<String, Object> data = new HashMap<>();
        // One-to-one chats send neither name nor description. The blank check trims, but the text
        // is sent untrimmed: "  Room 3 " passes and is sent with its spaces.
        if (mGroupInfo.getGroupType() != MessagingUtils.GroupType.O2O)
        {
            mName.setError(null);
            if (mName.getText().toString().trim().isEmpty())
            {
                mName.setError(getString(R.string.validators_name_required));
                mName.requestFocus();
                return true;
            }
            data.put("groupName", mName.getText().toString());
            data.put("description", mDescription.getText().toString());
        }
        // The reply row is hidden for public groups by refreshData, so a public group never sends
        // usersReply.
        if (mUsersReplyLayout.getVisibility() == View.VISIBLE)
            data.put("usersReply", ((SwitchCompat) mUsersReplyLayout.findViewById(R.id.value_switch)).isChecked());
        // An empty map removes the picture; a new one is sent only once its upload has completed.
        ProfilePictureFragment profilePictureFragment = (ProfilePictureFragment) getSupportFragmentManager().findFragmentById(R.id.profile_picture_fragment_container);
        // When the picture was not touched, no image key is sent and the server keeps the current
        // picture.
        if (profilePictureFragment != null && profilePictureFragment.isEdited())
        {
            HashMap<String, Object> image = new HashMap<>();
            UploadService.Item uploadItem = profilePictureFragment.getUploadItem();
            // A kept, newly chosen picture must have finished uploading; an upload still pending
            // or failed stops the save with an alert and sends nothing.
            if (!profilePictureFragment.isRemoved() && profilePictureFragment.isNewImage())
            {
                if (uploadItem == null || uploadItem.getUploadStatus() != UploadService.UploadStatus.COMPLETED)
                {
                    AppUtils.showAlertDialog(this, getString(R.string.profile_picture_not_uploaded), getString(R.string.translate_profile_picture), -1);
                    return true;
                }
                // The upload result fields and the file size go under image; ext is added only
                // when the upload knows a non-empty extension.
                image.put("parts", uploadItem.getRequestResultParts());
                image.put("uploadId", uploadItem.getRequestResultUploadId());
                image.put("key", uploadItem.getRequestResultKey());
                image.put("fileSize", uploadItem.getFileSize());
                if (uploadItem.getFileExt() != null && !uploadItem.getFileExt().isEmpty())
                    image.put("ext", uploadItem.getFileExt());
            }
            // A removal sends an empty image map; a new picture sends the filled map. An edit that
            // is neither a removal nor a new image leaves image empty and unsent.
            if (profilePictureFragment.isRemoved() || !image.isEmpty())
                data.put("image", image);
        }
        // Success closes as edited; a refused save keeps the screen open with the error dialog of
        // RequestGroupActionTask.
        attemptGroupAction("PUT", R.string.request_path_messaging_groups_id, data, () -> closeWithResult(true, false, false, false));
        return true;
    }

    /**
     * The admins or recipients picked to be added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode != ADD_ADMINS && requestCode != ADD_RECIPIENTS) || resultCode != RESULT_OK || data == null
                || data.getStringArrayListExtra(SelectionActivity.RETURN_SELECTED_ID_LIST) == null)
            return;
        // The server takes the whole list, so the current ids come first and the picked ones
        // follow. For example, admins [a, b] plus picked [c] sends admins [a, b, c].
        ArrayList<String> ids = memberIds(requestCode == ADD_ADMINS);
        ids.addAll(data.getStringArrayListExtra(SelectionActivity.RETURN_SELECTED_ID_LIST));
        // onMembersChanged runs after the task has stored the returned group, so the redraw shows
        // the new members.
        attemptGroupAction("PUT", R.string.request_path_messaging_groups_id, groupData(memberKey(requestCode == ADD_ADMINS), ids), this::onMembersChanged);
    }

    @Override
    public void onClick(View view)
    {
        if (view == mAdminsShowOtherLayout)
        {
            // Clearing the flag makes getItemCount return the full size and hide the row; only a
            // restored bundle brings truncation back.
            mAdminsTruncated = false;
            mAdminsAdapter.redraw();
        }
        if (view == mRecipientsShowOtherLayout)
        {
            mRecipientsTruncated = false;
            mRecipientsAdapter.redraw();
        }
        if (view.getId() == R.id.admins_add_layout)
            startMembersSelection(ADD_ADMINS);
        if (view.getId() == R.id.recipients_add_layout)
            startMembersSelection(ADD_RECIPIENTS);
        // Archiving closes with archived set and keeps mEdited, so member changes made before are
        // still reported.
        if (view.getId() == R.id.archive_group_layout)
            confirm(getString(R.string.messaging_confirm_archive_group), R.drawable.ic_unarchive, () -> attemptGroupAction("PUT",
                    R.string.request_path_messaging_groups_id, groupData("status", "archived"), () -> closeWithResult(mEdited, false, true, false)));
        if (view.getId() == R.id.unarchive_group_layout)
            confirm(getString(R.string.messaging_confirm_unarchive_group), R.drawable.ic_unarchive, () -> attemptGroupAction("PUT",
                    R.string.request_path_messaging_groups_id, groupData("status", "active"), () -> closeWithResult(mEdited, false, false, true)));
        // DELETE sends no body. The screen closes with deleted set and edited false, whatever
        // mEdited holds.
        if (view.getId() == R.id.delete_group_layout)
            confirm(getString(R.string.messaging_confirm_delete_group), R.drawable.ic_warning, () -> attemptGroupAction("DELETE",
                    R.string.request_path_messaging_groups_id, null, () -> closeWithResult(false, true, false, false)));
    }

    //-------------------------------------------------------------------------------------------
    // General

    private void setGroupResult(boolean edited, boolean deleted, boolean archived, boolean unarchived)
    {
        // Sets the result without finishing; closeWithResult adds the finish.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RETURN_GROUP_ID, mGroupId);
        returnIntent.putExtra(RETURN_GROUP_EDITED, edited);
        returnIntent.putExtra(RETURN_GROUP_DELETED, deleted);
        returnIntent.putExtra(RETURN_GROUP_ARCHIVED, archived);
        returnIntent.putExtra(RETURN_GROUP_UNARCHIVED, unarchived);
        setResult(RESULT_OK, returnIntent);
    }

    private void closeWithResult(boolean edited, boolean deleted, boolean archived, boolean unarchived)
    {
        setGroupResult(edited, deleted, archived, unarchived);
        finish();
    }

    /**
     * Marks the group as edited for the caller, then redraws from the mGroupInfo the action task
     * has just replaced.
     */
    private void onMembersChanged()
    {
        mEdited = true;
        refreshData();
    }

    /**
     * Builds a one-entry body, as used for a member list, a status or the silence date.
     */
    private static HashMap<String, Object> groupData(String key, Object value)
    {
        HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    /**
     * The group field of the admins, or of the recipients: classes for a synced group, adults
     * otherwise.
     */
    private String memberKey(boolean admins)
    {
        return admins ? "admins" : mGroupInfo.getSynced() ? "syncedClasses" : "users";
    }

    /**
     * Reads the "id" of each member, in the order the group info lists them, from the same list
     * that memberKey names, so the two always agree.
     */
    private ArrayList<String> memberIds(boolean admins)
    {
        ArrayList<String> ids = new ArrayList<>();
        for (HashMap<String, Object> member : admins ? mGroupInfo.getAdmins() : mGroupInfo.getSynced() ? mGroupInfo.getSyncedClasses() : mGroupInfo.getUsers())
            ids.add((String) member.get("id"));
        return ids;
    }

    /**
     * Opens the recipient selection to add admins (staff only) or recipients. Who is in the group
     * already is not offered again; a recipient may still become an admin.
     */
    private void startMembersSelection(int requestCode)
    {
        // Synced recipients are classes, so the admins are hidden only when adding adult
        // recipients. Example: admins [a], users [b]; adding admins hides [a], adding users hides
        // [b, a].
        boolean admins = requestCode == ADD_ADMINS;
        ArrayList<String> hidden = memberIds(admins);
        if (!admins && !mGroupInfo.getSynced())
            hidden.addAll(memberIds(true));
        Intent intent = new Intent(this, MessagingGroupRecipientsSelectionActivity.class);
        intent.putExtra(SelectionActivity.EXTRA_OPT_MULTIPLE_CHOICE, true);
        intent.putExtra(SelectionActivity.EXTRA_SET_ACTION_ADD, true);
        intent.putStringArrayListExtra(SelectionActivity.EXTRA_HIDED_ID_LIST, hidden);
        // "classes" is asked only for recipients of a synced group; admins are always adults.
        intent.putExtra(MessagingGroupRecipientsSelectionActivity.EXTRA_RECIPIENTS_TYPE, !admins && mGroupInfo.getSynced() ? "classes" : "adults");
        // The staff-only filter is on exactly when admins are being added.
        intent.putExtra(MessagingGroupRecipientsSelectionActivity.EXTRA_ONLY_EMPLOYEE, admins);
        startActivityForResult(intent, requestCode);
    }

    private void confirmRemove(boolean admins, SelectionRowInfo info)
    {
        // The row title replaces {{name}} in the message.
        confirm(getString(R.string.messaging_confirm_remove_member).replace("{{name}}", info.title), R.drawable.ic_warning, () -> {
            // The list is built when the removal is confirmed, from the group shown then. remove
            // drops the first match only; an id not in the list leaves it whole and it is sent
            // unchanged.
            ArrayList<String> ids = memberIds(admins);
            ids.remove(info.id);
            attemptGroupAction("PUT", R.string.request_path_messaging_groups_id, groupData(memberKey(admins), ids), this::onMembersChanged);
        });
    }

    /**
     * Asks before a change, as the chat thread does, with the group's title.
     */
    private void confirm(String message, int icon, Runnable action)
    {
        // The dialog title is the group's printed title; the cancel button has no listener and
        // only closes the dialog.
        AppUtils.createAlertDialog(this, message, mGroupInfo.printTitle(), icon)
                .setPositiveButton(getString(R.string.action_confirm), (dialog, which) -> action.run())
                .setNegativeButton(getString(R.string.action_cancel), null)
                .create().show();
    }

    private void setAction(int rowId, int titleId, int iconId)
    {
        // Each action row must hold an action_title and an action_image view; the activity handles
        // its taps in onClick.
        View row = findViewById(rowId);
        ((TextView) row.findViewById(R.id.action_title)).setText(titleId);
        ((ImageView) row.findViewById(R.id.action_image)).setImageResource(iconId);
        row.setOnClickListener(this);
    }

    /**
     * Shows the read group: the picture, editable by admins of a public or private group, and the
     * name and description in the fields admins edit. Then refreshData.
     */
    private void showGroup()
    {
        // Called only after a read; later redraws use refreshData alone so the typed name and
        // description are kept.
        MessagingUtils.GroupType groupType = mGroupInfo.getGroupType();
        ProfilePictureFragment profilePictureFragment = (ProfilePictureFragment) getSupportFragmentManager().findFragmentById(R.id.profile_picture_fragment_container);
        if (profilePictureFragment != null)
        {
            // The picture is editable only by admins, and only for public or private groups. The
            // last argument is the request path for the group picture.
            profilePictureFragment.setData(mGroupInfo.getImage(),
                    mGroupInfo.getPlaceholder(),
                    mGroupInfo.getBadge(),
                    mGroupInfo.canEdit() && (groupType == MessagingUtils.GroupType.PUBLIC || groupType == MessagingUtils.GroupType.PRIVATE),
                    App.getContext().getString(R.string.request_path_messaging_groups_image));
        }
        // The name field starts from the printed title, which becomes the saved name if the admin
        // saves without typing.
        mName.setText(mGroupInfo.printTitle());
        mDescription.setText(mGroupInfo.getDescription());
        // Rebuilds the menu now that mGroupInfo is set, so admins get Save.
        invalidateOptionsMenu();
        refreshData();
    }

    private void refreshData()
    {
        MessagingUtils.GroupType groupType = mGroupInfo.getGroupType();
        boolean canEdit = mGroupInfo.canEdit();
        // editMembers also gates the editable name fields and both add rows; canEdit alone gates
        // the reply switch and the group actions.
        boolean editMembers = canEdit && groupType != MessagingUtils.GroupType.O2O;

        // Name and description: admins edit them in the fields, the others read them.
        findViewById(R.id.editable_name_layout).setVisibility(editMembers ? View.VISIBLE : View.GONE);
        findViewById(R.id.editable_description_layout).setVisibility(editMembers ? View.VISIBLE : View.GONE);
        mFixedName.setText(mGroupInfo.printTitle());
        mFixedName.setVisibility(editMembers ? View.GONE : View.VISIBLE);
        mFixedDescription.setText(mGroupInfo.printDescription());
        // The fixed description is hidden for admins, who use the field, and when the printed
        // description is empty.
        mFixedDescription.setVisibility(editMembers || mGroupInfo.printDescription().isEmpty() ? View.GONE : View.VISIBLE);

        // Type, creator and creation date
        String createdBy = mGroupInfo.printCreatedBy();
        // The date line is used only when a creation date exists. Creator "Ann" with a date gives
        // "Ann" and the date on two lines; no creator gives the date alone; neither gives "" and
        // setRow hides the description.
        String groupInfoDescription = mGroupInfo.getGroupCreatedDate() != null ? mGroupInfo.printCreatedAt() : "";
        if (!createdBy.isEmpty())
            groupInfoDescription = createdBy + (groupInfoDescription.isEmpty() ? "" : "\n" + groupInfoDescription);
        setRow(mGroupInfoLayout, MessagingUtils.printGroupTypeName(groupType), groupInfoDescription);

        // Reply of the users: everyone writes in a public group, so the row is left out there.
        if (groupType == MessagingUtils.GroupType.PUBLIC)
        {
            mUsersReplyLayout.setVisibility(View.GONE);
        }
        else
        {
            mUsersReplyLayout.setVisibility(View.VISIBLE);
            // setRow hides the switch, so it is shown again right after.
            setRow(mUsersReplyLayout, getString(groupType == MessagingUtils.GroupType.O2O ? R.string.messaging_users_reply_o2o_description : R.string.messaging_users_reply_group_description), null);
            SwitchCompat usersReplySwitch = mUsersReplyLayout.findViewById(R.id.value_switch);
            usersReplySwitch.setVisibility(View.VISIBLE);
            usersReplySwitch.setChecked(mGroupInfo.getUsersReply());
            // Members who are not admins see the setting but cannot change it, and a fixed setting
            // is locked for admins too.
            usersReplySwitch.setEnabled(canEdit && !mGroupInfo.getUsersReplyFixed());
        }

        // Silence: each member sets or clears their own.
        setRow(mSilentLayout, getString(R.string.messaging_edit_silent), null);
        SwitchCompat silentSwitch = mSilentLayout.findViewById(R.id.value_switch);
        silentSwitch.setVisibility(View.VISIBLE);
        // On only while the silence date lies in the future; a past date shows the switch off.
        silentSwitch.setChecked(mGroupInfo.getSilentToDate() != null && mGroupInfo.getSilentToDate().after(FormatUtils.getCurrentDateTime()));
        // The listener is set again on every redraw. The switch has already toggled when it runs,
        // so isChecked is the new state: on sends a date SILENT_YEARS ahead in the database
        // format, off sends an empty string. A failed request redraws and puts the switch back to
        // the stored state.
        silentSwitch.setOnClickListener(v -> {
            Calendar silentTo = Calendar.getInstance();
            silentTo.add(Calendar.YEAR, SILENT_YEARS);
            attemptGroupAction("POST", R.string.request_path_messaging_groups_id_silent,
                    groupData("silentToDate", silentSwitch.isChecked() ? FormatUtils.getStringDate_dbFormat(silentTo.getTime()) : ""), this::refreshData);
        });

        // Recipients are classes for a synced group, adults otherwise; a one-to-one chat has no
        // such choice.
        boolean synced = mGroupInfo.getSynced();
        // One-to-one chats hide the recipients-type row; all other types show classes or adults by
        // the synced flag.
        if (groupType == MessagingUtils.GroupType.O2O)
        {
            mRecipientsTypeLayout.setVisibility(View.GONE);
        }
        else
        {
            mRecipientsTypeLayout.setVisibility(View.VISIBLE);
            setRow(mRecipientsTypeLayout,
                    getString(synced ? R.string.messaging_recipients_classes : R.string.messaging_recipients_adults),
                    getString(synced ? R.string.messaging_recipients_classes_description : R.string.messaging_recipients_adults_description));
        }

        // Admins
        List<SelectionRowInfo> adminsList = new ArrayList<>();
        for (HashMap<String, Object> admin : mGroupInfo.getAdmins())
            adminsList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.MESSAGING_GROUP_RECIPIENT_ADULT, admin));
        // With no admins the admin section and its header are hidden; the add row follows
        // editMembers on its own.
        mAdminsLayout.setVisibility(adminsList.size() > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.admins_header_layout).setVisibility(adminsList.size() > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.admins_add_layout).setVisibility(editMembers ? View.VISIBLE : View.GONE);
        // Setting the list calls notifyDataSetChanged, which re-runs getItemCount and with it the
        // "show other" row.
        mAdminsAdapter.setSelectionRowInfoList(adminsList);

        // Recipients
        List<SelectionRowInfo> recipientsList = new ArrayList<>();
        if (synced)
        {
            for (HashMap<String, Object> syncedClass : mGroupInfo.getSyncedClasses())
                recipientsList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.MESSAGING_GROUP_RECIPIENT_CLASS, syncedClass));
        }
        else
        {
            for (HashMap<String, Object> user : mGroupInfo.getUsers())
                recipientsList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.MESSAGING_GROUP_RECIPIENT_ADULT, user));
        }
        ((TextView) mRecipientsHeaderLayout.findViewById(R.id.section_title)).setText(synced ? R.string.messaging_recipients_classes : R.string.messaging_recipients_adults);
        // An empty recipients list hides its section.
        mRecipientsLayout.setVisibility(recipientsList.size() > 0 ? View.VISIBLE : View.GONE);
        mRecipientsAdapter.setSelectionRowInfoList(recipientsList);
        findViewById(R.id.recipients_add_layout).setVisibility(editMembers ? View.VISIBLE : View.GONE);

        // Group actions
        boolean archived = mGroupInfo.getGroupStatus() == MessagingUtils.GroupStatus.ARCHIVED;
        findViewById(R.id.actions_header_layout).setVisibility(canEdit ? View.VISIBLE : View.GONE);
        findViewById(R.id.archive_group_layout).setVisibility(canEdit && !archived ? View.VISIBLE : View.GONE);
        findViewById(R.id.unarchive_group_layout).setVisibility(canEdit && archived ? View.VISIBLE : View.GONE);
        findViewById(R.id.delete_group_layout).setVisibility(canEdit ? View.VISIBLE : View.GONE);

        // Reveals the content and drops the loader once every row is set.
        mEditedLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Fills a settings row with a title and an optional description; its value views are hidden.
     */
    private void setRow(View rowLayout, String title, String description)
    {
        ((TextView) rowLayout.findViewById(R.id.identity_title)).setText(title);
        // A null or empty description hides the description line, so rows without one take less
        // space.
        TextView descriptionView = rowLayout.findViewById(R.id.identity_description);
        descriptionView.setText(description);
        descriptionView.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
        rowLayout.findViewById(R.id.value_text).setVisibility(View.GONE);
        rowLayout.findViewById(R.id.value_switch).setVisibility(View.GONE);
    }

    private void attemptRequestGroup()
    {
        // Only one request runs at a time. Without a group id there is nothing to read.
        if (mRequestGroupTask != null)
            return;
        if (mGroupId == null || mGroupId.isEmpty())
        {
            finish();
            return;
        }
        // The field is set before execute, so a second call during the request returns early.
        mRequestGroupTask = new RequestGroupTask(this);
        mRequestGroupTask.execute(mGroupId);
    }

    //-------------------------------------------------------------------------------------------
    // List builder class

    private class ListAdapter extends RecyclerView.Adapter<ListViewHolder>
    {
        private final Context mContext;
        private final boolean mIsAdmins;
        private List<SelectionRowInfo> mSelectionRowInfoList;

        public ListAdapter(Context context, boolean isAdmins)
        {
            super();
            mContext = context;
            mIsAdmins = isAdmins;
            mSelectionRowInfoList = new ArrayList<>();
        }

        public void setSelectionRowInfoList(List<SelectionRowInfo> selectionRowInfoList)
        {
            // The list is copied into a new one, so later changes to the caller's list do not
            // reach the adapter.
            this.mSelectionRowInfoList = new ArrayList<>();
            if (selectionRowInfoList != null && selectionRowInfoList.size() > 0)
                this.mSelectionRowInfoList.addAll(selectionRowInfoList);
            notifyDataSetChanged();
        }

        public void redraw()
        {
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_messaging_group_edit_recipient_row, parent, false);
            return new ListViewHolder(mContext, v);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder viewHolder, int position)
        {
            // A position past the list yields null, which bindRow draws as an empty placeholder
            // row.
            SelectionRowInfo info = position < mSelectionRowInfoList.size() ? mSelectionRowInfoList.get(position) : null;
            viewHolder.bindRow(info);
            // Admins remove a row through its menu.
            if (info != null && mGroupInfo.canEdit() && mGroupInfo.getGroupType() != MessagingUtils.GroupType.O2O)
            {
                viewHolder.mMenuMore.setVisibility(View.VISIBLE);
                // The adapter's flag picks which member list the removal edits and sends.
                viewHolder.mMenuMore.setOnClickListener(v -> confirmRemove(mIsAdmins, info));
            }
        }

        /**
         * Also shows or hides the list's "show other" row, so the row follows the list size each
         * time RecyclerView asks. For example, 11 rows while truncated returns 8, and the label's
         * {{value}} becomes 3.
         */
        @Override
        public int getItemCount()
        {
            View showOtherLayout = mIsAdmins ? mAdminsShowOtherLayout : mRecipientsShowOtherLayout;
            boolean truncated = mIsAdmins ? mAdminsTruncated : mRecipientsTruncated;

            // The test is strictly greater, so a list of exactly 8 shows every row and no "show
            // other" row.
            if (truncated && mSelectionRowInfoList.size() > MAX_ROWS_BEFORE_TRUNCATING)
            {
                showOtherLayout.setVisibility(View.VISIBLE);
                ((TextView) showOtherLayout.findViewById(R.id.action_title)).setText(App.getContext().getString(R.string.messaging_edit_show_other).replace("{{value}}", String.valueOf(mSelectionRowInfoList.size() - MAX_ROWS_BEFORE_TRUNCATING)));
                return MAX_ROWS_BEFORE_TRUNCATING;
            }
            else
            {
                showOtherLayout.setVisibility(View.GONE);
                return mSelectionRowInfoList.size();
            }
        }
    }

    private static class ListViewHolder extends RecyclerView.ViewHolder
    {
        private final Context mContext;
        private final ImageView mImage;
        private final ImageView mImageBadgeSmall;
        private final ImageView mImageBadgeBig;
        private final TextView mTitle;
        private final TextView mDescription;
        private final View mMenuMore;
        private final View mTopSeparator;

        /**
         * The context is the activity, used to load the row images.
         */
        public ListViewHolder(Context context, @NonNull View itemView)
        {
            super(itemView);
            mContext = context;
            mImage = itemView.findViewById(R.id.identity_image);
            mImageBadgeSmall = itemView.findViewById(R.id.identity_image_badge);
            mImageBadgeBig = itemView.findViewById(R.id.identity_image_badge_big);
            mTitle = itemView.findViewById(R.id.identity_title);
            mDescription = itemView.findViewById(R.id.identity_description);
            mMenuMore = itemView.findViewById(R.id.menu_more);
            mTopSeparator = itemView.findViewById(R.id.top_separator);
        }

        /**
         * Called for every bind, including reused holders, with info possibly null.
         */
        public void bindRow(SelectionRowInfo info)
        {
            // Holders are reused, so both badges and the menu are reset to hidden on every bind.
            mImageBadgeSmall.setVisibility(View.GONE);
            mImageBadgeBig.setVisibility(View.GONE);
            mMenuMore.setVisibility(View.GONE);

            // Only the row at position 0 has no top separator.
            mTopSeparator.setVisibility(getLayoutPosition() != 0 ? View.VISIBLE : View.GONE);

            // A null row gets the base placeholder image and empty texts.
            if (info == null)
            {
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), null, R.drawable.ic_placeholder_base);
                mTitle.setText("");
                mDescription.setText("");
            }
            else
            {
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), info.photo, info.placeholderResourceId);
                mTitle.setText(info.title);
                mDescription.setText(info.description);
                // The row info decides whether its description line shows.
                mDescription.setVisibility(info.descriptionVisibility == SelectionRowInfo.DescriptionVisibility.GONE ? View.GONE : View.VISIBLE);
            }
        }
    }

    //-------------------------------------------------------------------------------------------
    // Tasks

    private class RequestGroupTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * The activity itself, used for the request and for the error dialog.
         */
        private final Context tContext;
        private RequestResult tConnResult;

        RequestGroupTask(Context context)
        {
            tContext = context;
        }

        @Override
        protected void onPreExecute()
        {
            // The loader is shown again in case a redraw had hidden it.
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... groupId)
        {
            // The path template's $CUSTOMER, (id) and (device) parts are replaced with the current
            // customer code, the requested id and a device tag chosen by the app state.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_messaging_groups_id_onlyHeader)
                    .replace("$CUSTOMER", App.getCurrentCustomerCode())
                    .replace("(id)", groupId[0])
                    .replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");

            // A plain GET with no body.
            tConnResult = RequestUtils.makeRequest(tContext, "GET", url, "application/x-www-form-urlencoded", null);

            // Success needs a 200 response that also carries a JSON object; an analytics event is
            // sent for the state the app runs in.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null)
            {
                if (App.getAppState() == App.AppState.PARENT)
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_GROUP, GoogleAnalyticsUtils.Action.GET);
                else
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_GROUP, GoogleAnalyticsUtils.Action.GET);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // Cleared first so a later read can start even when parsing below fails.
            mRequestGroupTask = null;

            MessagingGroupInfo groupInfo = null;
            if (success && tConnResult.responseJSONObject != null)
            {
                try
                {
                    // A JSONException leaves groupInfo null, which falls through to the error
                    // dialog.
                    groupInfo = new MessagingGroupInfo(JsonUtils.jsonToHashMap(tConnResult.responseJSONObject));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            if (groupInfo != null)
            {
                mGroupInfo = groupInfo;
                showGroup();
            }
            else
            {
                // The loader is hidden so the dialog stands over an empty screen.
                mLoadingLayout.setVisibility(View.GONE);
                // Without the group there is nothing to show: OK or cancel closes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.msg_error_while_loading_data));
                builder.setMessage(getString(R.string.msg_check_connection_and_try_again));
                builder.setPositiveButton(getString(R.string.action_ok), (dialog, arg1) -> finish());
                builder.setOnCancelListener((dialog) -> finish());
                builder.show();
            }
        }

        @Override
        protected void onCancelled()
        {
            // Hides the loader without showing the error dialog.
            mRequestGroupTask = null;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A change requested while another runs is dropped, not queued, and its callback never runs.
     */
    private void attemptGroupAction(String method, int pathId, HashMap<String, Object> data, Runnable onSuccess)
    {
        // Only one change runs at a time.
        if (mRequestGroupActionTask != null)
            return;
        // The callback runs only after a successful response; failures redraw and show an error
        // instead.
        mRequestGroupActionTask = new RequestGroupActionTask(this, method, pathId, data, onSuccess);
        mRequestGroupActionTask.execute();
    }

    /**
     * Sends one change of the group. The group the server answers with replaces the one shown;
     * then onSuccess runs. A refused or failed change leaves the group as shown and says why.
     */
    private class RequestGroupActionTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * One task serves every change: the method, the path resource, the body and the follow-up
         * are all given by the caller.
         */
        private final Context tContext;
        private final String tMethod;
        private final int tPathId;
        private final HashMap<String, Object> tData;
        private final Runnable tOnSuccess;
        private RequestResult tConnResult;

        RequestGroupActionTask(Context context, String method, int pathId, HashMap<String, Object> data, Runnable onSuccess)
        {
            tContext = context;
            tMethod = method;
            tPathId = pathId;
            tData = data;
            tOnSuccess = onSuccess;
        }

        @Override
        protected void onPreExecute()
        {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Same placeholder replacement as the read, with the path from tPathId and the id
            // taken from mGroupId at run time.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(tPathId)
                    .replace("$CUSTOMER", App.getCurrentCustomerCode())
                    .replace("(id)", mGroupId)
                    .replace("(device)", App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer");

            // The body is the map as JSON; a null map, as for DELETE, sends no body.
            tConnResult = RequestUtils.makeRequest(tContext, tMethod, url, "application/json; charset=utf-8",
                    tData == null ? null : RequestUtils.buildPostParameters(tData, RequestUtils.MimeType.JSON), 60000);

            // A 200 without a JSON object counts as a failure, as in the read.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null)
            {
                // DELETE is logged as a delete event, every other method as an update.
                GoogleAnalyticsUtils.Action action = tMethod.equals("DELETE") ? GoogleAnalyticsUtils.Action.DELETE : GoogleAnalyticsUtils.Action.UPDATE;
                if (App.getAppState() == App.AppState.PARENT)
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MESSAGING_GROUP, action);
                else
                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MESSAGING_GROUP, action);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // Cleared before the callback, so a callback may itself start another change.
            mRequestGroupActionTask = null;
            mLoadingLayout.setVisibility(View.GONE);
            if (success)
            {
                // Only a response holding an id replaces the group; any other JSON, or one that
                // fails to parse, keeps the group shown and still runs the callback.
                if (tConnResult.responseJSONObject.has("id"))
                {
                    try
                    {
                        mGroupInfo = new MessagingGroupInfo(JsonUtils.jsonToHashMap(tConnResult.responseJSONObject));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                tOnSuccess.run();
            }
            else
            {
                // The redraw resets the switches to the group as stored, undoing the toggle the
                // user made.
                refreshData();
                // The message comes from the failed request result.
                new AlertDialog.Builder(tContext).setCancelable(false)
                        .setTitle(getString(R.string.msg_error_while_saving_data))
                        .setMessage(tConnResult.getErrorDescription())
                        .setPositiveButton(getString(R.string.action_ok), null)
                        .show();
            }
        }

        @Override
        protected void onCancelled()
        {
            // Cleared without running the callback, so the screen keeps the group as shown.
            mRequestGroupActionTask = null;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }
}
