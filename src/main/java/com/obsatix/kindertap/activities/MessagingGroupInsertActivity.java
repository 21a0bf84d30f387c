/*
 * Runs a step-by-step flow for creating a messaging group, launching one selection screen at a
 * time with startActivityForResult and routing each result in onActivityResult to the next or
 * previous step. The draft group lives in public static fields that startFirstStep resets, and
 * getNewGroupData turns them into a map of type, members and settings. Parents skip the type step
 * and pick a single recipient; employees pick a type, then a recipients kind (adults or classes)
 * if their role allows it, then recipients, then details. A returned MessagingGroupInfo becomes
 * this activity's OK result.
 */
package com.obsatix.kindertap.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MessagingGroupInfo;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.MessagingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagingGroupInsertActivity extends AppCompatActivity {

    /** General Values */
    private static final int SELECT_GROUP_TYPE = 1;
    /**
     * Request codes, together with SELECT_GROUP_TYPE, tell onActivityResult which step a result
     * comes from.
     */
    private static final int SELECT_RECIPIENTS_TYPE = 2;
    private static final int SELECT_RECIPIENTS = 3;
    private static final int SELECT_GROUP_DETAILS = 4;
    /**
     * Extra key used both to read the saved group from a step's result and to return it from this
     * activity.
     */
    public static final String RETURN_NEW_GROUP_INFO = "RETURN_NEW_GROUP_INFO";

    /** Permission Values */
    private boolean mEmployeePermission_newGroupEmployee = false;
    /**
     * All flags stay false unless onCreate finds a matching role entry; newGroupParent or
     * newGroupAll unlocks the recipients-kind step.
     */
    private boolean mEmployeePermission_newGroupParent = false;
    private boolean mEmployeePermission_newGroupAll = false;

    /** GroupManager Values */
    public static MessagingUtils.GroupType mNewGroupType;
    /**
     * Static draft state outlives this instance and is cleared only by startFirstStep; mNewSynced
     * true means recipients are classes, false means adults.
     */
    public static boolean mNewSynced;
    /**
     * The mNewSynced value mNewRecipients was built for, so switching kind clears the old
     * selection.
     */
    public static boolean mLastRecipientsClasses;
    public static ArrayList<SelectionRowInfo> mNewRecipients;
    public static String mNewImageId;
    public static HashMap<String, Object> mNewImageData;
    public static boolean mNewUsersReply;
    public static String mNewGroupName;
    public static String mNewGroupDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging_group_insert);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Initialize permissions
        if(App.getAppState() != App.AppState.PARENT) {
            String employeeRole = null;
            // Without a readable user document or an employeeRole key, no role matches and every
            // permission stays false.
            Map<String, Object> dataMap = DatabaseUtils.readDocument(App.getCurrentUserId());
            if(dataMap != null && dataMap.containsKey("employeeRole")) { employeeRole = (String) dataMap.get("employeeRole"); }

            List<Map<String, Object>> messagingEmployeePermission = MainActivity.sPrefsInfo.getMessagingEmployeePermission();
            if(employeeRole != null && messagingEmployeePermission != null) {
                // The loop does not stop at a match, so a later entry with the same role
                // overwrites earlier flags.
                for (Map<String, Object> data: messagingEmployeePermission) {
                    if(!data.containsKey("employeeRole")) { continue; }
                    if (employeeRole.equalsIgnoreCase((String) data.get("employeeRole"))) {
                        // A flag is true only when the key exists and holds Boolean true; a
                        // missing or non-boolean value gives false.
                        mEmployeePermission_newGroupEmployee = data.containsKey("newGroupEmployee") && data.get("newGroupEmployee") instanceof Boolean && (boolean) data.get("newGroupEmployee");
                        mEmployeePermission_newGroupParent = data.containsKey("newGroupParent") && data.get("newGroupParent") instanceof Boolean && (boolean) data.get("newGroupParent");
                        mEmployeePermission_newGroupAll = data.containsKey("newGroupAll") && data.get("newGroupAll") instanceof Boolean && (boolean) data.get("newGroupAll");
                    }
                }
            }
        }

        // On recreation the step already on screen still delivers its result here, so the flow is
        // not restarted.
        if(savedInstanceState == null) {
            startFirstStep();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_GROUP_TYPE) {
            if (resultCode == RESULT_OK) {
                List<String> resultIdList = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
                // Only the first selected id is used as the group type.
                mNewGroupType = MessagingUtils.parseGroupType(resultIdList.get(0));
                // O2O needs no recipients kind; other types ask for it only with permission,
                // otherwise the kind is forced to adults.
                if(mNewGroupType == MessagingUtils.GroupType.O2O) {
                    startGroupRecipientsSelection(true);

                } else if(mEmployeePermission_newGroupAll || mEmployeePermission_newGroupParent) {
                    startGroupRecipientsTypeSelection(true);

                }  else {
                    mNewSynced = false;
                    startGroupRecipientsSelection(true);

                }

            } else {
                // Cancelling the first employee step ends the whole flow.
                finish();

            }
        }

        if (requestCode == SELECT_RECIPIENTS_TYPE) {
            if (resultCode == RESULT_OK) {
                List<String> resultIdList = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
                // Only an id equal to "classes", ignoring case, selects classes; any other id
                // selects adults.
                mNewSynced = resultIdList.get(0).equalsIgnoreCase("classes");
                startGroupRecipientsSelection(true);

            } else {
                // Going back from the kind step reopens the type step with the backward animation.
                startGroupTypeSelection(false);

            }
        }

        if (requestCode == SELECT_RECIPIENTS) {
            if (resultCode == RESULT_OK) {
                // The recipients screen may return an already saved group (the O2O save action); a
                // null extra means details are still needed.
                MessagingGroupInfo returnNewGroup = (MessagingGroupInfo) data.getSerializableExtra(RETURN_NEW_GROUP_INFO);
                if(returnNewGroup != null) {
                    onGroupSaved(returnNewGroup);

                } else {
                    startGroupDetailsInsert(true);

                }

            } else if(App.getAppState() == App.AppState.PARENT) {
                finish();

            } else if(mNewGroupType == MessagingUtils.GroupType.O2O) {
                startGroupTypeSelection(false);

            } else if(mEmployeePermission_newGroupAll || mEmployeePermission_newGroupParent) {
                startGroupRecipientsTypeSelection(false);

            }  else {
                mNewSynced = false;
                startGroupTypeSelection(false);

            }
        }

        if (requestCode == SELECT_GROUP_DETAILS) {
            if (resultCode == RESULT_OK) {
                MessagingGroupInfo returnNewGroup = (MessagingGroupInfo) data.getSerializableExtra(RETURN_NEW_GROUP_INFO);
                if(returnNewGroup != null) { onGroupSaved(returnNewGroup); }

            } else {
                // Back from details reopens recipients; mNewSynced is unchanged, so the current
                // selection is kept.
                startGroupRecipientsSelection(false);

            }
        }
    }

    /** Handle click events */
    @Override
    public void onBackPressed() { onSupportNavigateUp(); }
    /**
     * Back and Up both cancel the whole flow with RESULT_CANCELED.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        return true;
    }

    /** Handle menu creation */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_action, menu);
        menu.findItem(R.id.single_action).setTitle(R.string.action_save);
        return true;
    }

    /** Handle group insert */
    private void startFirstStep() {
        // Static fields still hold the last flow's values, so every draft field is reset before
        // any step starts; replies default to allowed and texts to empty.
        mNewGroupType = MessagingUtils.GroupType.O2O;
        mNewSynced = false;
        mLastRecipientsClasses = false;
        mNewRecipients = new ArrayList<>();
        mNewImageId = null;
        mNewImageData = null;
        mNewUsersReply = true;
        mNewGroupName = "";
        mNewGroupDescription = "";

        // Parents can only create O2O groups, so the type step is skipped.
        if(App.getAppState() == App.AppState.PARENT) {
            mNewGroupType = MessagingUtils.GroupType.O2O;
            startGroupRecipientsSelection(true);

        } else {
            startGroupTypeSelection(true);

        }
    }

    /** Select the Group Type */
    private void startGroupTypeSelection(boolean forward) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getBaseContext(), MessagingGroupTypeSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The forward flag picks the entry animation; exactly one of the two animate
                // extras is true.
                intent.putExtra("EXTRA_ACTIVITY_ANIMATE_FORWARD", forward);
                intent.putExtra("EXTRA_ACTIVITY_ANIMATE_BACK", !forward);
                startActivityForResult(intent, SELECT_GROUP_TYPE);
            }
        });
    }

    /** Select the Group Recipients Types when GroupType is NOT one2One */
    private void startGroupRecipientsTypeSelection(boolean forward) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getBaseContext(), MessagingGroupRecipientsTypeSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_ACTIVITY_ANIMATE_FORWARD", forward);
                intent.putExtra("EXTRA_ACTIVITY_ANIMATE_BACK", !forward);
                startActivityForResult(intent, SELECT_RECIPIENTS_TYPE);
            }
        });
    }

    /** Select the Group Recipients */
    private void startGroupRecipientsSelection(boolean forward) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getBaseContext(), MessagingGroupRecipientsSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // O2O uses single choice with a save action; other types use multiple choice with
                // a forward action and a visible selected list.
                if(mNewGroupType == MessagingUtils.GroupType.O2O) {
                    intent.putExtra("EXTRA_SET_ACTION_SAVE", true);
                } else {
                    intent.putExtra("EXTRA_SET_ACTION_FORWARD", true);
                    intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
                    intent.putExtra("EXTRA_SHOW_SELECTED_LIST", true);
                }
                // The current user is disabled in the list so they cannot select themselves.
                intent.putExtra("EXTRA_DISABLED_ID_LIST", new ArrayList<>(Arrays.asList(App.getCurrentUserId())));
                // Example: a non-O2O group with mNewSynced true asks for classes; O2O or
                // mNewSynced false asks for adults.
                intent.putExtra("EXTRA_RECIPIENTS_TYPE", (mNewGroupType == MessagingUtils.GroupType.O2O || !mNewSynced) ? "adults" : "classes");
                intent.putExtra("EXTRA_ACTIVITY_ANIMATE_FORWARD", forward);
                intent.putExtra("EXTRA_ACTIVITY_ANIMATE_BACK", !forward);

                // Example: adults were picked (last false), the user goes back and chooses classes
                // (true), so the list is cleared; returning from details with the same kind keeps
                // it.
                if(mNewGroupType == MessagingUtils.GroupType.O2O || mLastRecipientsClasses != mNewSynced) { mNewRecipients = new ArrayList<>(); }
                mLastRecipientsClasses = mNewSynced;
                intent.putParcelableArrayListExtra("EXTRA_SELECTED_ROW_LIST", mNewRecipients);

                // Titles follow the kind; only the adults set adds a single-selection title.
                if(mNewSynced) {
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_NO_SELECTION", getBaseContext().getString(R.string.classes_selection_no_selection));
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_ONE_SELECTION", getBaseContext().getString(R.string.classes_selection_one_selection));
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_N_SELECTION", getBaseContext().getString(R.string.classes_selection_n_selection));
                } else {
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_SINGLE_SELECTION", getBaseContext().getString(R.string.adults_selection_single_selection));
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_NO_SELECTION", getBaseContext().getString(R.string.adults_selection_no_selection));
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_ONE_SELECTION", getBaseContext().getString(R.string.adults_selection_one_selection));
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_N_SELECTION", getBaseContext().getString(R.string.adults_selection_n_selection));
                }
                startActivityForResult(intent, SELECT_RECIPIENTS);
            }
        });
    }

    /** Insert the Group Details */
    private void startGroupDetailsInsert(boolean forward) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With exactly one class selected the group name defaults to its title, replacing
                // any name typed earlier.
                if (mNewSynced && mNewRecipients.size() == 1) { mNewGroupName = mNewRecipients.get(0).title; }
                Intent intent = new Intent(getBaseContext(), MessagingGroupDetailsInsertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_GROUP_TYPE", mNewGroupType);
                // Adults count as selected plus one for the current user, for example 3 adults
                // give 4; with classes only the current user is counted, giving 1.
                intent.putExtra("EXTRA_NUM_TOT_RECIPIENTS", ((!mNewSynced) ? mNewRecipients.size() : 0) + 1);
                intent.putExtra("EXTRA_NEW_IMAGE_ID", mNewImageId);
                intent.putExtra("EXTRA_NAME", mNewGroupName);
                intent.putExtra("EXTRA_DESCRIPTION", mNewGroupDescription);
                intent.putExtra("EXTRA_USERS_REPLY", mNewUsersReply);
                // Only the back-animation extra is sent to the details step.
                intent.putExtra("EXTRA_ACTIVITY_ANIMATE_BACK", !forward);
                startActivityForResult(intent, SELECT_GROUP_DETAILS);
            }
        });
    }

    /** Utils */
    public static HashMap<String, Object> getNewGroupData() {
        // Builds the group document from the static draft; it assumes the draft fields have been
        // filled by the flow.
        HashMap<String, Object> newDataMap = new HashMap<>();

        newDataMap.put("type", MessagingUtils.getGroupTypeValue(mNewGroupType));
        // Name, description, synced flag and image apply only to non-O2O groups; the image is
        // added only when present.
        if(mNewGroupType != MessagingUtils.GroupType.O2O) {
            newDataMap.put("groupName", mNewGroupName);
            newDataMap.put("description", mNewGroupDescription);
            newDataMap.put("synced", mNewSynced);
            if (mNewImageData != null) newDataMap.put("image", mNewImageData);
        }
        // PUBLIC groups carry no usersReply setting.
        if(mNewGroupType != MessagingUtils.GroupType.PUBLIC) { newDataMap.put("usersReply", mNewUsersReply); }

        ArrayList<String> newAdmins = new ArrayList<>();
        ArrayList<String> newUsers = new ArrayList<>();
        ArrayList<String> newSyncedClasses = new ArrayList<>();
        // For a parent, the single selected recipient becomes admin and the parent a user; this
        // requires mNewRecipients to be non-empty.
        if(App.getAppState() == App.AppState.PARENT) {
            newAdmins.add(mNewRecipients.get(0).id);
            newUsers.add(App.getCurrentUserId());

        } else {
            // An employee is always the admin; each recipient goes to users for adults or to
            // syncedClasses for classes, never both.
            newAdmins.add(App.getCurrentUserId());
            for (SelectionRowInfo data : mNewRecipients) {
                if(mNewSynced) {
                    newSyncedClasses.add(data.id);

                } else {
                    newUsers.add(data.id);

                }
            }
        }
        newDataMap.put("admins", newAdmins);
        // Empty member lists are left out of the map rather than stored empty.
        if(newUsers.size() > 0) { newDataMap.put("users", newUsers); }
        if(newSyncedClasses.size() > 0) { newDataMap.put("syncedClasses", newSyncedClasses); }
        // Non-O2O groups are tied to the current location only.
        if(mNewGroupType != MessagingUtils.GroupType.O2O) { newDataMap.put("locations", new ArrayList<>(Arrays.asList(App.getCurrentLocationId()))); }

        return newDataMap;
    }

    /** Handle insert result */
    private void onGroupSaved(MessagingGroupInfo savedGroup) {
        // Hands the saved group back to the caller with RESULT_OK and closes the flow.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RETURN_NEW_GROUP_INFO, savedGroup);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
