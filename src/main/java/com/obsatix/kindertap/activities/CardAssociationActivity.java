/*
 * Lets the user pick a kid or an employee and then tap an NFC card to link that card to the person
 * on the server. A button leads to a location check and then to a location picker, a person picker
 * or an alert; each picker returns through onActivityResult. The person result is read from the
 * database of mLastFindLocationId, which must be set when the picker starts, and it fills
 * mSelectedId. While the activity is resumed, tag intents reach onNewIntent, which sends the
 * person id and the card's hex id in a background POST and then shows the outcome.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.NfcConfiguration;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;
import com.obsatix.kindertap.utils.TimeTrackingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardAssociationActivity extends AppCompatActivity {

    private static final String TAG = "CardAssociationActivity";

    /**
     * Request codes that tell the results apart in onActivityResult: the two location codes lead
     * on to a person picker, and the two person codes load the chosen person's record.
     */
    private static final int SELECT_KID = 1;
    private static final int SELECT_KID_LOCATION = 2;
    private static final int SELECT_EMPLOYEE = 3;
    private static final int SELECT_EMPLOYEE_LOCATION = 4;

    // UI references.
    private View mEmptyLayout;
    /**
     * Shown in place of mEmptyLayout once a person record has been loaded.
     */
    private View mAssociationLayout;

    private TextView mIntroLabel;
    private TextView mNameLabel;
    private TextView mInstructionLabel;
    private TextView mSuccessLabel;
    private TextView mUnsuccessLabel;

    private NfcAdapter mNfcAdapter;

    /**
     * Set each time a person picker is launched and read when its result comes back, so the record
     * is looked up in the database of the same location the picker listed.
     */
    private String mLastFindLocationId;

    // Id of the selected kid or employee
    private String mSelectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_association);

        mEmptyLayout = findViewById(R.id.empty_layout);

        mAssociationLayout = findViewById(R.id.association_layout);

        mIntroLabel = (TextView) findViewById(R.id.intro_label);
        mNameLabel = (TextView) findViewById(R.id.name_label);
        mInstructionLabel = (TextView) findViewById(R.id.instruction_label);
        mSuccessLabel = (TextView) findViewById(R.id.success_label);
        mUnsuccessLabel = (TextView) findViewById(R.id.unsuccess_label);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Check for available NFC Adapter
        if (mNfcAdapter == null) {
            AppUtils.showToast(this, getString(R.string.card_association_nfc_not_available_error));
            finish();
            return;
        } else if (!mNfcAdapter.isEnabled()) {
            AppUtils.showToast(this, getString(R.string.card_association_nfc_disabled_error));
            finish();
            return;
        }

        findViewById(R.id.select_kid_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startKidSelection();
            }
        });

        findViewById(R.id.select_adult_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEmployeeSelection();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopForegroundDispatch in onPause, so NFC dispatch is set up only while the
        // activity is in the foreground.
        NfcConfiguration.setupForegroundDispatch(this, mNfcAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcConfiguration.stopForegroundDispatch(this, mNfcAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar Up arrow behaves the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK, so a cancelled picker changes nothing. Only the first
        // returned id is used, because the pickers return a single selection.
        if(requestCode == SELECT_KID && resultCode == RESULT_OK){
            ArrayList<String> locKidIDList = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
            if(locKidIDList != null){
                // If no document exists for the id, the screen is left as it was and mSelectedId
                // keeps its earlier value.
                Map<String, Object> locKidMap = DatabaseUtils.readDocument(DatabaseUtils.getDatabaseName(mLastFindLocationId), locKidIDList.get(0));
                if(locKidMap != null){
                    mNameLabel.setText(getUserTitle(locKidMap));
                    // The id kept for the card request comes from the document's own "id" field,
                    // not from the returned list entry.
                    mSelectedId = (String) locKidMap.get("id");
                    mIntroLabel.setText(getBaseContext().getString(R.string.translate_kid_male));
                    // Shows the tap instruction again and hides any earlier success or failure
                    // message, so choosing a new person starts a clean attempt.
                    mInstructionLabel.setVisibility(View.VISIBLE);
                    mSuccessLabel.setVisibility(View.GONE);
                    mUnsuccessLabel.setVisibility(View.GONE);
                    mAssociationLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
        }
        // A location result opens the kid picker for that location, which also records it in
        // mLastFindLocationId.
        if(requestCode == SELECT_KID_LOCATION && resultCode == RESULT_OK){
            ArrayList<String> locEntityID_LIST = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
            if(locEntityID_LIST != null){
                launchKidSelection(locEntityID_LIST.get(0));
            }
        }
        if(requestCode == SELECT_EMPLOYEE && resultCode == RESULT_OK){
            ArrayList<String> locAdultIDList = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
            if(locAdultIDList != null){
                Map<String, Object> locEmployeeMap = DatabaseUtils.readDocument(DatabaseUtils.getDatabaseName(mLastFindLocationId), locAdultIDList.get(0));
                if(locEmployeeMap != null){
                    mNameLabel.setText(getUserTitle(locEmployeeMap));
                    mSelectedId = (String) locEmployeeMap.get("id");
                    mIntroLabel.setText(getBaseContext().getString(R.string.translate_employee_role_employee_male));
                    mInstructionLabel.setVisibility(View.VISIBLE);
                    mSuccessLabel.setVisibility(View.GONE);
                    mUnsuccessLabel.setVisibility(View.GONE);
                    mAssociationLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
        }
        if(requestCode == SELECT_EMPLOYEE_LOCATION && resultCode == RESULT_OK){
            ArrayList<String> locLocationIDList = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
            if(locLocationIDList != null){
                launchEmployeeSelection(locLocationIDList.get(0));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only ACTION_TAG_DISCOVERED intents are handled. The tag's id bytes are converted to a
        // hex string, and that string is the card value sent. A scan made before any person has
        // been chosen is logged and then ignored.
        if(intent != null && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())){
            Tag locTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String locTagIdString = FormatUtils.convertByteArrayToHexString(locTag.getId());
            LogUtils.e(TAG, "TAG ID: " + locTag.getId().toString() + " - " + locTagIdString);
            if(mSelectedId != null && !mSelectedId.isEmpty()){
                attemptRequestCardAssociation(mSelectedId, locTagIdString);
            }
        }
    }

    /**
     * Branches on the number of enabled time-tracker locations. With none, it shows a warning.
     * With one, it skips the location picker. With more, it opens a single-choice picker limited
     * to those ids, which does not allow an empty selection, and its result returns under
     * SELECT_KID_LOCATION. For example, with three ids the user picks one, and onActivityResult
     * then calls launchKidSelection with it.
     */
    private void startKidSelection() {
        // Assign Activity reference for trim list method
        final Activity activity = this;

        final ArrayList<String> locTimeTrackerLoc_LIST = TimeTrackingUtils.getTimeTrackerLocationsExistingAndEnabled();
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (locTimeTrackerLoc_LIST.size() <= 0) {
                    AppUtils.showAlertDialog(activity, activity.getString(R.string.tt_no_location_error_message_text), activity.getString(R.string.tt_no_location_error_message_title), R.drawable.ic_warning);
                } else if (locTimeTrackerLoc_LIST.size() == 1) {
                    launchKidSelection(locTimeTrackerLoc_LIST.get(0));
                } else {
                    Intent intent = new Intent(getBaseContext(), LocationSelectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Set mode
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_NO_SELECTION", getBaseContext().getString(R.string.location_selection_no_selection_title_activity));
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_ONE_SELECTION", getBaseContext().getString(R.string.location_selection_one_selection_title_activity));
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_N_SELECTION", getBaseContext().getString(R.string.location_selection_n_selection_title_activity));
                    // Add extra for deactivate multiple choice (default is activated)
                    intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", false);
                    // Add extra for set empty selection value allowed
                    intent.putExtra("EXTRA_OPT_ALLOW_EMPTY_SELECTION", false);
                    // Add extra for set selectable location list
                    intent.putExtra("EXTRA_SELECTABLE_LOCATION_ID_LIST", locTimeTrackerLoc_LIST);

                    startActivityForResult(intent, SELECT_KID_LOCATION);
                }
            }
        });
    }

    private void launchKidSelection() {
        launchKidSelection(null);
    }

    /**
     * With a null entityId, no EXTRA_LOCATION_ID is sent and mLastFindLocationId falls back to the
     * current location. Otherwise the same id goes both to the picker and into the field, which
     * keeps the later database read aligned with the list the user saw.
     */
    private void launchKidSelection(String entityId) {
        Intent intent = new Intent(getBaseContext(), KidSelectionActivity.class);
        // Get location id
        if (entityId != null) {
            mLastFindLocationId = entityId;
            intent.putExtra("EXTRA_LOCATION_ID", entityId);
        } else
            mLastFindLocationId = DatabaseUtils.getCurrentLocationId();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, SELECT_KID);
    }

    /**
     * Same flow as startKidSelection, for employees. The multi-location path returns under
     * SELECT_EMPLOYEE_LOCATION.
     */
    private void startEmployeeSelection() {
        // Assign Activity reference for trim list method
        final Activity activity = this;

        final ArrayList<String> locTimeTrackerLoc_LIST = TimeTrackingUtils.getTimeTrackerLocationsExistingAndEnabled();
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (locTimeTrackerLoc_LIST.size() <= 0) {
                    AppUtils.showAlertDialog(activity, activity.getString(R.string.tt_no_location_error_message_text), activity.getString(R.string.tt_no_location_error_message_title), R.drawable.ic_warning);
                } else if (locTimeTrackerLoc_LIST.size() == 1) {
                    launchEmployeeSelection(locTimeTrackerLoc_LIST.get(0));
                } else {
                    Intent intent = new Intent(getBaseContext(), LocationSelectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Set mode
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_NO_SELECTION", getBaseContext().getString(R.string.location_selection_no_selection_title_activity));
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_ONE_SELECTION", getBaseContext().getString(R.string.location_selection_one_selection_title_activity));
                    intent.putExtra("EXTRA_PERSONALIZED_TITLE_N_SELECTION", getBaseContext().getString(R.string.location_selection_n_selection_title_activity));
                    // Add extra for deactivate multiple choice (default is activated)
                    intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", false);
                    // Add extra for set empty selection value allowed
                    intent.putExtra("EXTRA_OPT_ALLOW_EMPTY_SELECTION", false);
                    // Add extra for set selectable location list
                    intent.putExtra("EXTRA_SELECTABLE_LOCATION_ID_LIST", locTimeTrackerLoc_LIST);

                    startActivityForResult(intent, SELECT_EMPLOYEE_LOCATION);
                }
            }
        });
    }

    private void launchEmployeeSelection() {
        launchEmployeeSelection(null);
    }

    /**
     * Employee counterpart of launchKidSelection. It stores the location the same way, so
     * onActivityResult reads the employee from that location's database.
     */
    private void launchEmployeeSelection(String entityId) {
        Intent intent = new Intent(getBaseContext(), EmployeeSelectionActivity.class);
        // Get location id
        if (entityId != null) {
            mLastFindLocationId = entityId;
            intent.putExtra("EXTRA_LOCATION_ID", entityId);
        } else
            mLastFindLocationId = DatabaseUtils.getCurrentLocationId();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, SELECT_EMPLOYEE);
    }

    /**
     * Missing name fields count as empty, and a space is added only when both parts are non-empty.
     * For example, "Ana" with a null lastName gives "Ana", and "Ana" with "Ruiz" gives "Ana Ruiz",
     * before printPersonalName formats the result. A null map returns "".
     */
    private String getUserTitle(Map<String, Object> aUserMap){
        String locReturnString = "";
        if(aUserMap != null){
            String locUserName = (String) aUserMap.get("name");
            String locUserLastName = (String) aUserMap.get("lastName");
            if(locUserName == null) locUserName = "";
            if(locUserLastName == null) locUserLastName = "";
            locReturnString = locUserName + ((locUserName.length() == 0 || locUserLastName.length() == 0) ? "" : " ") + locUserLastName;
            locReturnString = FormatUtils.printPersonalName(locReturnString);
        }
        return locReturnString;
    }

    // Request card association
    private CardAssociationActivity.RequestCardAssociationTask mRequestCardAssociationTask = null;

    // Attempt to request card association
    private void attemptRequestCardAssociation(String personId, String cardId) {
        // Scans that arrive while a request is running are dropped, not queued. onPostExecute and
        // onCancelled reset the task field to null, which lets the next scan through.
        LogUtils.e(TAG, "attemptRequestCardAssociation ");

        // Return if asyncTask is current running
        if(mRequestCardAssociationTask != null) return;
        LogUtils.e(TAG, "attemptRequestCardAssociation - START REQUEST");
        // Show a progress spinner, and kick off a asyncTask to doBackgroundRequest
        mRequestCardAssociationTask = new CardAssociationActivity.RequestCardAssociationTask(this);
        mRequestCardAssociationTask.execute(personId, cardId);
    }

    /**
     * Request card association
     * Use HTTP Request with POST method
     */
    private class RequestCardAssociationTask extends AsyncTask<String, Void, Boolean> {

        private final Context tContext;
        /**
         * Replaced in doInBackground by the result of makeRequest; only its responseCode is read.
         */
        private RequestResult tConnResult;

        private ProgressDialog tProgressDialog;

        RequestCardAssociationTask(Context context) {
            this.tContext = context;
            this.tConnResult = new RequestResult();
        }

        @Override
        protected void onPreExecute() {
            tProgressDialog = AppUtils.showProgress(this.tContext);
        }

        /**
         * params[0] is the person id and params[1] is the card hex id, in the order
         * attemptRequestCardAssociation passes them. The URL is the API base plus the cards path,
         * with $CUSTOMER replaced by the current customer code.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            String locCustomerCode = DatabaseUtils.getCurrentCustomerCode();

            // Put person and card into map
            Map<String, Object> locParametersMap = new HashMap<>();
            locParametersMap.put("person", params[0]);
            locParametersMap.put("card", params[1]);

            // Set mime type for request
            RequestUtils.MimeType locMimeType = RequestUtils.MimeType.URLENCODED;

            // The parameters are built according to the desired MIME type
            String locParameters = RequestUtils.buildPostParameters(locParametersMap, locMimeType);

            LogUtils.e(TAG, "Params: " + locParameters);

            // Make HTTP Request
            tConnResult = RequestUtils.makeRequest(this.tContext, "POST", RequestUtils.REQUEST_URL_API_BASE + getString(R.string.request_path_cards).replace("$CUSTOMER", locCustomerCode), "application/x-www-form-urlencoded", locParameters);

            // Only exactly 200 counts as success; for example, a 201 or a 204 response is shown as
            // failure.
            return tConnResult.responseCode == 200;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The field is cleared first so that the next scan can start a new request.
            mRequestCardAssociationTask = null;
            AppUtils.hideProgress(tProgressDialog);

            // Either outcome hides the instruction and shows exactly one of the success or failure
            // labels. The next person selection resets them.
            if (success) {
                mInstructionLabel.setVisibility(View.GONE);
                mSuccessLabel.setVisibility(View.VISIBLE);
                mUnsuccessLabel.setVisibility(View.GONE);
            } else {
                mInstructionLabel.setVisibility(View.GONE);
                mSuccessLabel.setVisibility(View.GONE);
                mUnsuccessLabel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled request clears the field and the dialog but leaves the labels as they
            // were.
            mRequestCardAssociationTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

}
